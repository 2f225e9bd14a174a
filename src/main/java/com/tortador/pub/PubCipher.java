package com.tortador.pub;

/**
 * Turns a long into 16 letters and back, so a stored number is not plain text. Each 4 bits of the
 * masked value become one letter from 'a' to 'p'.
 */
class PubCipher {
	private static final long MASK = 0x5A3C96E1D2B4870FL;

	static String of_encode_long(long ai) {
		long value = ai ^ MASK;
		char[] text = new char[16];
		for (int i = 15; i >= 0; i--) {
			text[i] = (char) ('a' + (value & 15));
			value >>>= 4;
		}
		return new String(text);
	}

	// Text that of_encode_long did not make decodes to 0, as the game calls this through JNI.
	static long of_decode_long(String as_old) {
		if (as_old == null || as_old.length() != 16)
			return 0;
		long value = 0;
		for (int i = 0; i < 16; i++) {
			int digit = as_old.charAt(i) - 'a';
			if (digit < 0 || digit > 15)
				return 0;
			value = (value << 4) | digit;
		}
		return value ^ MASK;
	}
}
