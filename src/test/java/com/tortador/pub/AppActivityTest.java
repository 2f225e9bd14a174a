/*
 * Checks that starting AppActivity hands the activity and a new PubPay to PubFun's static fields,
 * and loads the stored max level and no-ad flag from shared preferences.
 */
package com.tortador.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startJoinsPubFunAndReadsStoredState() {
		// The values are stored before the activity is built, because onCreate is where they are
		// read.
		RuntimeEnvironment.getApplication().getSharedPreferences("pub_config_1", 0).edit()
				.putLong("max_level", 12).putBoolean("pub_noad", true).commit();
		// The static fields outlive earlier tests in the same process, so they are cleared first
		// and the asserts can only pass through the stored values.
		PubFun.il_max_level = 0;
		PubFun.ib_noad = false;

		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();

		assertSame(activity, PubFun._activity);
		assertNotNull(PubFun._pay);
		assertEquals(12, PubFun.il_max_level);
		assertEquals(true, PubFun.ib_noad);
		controller.destroy();
	}
}
