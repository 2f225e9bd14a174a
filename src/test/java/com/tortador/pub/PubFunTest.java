/*
 * Exercises PubFun's static entry points, the ones the native game calls, against a set-up
 * AppActivity under Robolectric. A shadow of UMGameAgent catches analytics calls, and
 * Robolectric's shadows catch toasts, started intents and log lines. Work PubFun moves to other
 * threads is awaited by polling while the main looper runs. Each test starts from a fresh
 * activity, and calling start again replays onCreate's reading of stored state, which stands for
 * reopening the game.
 */
package com.tortador.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * instrumentedPackages lets Robolectric rewrite the analytics game package so that the shadow
 * below can replace its static methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng.analytics.game", shadows = PubFunTest.ShadowUMGameAgent.class)
public class PubFunTest {
	/**
	 * Keeps the latest buy or use call as one string, so a test can tell which report went out and
	 * with which values; the price is a double, so 30 reads back as "30.0".
	 */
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

	AppActivity activity;

	@Before
	public void start() {
		// onCreate sets PubFun._activity and PubFun._pay, which every PubFun call here depends on.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	// Waits up to two seconds for what the game's threads do, running the main looper meanwhile.
	static void await(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 20 ms give the two-second limit. The loop stops early once done holds, but
		// it never fails by itself, so callers assert afterwards. Idling the main looper runs
		// whatever the other threads posted to it, such as toasts and started activities.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// Runs the game's call and waits for the threads that it starts to end.
	static void assertThreadsEnd(Runnable call) throws InterruptedException {
		// The check below holds once every live thread was already alive before the call, which
		// means the threads the call started have ended.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		call.run();
		BooleanSupplier ended = () -> before.containsAll(Thread.getAllStackTraces().keySet());
		await(ended);
		assertTrue("a thread of the call keeps running", ended.getAsBoolean());
	}

	static String awaitToast() throws InterruptedException {
		// The latest toast text stays null until some toast has been shown.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void toastIsShownAlsoFromAThreadWithoutLooper() throws Exception {
		// A plain thread has no Looper, so this passes only if the toast still reaches the main
		// thread; join, then the wait, make the text arrive before the check.
		Thread game = new Thread(PubFun::of_toast_invalid_package);
		game.start();
		game.join();
		assertEquals("Sorry,this is pirated application!", awaitToast());
	}

	@Test
	public void itemUseIsReportedAsUseAndPurchaseAsBuy() {
		// The use report must go through use and the purchase report through buy, with count and
		// price unchanged.
		PubFun.of_umeng_use("bomb", 2, 30);
		assertEquals("use bomb 2 30.0", ShadowUMGameAgent.last);
		PubFun.of_umeng_buy("bomb", 3, 40);
		assertEquals("buy bomb 3 40.0", ShadowUMGameAgent.last);
	}

	@Test
	public void noAdFlagSurvivesANewSessionAndGatesTheBanner() throws Exception {
		// Setting no-ad also shows a notice. Clearing the field and starting again then proves
		// that the flag was stored.
		PubFun.of_noad_set();
		assertEquals("It will no ads when open game again.", awaitToast());
		PubFun.ib_noad = false;
		start();
		assertTrue(PubFun.ib_noad);
		// With no-ad on, the banner stays off even at level 10.
		PubFun.ib_show_banner = false;
		PubFun.il_max_level = 10;
		PubFun.of_banner();
		assertFalse(PubFun.ib_show_banner);

		// Without no-ad, the banner starts at max level 10: level 9 keeps it off and level 10
		// turns it on.
		PubFun.ib_noad = false;
		PubFun.il_max_level = 9;
		PubFun.of_banner();
		assertFalse(PubFun.ib_show_banner);
		PubFun.il_max_level = 10;
		PubFun.of_banner();
		assertTrue(PubFun.ib_show_banner);
	}

	static List<ShadowLog.LogItem> awaitAdLogs(int count) throws InterruptedException {
		// Ad calls leave only log lines under this tag; count is how many lines must have arrived.
		await(() -> ShadowLog.getLogsForTag("xxxxx").size() >= count);
		return ShadowLog.getLogsForTag("xxxxx");
	}

	@Test
	public void noAdFlagGatesOnlyTheFirstFullScreenAds() throws Exception {
		PubFun.ib_noad = true;
		// With no-ad set, ad 0 logs nothing while ad 1 still logs, so the first line is ad 1's;
		// after clearing the flag, ad 0 adds the second line. The messages differ in trailing
		// spaces, so each is compared whole.
		PubFun.of_show_full_ad_0();
		assertThreadsEnd(PubFun::of_show_full_ad_1);
		assertEquals("xxxxx  //SDK.showGameAd(_activity,1);  ", awaitAdLogs(1).get(0).msg);
		PubFun.ib_noad = false;
		assertThreadsEnd(PubFun::of_show_full_ad_0);
		assertEquals("xxxxx  //SDK.showGameAd(_activity,0); ", awaitAdLogs(2).get(1).msg);
	}

	@Test
	public void maxLevelOnlyRisesAndSurvivesARestart() {
		// The lower 5 must not replace 7. of_umeng_start(11) raises the level as well, and the
		// restart reads 11 back from storage after the field was zeroed.
		PubFun.of_set_max_level(7);
		PubFun.of_set_max_level(5);
		assertEquals(7, PubFun.il_max_level);
		PubFun.of_umeng_start(11);
		PubFun.il_max_level = 0;
		start();
		assertEquals(11, PubFun.il_max_level);
	}

	static Intent awaitStarted(AppActivity activity) throws InterruptedException {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void rateAndMailStartTheirIntents() throws Exception {
		// Each call may start its intent from another thread, so the test waits for those threads
		// to end and then for the intent. Rate opens a market details page; mail wraps a mailto
		// send in a chooser with the support address, the app name as subject and an empty body.
		assertThreadsEnd(PubFun::of_rate);
		Intent rate = awaitStarted(activity);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.gameone.fruittrip.zh.wdj", rate.getDataString());

		assertThreadsEnd(PubFun::of_mail);
		Intent chooser = awaitStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(activity.getApplicationInfo().name, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deviceIdIsKeptOnlyFromSixCharacters() {
		// The telephony shadow begins with no device id.
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// Ids shorter than six characters give "000000". The first id that is accepted is kept, so
		// a later, different id still returns the first one.
		assertEquals("000000", PubFun.of_get_device_id());
		tm.setDeviceId("12345");
		assertEquals("000000", PubFun.of_get_device_id());
		tm.setDeviceId("356938035643809");
		assertEquals("356938035643809", PubFun.of_get_device_id());
		tm.setDeviceId("490154203237518");
		assertEquals("356938035643809", PubFun.of_get_device_id());
	}

	@Test
	public void todayFollowsAndroidsClockAndYesterdayIsTheDayBefore() {
		// The clock is set to 23:30 on a month's last day. Today must follow the set clock as
		// year*10000 + month*100 + day, and yesterday's expected value is built the same way from
		// a Calendar moved back one day.
		Calendar day = new GregorianCalendar(2030, Calendar.JANUARY, 31, 23, 30);
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
		assertEquals(20300131, PubFun.of_get_today_number());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		long expected = yesterday.get(Calendar.YEAR) * 10000 + (yesterday.get(Calendar.MONTH) + 1) * 100
				+ yesterday.get(Calendar.DAY_OF_MONTH);
		assertEquals(expected, PubFun.of_get_yesterday_number());
	}

	@Test
	public void pushDelaysAreStoredAsTimes() {
		long before = System.currentTimeMillis() / 1000;
		// Delays are seconds from now and are stored as absolute seconds; delays of zero or below
		// store 0. The tolerance of 2 allows for seconds that pass.
		PubFun.of_save_push_time(3600, 0, -5);
		SharedPreferences push = activity.getSharedPreferences("push_config", 0);
		assertEquals(before + 3600, push.getLong("time_life", -1), 2);
		assertEquals(0, push.getLong("time_tiger", -1));
		assertEquals(0, push.getLong("time_discount", -1));
		assertEquals(0, push.getLong("count_life_push_auto", -1));
		// The auto variant also stores its fourth argument, the count of automatic energy
		// reminders, unchanged.
		PubFun.of_save_push_time_auto(0, 60, 0, 4);
		assertEquals(0, push.getLong("time_life", -1));
		assertEquals(before + 60, push.getLong("time_tiger", -1), 2);
		assertEquals(4, push.getLong("count_life_push_auto", -1));
	}

	@Test
	public void languageMapsTheLocale() {
		// Traditional Chinese must map to "fq", simplified Chinese to "zh" and Brazilian
		// Portuguese to "pt", while a locale outside the list, here Italian, falls back to "en".
		String[] locales = { "zh_CN", "zh_TW", "pt_BR", "it_IT" };
		String[] codes = { "zh", "fq", "pt", "en" };
		for (int i = 0; i < locales.length; i++) {
			Configuration config = new Configuration(activity.getResources().getConfiguration());
			String[] parts = locales[i].split("_");
			config.locale = new Locale(parts[0], parts[1]);
			activity.getResources().updateConfiguration(config, null);
			assertEquals(locales[i], codes[i], PubFun.of_get_language());
		}
	}

	@Test
	public void videoRewardIsReportedOnce() {
		// Reading the state also resets it to 0, so one reward is reported only once.
		PubFun.il_vedio_state = 1;
		assertEquals(1, PubFun.of_vedio_read_state());
		assertEquals(0, PubFun.of_vedio_read_state());
	}
}
