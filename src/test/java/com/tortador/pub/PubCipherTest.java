/*
 * Tests the long-to-text coding through PubFun: every sample, both extremes and -1 included, must
 * not read as its decimal text and must decode back exactly, while foreign text decodes to 0.
 */
package com.tortador.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PubCipherTest {
	@Test
	public void decodeUndoesEncodeAndHidesTheNumber() {
		for (long n : new long[] { 0, 1, -1, 123456789, Long.MAX_VALUE, Long.MIN_VALUE }) {
			String text = PubFun.of_encode_long(n);
			assertNotEquals(Long.toString(n), text);
			assertEquals(n, PubFun.of_decode_long(text));
		}
	}

	@Test
	public void textEncodeDidNotMakeDecodesToZero() {
		assertEquals(0, PubFun.of_decode_long(null));
		assertEquals(0, PubFun.of_decode_long(""));
		assertEquals(0, PubFun.of_decode_long("12345"));
		// Right length but wrong letters, so only the letter check can reject it.
		assertEquals(0, PubFun.of_decode_long("zzzzzzzzzzzzzzzz"));
	}
}
