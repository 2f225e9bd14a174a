package com.tortador.pub;

import org.cocos2dx.cpp.AppActivity;

/**
 * Stand-in for the carrier billing SDK behind PayDianXin, which is not rebuilt here: every purchase
 * answers unpaid.
 */
class PayDianXin {
	PayDianXin(AppActivity act) {
	}

	void onDestroy() {
	}

	void of_buy(String as_id) {
		AppActivity.buyItemFail();
	}
}
