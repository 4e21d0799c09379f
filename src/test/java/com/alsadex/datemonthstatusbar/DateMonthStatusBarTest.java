/*
 * Robolectric tests that open the settings activity as the launcher does, then check its controls,
 * the saved SharedPreferences, the shadowed AlarmManager, and the services and activities the app
 * asked to start or stop. Tests seed preferences before launching so onCreate reads them, and
 * click then idle so posted work runs before asserting. The static helpers are shared with
 * DateNotificationTest through static imports.
 */
package com.alsadex.datemonthstatusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The settings screen as the launcher opens it, and what its controls do. */
@RunWith(RobolectricTestRunner.class)
public class DateMonthStatusBarTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(DateMonthStatusBar.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Uses the package's launch intent, so the activity gets the intent a home-screen start gives;
	 * setup() runs it through create, start and resume.
	 */
	static DateMonthStatusBar launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(DateMonthStatusBar.class, launch).setup().get();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Start of tomorrow in local time: at 23:10 on the 5th, adding a day gives 23:10 on the 6th,
	 * and zeroing hour down to millisecond gives 00:00:00.000 on the 6th. A test that runs across
	 * midnight would get a day later than the alarm it compares with.
	 */
	static long nextMidnight() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Asserts that the service was asked to start, and returns the intent that started it. */
	static Intent startedService() {
		// Each call takes one start off the shadow's queue, so a test calls this once for each
		// start it expects.
		Intent intent = shadowOf(app()).getNextStartedService();
		assertNotNull(intent);
		assertEquals(DateMonthStatusBarService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void idle() {
		// Runs the tasks queued on the main looper, such as click handlers' posted work, spinner
		// callbacks and broadcast delivery.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(DateMonthStatusBar a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Running means Start off and Stop on with the boot box checked and enabled; stopped is the
	 * reverse for all four.
	 */
	static void assertControls(DateMonthStatusBar a, boolean running) {
		CheckBox boot = a.findViewById(R.id.chkStartOnBoot);
		assertEquals(running, boot.isChecked());
		assertEquals(running, boot.isEnabled());
		assertEquals(!running, a.findViewById(R.id.notifyStart).isEnabled());
		assertEquals(running, a.findViewById(R.id.notifyStop).isEnabled());
	}

	@Test
	public void opensWithSavedSettingsAndRepostsARunningService() {
		prefs().edit().putBoolean("serviceRunning", true).putBoolean("startOnBoot", true)
				.putBoolean("maxpriority", false).putInt("intTextColour", DateMonthStatusBar.GREY).commit();
		DateMonthStatusBar a = launch();

		assertFalse(((CheckBox) a.findViewById(R.id.chkPriority)).isChecked());
		assertEquals("Grey", ((Spinner) a.findViewById(R.id.spSelectIcon)).getSelectedItem());
		assertControls(a, true);
		// A saved running flag makes the activity start the service again on open and schedule the
		// next midnight.
		startedService();
		assertEquals(nextMidnight(), alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void startRunsTheServiceUntilMidnightAndStopEndsIt() {
		DateMonthStatusBar a = launch();
		assertControls(a, false);
		// With nothing saved, opening starts no service.
		assertNull(shadowOf(app()).getNextStartedService());

		click(a, R.id.notifyStart);
		startedService();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(nextMidnight(), alarm.triggerAtTime);
		assertControls(a, true);
		assertTrue(prefs().getBoolean("serviceRunning", false));
		// Start also turns start-on-boot on.
		assertTrue(prefs().getBoolean("startOnBoot", false));

		click(a, R.id.notifyStop);
		assertEquals(DateMonthStatusBarService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// Stop cancels the midnight alarm along with the service.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertControls(a, false);
		assertFalse(prefs().getBoolean("serviceRunning", true));
	}

	@Test
	public void maxPrioritySavesAndRestartsTheService() {
		DateMonthStatusBar a = launch();
		click(a, R.id.notifyStart);
		startedService();

		click(a, R.id.chkPriority);
		// With nothing saved the box shows checked, so this click saves false, and the service is
		// stopped and started again.
		assertFalse(prefs().getBoolean("maxpriority", true));
		assertNotNull(shadowOf(app()).getNextStoppedService());
		startedService();
	}

	@Test
	public void bootStartsTheServiceOnlyWhenRunningAndStartOnBootAreSaved() {
		DateMonthStatusBar a = launch();
		click(a, R.id.notifyStart);
		startedService();
		// Takes Start's alarm off the list, so the one checked at the end is the boot's.
		alarms().getNextScheduledAlarm();

		// Start checked the box, so this click unchecks it and saves false.
		click(a, R.id.chkStartOnBoot);
		assertFalse(prefs().getBoolean("startOnBoot", true));
		boot();
		assertNull(shadowOf(app()).getNextStartedService());

		// Both flags must be true for boot to start the service: this pair has start-on-boot on
		// but running off.
		prefs().edit().putBoolean("startOnBoot", true).putBoolean("serviceRunning", false).commit();
		boot();
		assertNull(shadowOf(app()).getNextStartedService());

		// The box is still unchecked on screen, so this click checks it and saves true.
		click(a, R.id.chkStartOnBoot);
		assertTrue(prefs().getBoolean("startOnBoot", false));
		prefs().edit().putBoolean("serviceRunning", true).commit();
		boot();
		startedService();
		assertEquals(nextMidnight(), alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	static void boot() {
		// The broadcast reaches the receiver the app's manifest declares, and idle delivers it.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	@Test
	public void linkButtonsOpenTheStoreOrElseTheWeb() {
		DateMonthStatusBar a = launch();
		// By default the shadow records every startActivity, so the store links open.
		click(a, R.id.btnPro);
		assertView(DateMonthStatusBar.PUBLISHER_SEARCH_GOOGLE_PRO);
		click(a, R.id.btnOurApps);
		assertView(DateMonthStatusBar.PUBLISHER_SEARCH_GOOGLE);

		// No store app: only the web links can be opened.
		shadowOf(app()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = shadowOf(app().getPackageManager())
				.addActivityIfNotPresent(new ComponentName("browser", "browser.Browser"));
		for (String web : new String[] { DateMonthStatusBar.PUBLISHER_SEARCH_GOOGLE_PRO_HTTP,
				DateMonthStatusBar.PUBLISHER_SEARCH_GOOGLE_HTTP }) {
			shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		}
		click(a, R.id.btnPro);
		assertView(DateMonthStatusBar.PUBLISHER_SEARCH_GOOGLE_PRO_HTTP);
		click(a, R.id.btnOurApps);
		assertView(DateMonthStatusBar.PUBLISHER_SEARCH_GOOGLE_HTTP);
	}

	static void assertView(String link) {
		// Takes the next recorded activity start off the queue.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(link, intent.getDataString());
	}
}
