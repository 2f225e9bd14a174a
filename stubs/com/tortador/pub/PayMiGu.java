package com.tortador.pub;

import org.cocos2dx.cpp.AppActivity;

/**
 * Stand-in for the carrier billing SDK behind PayMiGu, which is not rebuilt here: every purchase
 * answers unpaid.
 */
class PayMiGu {
	private final AppActivity activity;

	PayMiGu(AppActivity act) {
		activity = act;
	}

	void onDestroy() {
	}

	void of_buy(String as_id) {
		AppActivity.buyItemFail();
	}

	// Stands for the carrier's exit confirmation, answered yes.
	void of_exit() {
		activity.finish();
	}
}
