/*
 * Checks that PubPay, built in onCreate, picks a billing type from the SIM operator code, that
 * each purchase reports failure once through AppActivity.buyItemFail, and that exit finishes the
 * activity.
 */
package com.tortador.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PubPayTest {
	/**
	 * The SIM values are set before setup, because PubPay reads them in onCreate.
	 */
	static AppActivity start(String operator, int simState) {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
		TelephonyManager tm = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator(operator);
		shadowOf(tm).setSimState(simState);
		return controller.setup().get();
	}

	@Test
	public void simOperatorPicksTheCarrierAndEveryPurchaseFails() throws Exception {
		// The first three codes must give types 0, 1 and 2, and an unlisted code gives 3. The last
		// case has no ready SIM and also gives 3.
		String[] operators = { "46002", "46006", "46011", "31026", "46000" };
		int ready = TelephonyManager.SIM_STATE_READY;
		int[] states = { ready, ready, ready, ready, TelephonyManager.SIM_STATE_ABSENT };
		long[] types = { 0, 1, 2, 3, 3 };
		for (int i = 0; i < operators.length; i++) {
			start(operators[i], states[i]);
			assertEquals(operators[i], types[i], PubFun._pay.il_pay_type);
			// Clearing the log first lets the count prove there is exactly one failure line per
			// purchase.
			ShadowLog.clear();
			PubFun.of_money_buy1("coins_100");
			assertEquals(operators[i], 1, ShadowLog.getLogsForTag("AppActivity").size());
		}
		// The latest toast comes from the last, SIM-less purchase and says that no usable SIM was
		// found.
		assertEquals("没有检测到可用的SIM卡,无法购买,谢谢!", PubFunTest.awaitToast());
	}

	@Test
	public void exitFinishesTheActivity() throws Exception {
		AppActivity activity = start("46000", TelephonyManager.SIM_STATE_READY);
		// of_exit may finish the activity from another thread, so its threads must end before
		// isFinishing is checked.
		PubFunTest.assertThreadsEnd(PubFun::of_exit);
		assertTrue(activity.isFinishing());
	}
}
