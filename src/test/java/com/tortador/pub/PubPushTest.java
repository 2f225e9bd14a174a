/*
 * Tests the reminder notifications posted when a connectivity-change broadcast arrives. Due times
 * are seconds stored in the push_config preferences. A due reminder is posted only when a network
 * is active, the game is not the top task and the hour lies in that weekday's window. After
 * posting, a discount or spin reminder has its time cleared, while the energy reminder is moved
 * ahead by a delay that grows with the automatic count.
 */
package com.tortador.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.gameone.fruittrip.zh.wdj.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PubPushTest {
	/**
	 * No clock reading in seconds comes near this value, so a reminder set to it is never due.
	 */
	static final long FUTURE = Long.MAX_VALUE / 2;
	Application app;
	ShadowNotificationManager notifications;

	@Before
	public void start() {
		Robolectric.buildActivity(AppActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * All four values go in one commit. A time of 1 is long past, so the reminder is due, and 0
	 * counts as not scheduled.
	 */
	SharedPreferences due(long life, long tiger, long discount, long count) {
		SharedPreferences push = app.getSharedPreferences("push_config", 0);
		push.edit().putLong("time_life", life).putLong("time_tiger", tiger).putLong("time_discount", discount)
				.putLong("count_life_push_auto", count).commit();
		return push;
	}

	// Sets Android's clock (which the hour windows read), sends the network change and takes back what was posted.
	Notification pushAt(int day, int hour) {
		// Calendar months start at 0, so 5 is June; the 30 minutes keep the time well inside the
		// given hour.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2030, 5, day, hour, 30).getTimeInMillis());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the broadcast's receiver before the notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		if (notifications.getAllNotifications().isEmpty())
			return null;
		// Only the first notification is taken and then all are cancelled, so the next call sees
		// only what it posts itself.
		Notification shown = notifications.getAllNotifications().get(0);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		return shown;
	}

	static String text(Notification shown) {
		return shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void dueReminderIsPostedByPriorityAndRescheduled() {
		// 2030-06-15 is a Saturday: every reminder may be shown at any hour.
		long later = System.currentTimeMillis() / 1000 + 3600;
		// All three reminders are stored but the spin is an hour away: the discount wins over
		// energy. With the checks that follow, the priority reads discount, then spin, then
		// energy.
		SharedPreferences push = due(1, later, 1, 0);
		Notification shown = pushAt(15, 2);
		// A reminder carries the app icon and a fixed title, and tapping it opens AppActivity.
		assertEquals(R.drawable.icon, shown.icon);
		assertEquals("Puzzle Game", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Flash sale!!! Pay one get double coins!", text(shown));
		assertEquals(AppActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// The posted discount is cleared, and the pending spin keeps its time.
		assertEquals(0, push.getLong("time_discount", -1));
		assertEquals(later, push.getLong("time_tiger", -1));

		// The same preferences object reads the new values; with the discount unset, the spin goes
		// before energy.
		due(1, 1, 0, 0);
		assertEquals("Get free gifts right now! It`s Lucky Spin time!", text(pushAt(15, 3)));
		assertEquals(0, push.getLong("time_tiger", -1));

		due(1, 0, 0, 0);
		long now = System.currentTimeMillis() / 1000;
		// With count 0 the energy reminder is set again 8 hours ahead and the count becomes 1;
		// with count 1 it is set 3 days ahead and the count becomes 2. The 5-second tolerance
		// allows for time that passes.
		assertEquals("Now energy are full filled, come back to continue our excellent trip!", text(pushAt(15, 4)));
		assertEquals(now + 8 * 3600, push.getLong("time_life", -1), 5);
		assertEquals(1, push.getLong("count_life_push_auto", -1));
		due(1, 0, 0, 1);
		now = System.currentTimeMillis() / 1000;
		pushAt(15, 5);
		assertEquals(now + 3 * 24 * 3600, push.getLong("time_life", -1), 5);
		assertEquals(2, push.getLong("count_life_push_auto", -1));
	}

	@Test
	public void weekdaysKeepTheirHourWindows() {
		// 2030-06-19 is a Wednesday.
		due(1, 1, 1, 0);
		// On this weekday, 6 o'clock posts nothing even with everything due. At 10 energy goes out
		// before discount and spin, at 12 the discount goes out, and at 21 the spin goes out.
		// Priority only chooses among reminders whose window is open.
		assertNull(pushAt(19, 6));
		due(1, 1, 1, 0);
		assertEquals("Now energy are full filled, come back to continue our excellent trip!", text(pushAt(19, 10)));
		due(1, 1, 1, 0);
		assertEquals("Flash sale!!! Pay one get double coins!", text(pushAt(19, 12)));
		due(1, 1, 0, 0);
		assertEquals("Get free gifts right now! It`s Lucky Spin time!", text(pushAt(19, 21)));
	}

	@Test
	public void nothingIsPostedOfflineOnTopOrWhenNothingIsDue() {
		// Nothing is posted when nothing is stored, when everything lies far ahead, when
		// AppActivity is the top task, or when no network is active.
		assertNull(pushAt(15, 12));
		due(FUTURE, FUTURE, FUTURE, 0);
		assertNull(pushAt(15, 12));

		due(1, 1, 1, 0);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, AppActivity.class);
		// A task list with AppActivity on top makes the game look open. It is emptied again before
		// the offline case, so only the missing network can block that post.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		assertNull(pushAt(15, 12));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(pushAt(15, 12));
	}
}
