/*
 * Tests of the foreground notification the service posts: its icon, title, flags and tap action,
 * and the restarts that a colour change and the midnight alarm cause. Services are started in two
 * steps: helpers from DateMonthStatusBarTest confirm the start request, and run builds the service
 * with that intent and drives it as the host would.
 */
package com.alsadex.datemonthstatusbar;

import static com.alsadex.datemonthstatusbar.DateMonthStatusBarTest.alarms;
import static com.alsadex.datemonthstatusbar.DateMonthStatusBarTest.app;
import static com.alsadex.datemonthstatusbar.DateMonthStatusBarTest.click;
import static com.alsadex.datemonthstatusbar.DateMonthStatusBarTest.idle;
import static com.alsadex.datemonthstatusbar.DateMonthStatusBarTest.launch;
import static com.alsadex.datemonthstatusbar.DateMonthStatusBarTest.nextMidnight;
import static com.alsadex.datemonthstatusbar.DateMonthStatusBarTest.prefs;
import static com.alsadex.datemonthstatusbar.DateMonthStatusBarTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.Spinner;

import java.text.DateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The date notification that the service posts, and what restarts it. */
@RunWith(RobolectricTestRunner.class)
public class DateNotificationTest {

	/** Does the host's part for the started service, and returns its foreground notification. */
	static Notification run(Intent intent) {
		// Calls onCreate then onStartCommand with flags 0 and start id 1, as the system does after
		// startService.
		DateMonthStatusBarService service = Robolectric.buildService(DateMonthStatusBarService.class, intent)
				.create().startCommand(0, 1).get();
		return shadowOf(service).getLastForegroundNotification();
	}

	/**
	 * Builds prefix, three-letter month and day: on 7 March, month index 2 gives substring(6, 9) =
	 * "mar", so prefix "c0_" gives "c0_mar7". getIdentifier gives 0 when no drawable has that
	 * name, and the assertion message names it.
	 */
	static int todaysIcon(String prefix) {
		Calendar c = Calendar.getInstance();
		int m = c.get(Calendar.MONTH);
		String name = prefix + "janfebmaraprmayjunjulaugsepoctnovdec".substring(3 * m, 3 * m + 3) + c.get(Calendar.DATE);
		int id = app().getResources().getIdentifier(name, "drawable", app().getPackageName());
		assertTrue(name, id != 0);
		return id;
	}

	@Test
	public void postsTodaysDateAndOpensTheSettingsOnTap() throws Exception {
		click(launch(), R.id.notifyStart);
		Notification n = run(startedService());

		// With no saved colour the icon comes from the c0_ set.
		assertEquals(todaysIcon("c0_"), n.getSmallIcon().getResId());
		String today = DateFormat.getDateInstance(DateFormat.FULL,
				app().getResources().getConfiguration().locale).format(Calendar.getInstance().getTime());
		assertEquals(today, n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Notification.VISIBILITY_SECRET, n.visibility);
		assertEquals("calendar_in_status_channel", n.getChannelId());

		// Fires the tap intent, which must open the settings activity.
		n.contentIntent.send();
		assertEquals(DateMonthStatusBar.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choosingAColourSavesItAndRestartsTheServiceWithItsIcon() {
		DateMonthStatusBar a = launch();
		Spinner s = a.findViewById(R.id.spSelectIcon);

		// Choosing a colour saves it, shows a toast and starts the service even when it was not
		// running, with the green icon from the c3_ set.
		select(s, DateMonthStatusBar.GREEN);
		assertEquals(DateMonthStatusBar.GREEN, prefs().getInt("intTextColour", -1));
		assertEquals(a.getString(R.string.restart_colour), ShadowToast.getTextOfLatestToast());
		assertEquals(todaysIcon("c3_"), run(startedService()).getSmallIcon().getResId());
		assertTrue(prefs().getBoolean("serviceRunning", false));

		select(s, DateMonthStatusBar.GREY);
		// Once the service is running, a second colour change stops it before starting it again
		// with the grey icon from the c1_ set.
		assertNotNull(shadowOf(app()).getNextStoppedService());
		assertEquals(todaysIcon("c1_"), run(startedService()).getSmallIcon().getResId());
	}

	static void select(Spinner s, int pos) {
		s.setSelection(pos);
		idle();
	}

	@Test
	public void midnightAlarmRestartsTheServiceAndSchedulesTheNextMidnight() throws Exception {
		click(launch(), R.id.notifyStart);
		startedService();

		// Fires the midnight alarm's intent directly; taking it off the list means the alarm read
		// afterwards is the one newly scheduled. The clock has not moved, so that alarm is again
		// at the next midnight.
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		startedService();
		assertEquals(nextMidnight(), alarms().getNextScheduledAlarm().triggerAtTime);
	}
}
