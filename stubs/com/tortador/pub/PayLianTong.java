package com.tortador.pub;

import org.cocos2dx.cpp.AppActivity;

/**
 * Stand-in for the carrier billing SDK behind PayLianTong, which is not rebuilt here: every purchase
 * answers unpaid.
 */
class PayLianTong {
	PayLianTong(AppActivity act) {
	}

	void onDestroy() {
	}

	void of_buy(String as_id) {
		AppActivity.buyItemFail();
	}
}
