package com.tortador.pub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.umeng.analytics.game.UMGameAgent;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng.analytics.game", shadows = PubFunTest.ShadowUMGameAgent.class)
public class PubFunTest {
	@Implements(UMGameAgent.class)
	public static class ShadowUMGameAgent {
		static String last;

		@Implementation
		protected static void buy(String item, int count, double price) {
			last = "buy " + item + " " + count + " " + price;
		}

		@Implementation
		protected static void use(String item, int count, double price) {
			last = "use " + item + " " + count + " " + price;
		}
	}

	@Before
	public void start() {
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	static String awaitToast() throws InterruptedException {
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void toastIsShownAlsoFromAThreadWithoutLooper() throws Exception {
		Thread game = new Thread(PubFun::of_toast_invalid_package);
		game.start();
		game.join();
		assertEquals("Sorry,this is pirated application!", awaitToast());
	}

	@Test
	public void itemUseIsReportedAsUseAndPurchaseAsBuy() {
		PubFun.of_umeng_use("bomb", 2, 30);
		assertEquals("use bomb 2 30.0", ShadowUMGameAgent.last);
		PubFun.of_umeng_buy("bomb", 3, 40);
		assertEquals("buy bomb 3 40.0", ShadowUMGameAgent.last);
	}
}
