/*
 * Starts the date service and keeps it current by scheduling a one-shot broadcast back to this
 * receiver at the next local midnight. Each delivery restarts the service, which redraws the icon
 * for the new day, and schedules the following midnight. start takes the same path when called
 * directly, and stop halts the service and cancels the pending alarm.
 */
package com.alsadex.datemonthstatusbar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class DateMonthStatusBarChanged extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
	
	  // From O onward a foreground start is used, and the service then calls startForeground from
	  // onStartCommand.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	      context.startForegroundService(new Intent(context,DateMonthStatusBarService.class));
	  } else {
	      context.startService(new Intent(context,DateMonthStatusBarService.class));
	  }

	  setAlarm(context);
  }
  
  public void start(Context context) {
	  
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	      context.startForegroundService(new Intent(context,DateMonthStatusBarService.class));
	  } else {
	      context.startService(new Intent(context,DateMonthStatusBarService.class));
	  }
	
	  setAlarm(context);
  }

  /** Stops the periodic update. */
  public void stop(Context context) {
	  context.stopService(new Intent(context, DateMonthStatusBarService.class));
	  AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A new instance, as the activity creates for each call, has no stored PendingIntent. One
		// rebuilt with the same request code and target matches the scheduled alarm, so cancel
		// still removes it.
		if (pendingIntent != null) {
			mgr.cancel(pendingIntent);
		} else {
			Intent updateServiceIntent = new Intent(context, DateMonthStatusBarChanged.class);
			pendingIntent = PendingIntent.getBroadcast(context,0, updateServiceIntent,PendingIntent.FLAG_ONE_SHOT);
			mgr.cancel(pendingIntent);
		}
  }
  private PendingIntent pendingIntent;
  /**
   * Sets the alarm to start timer at the next day RTC
   */
  public void setAlarm(Context context) {
	  Calendar  cal = Calendar.getInstance();
	  // The Calendar is lenient, so stepping past the last day of the year rolls into the next
	  // year. Called at 15:20 on any day, the fields below yield 00:00:00.000 of the following
	  // day.
	  cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
	  cal.set(Calendar.HOUR_OF_DAY, 0);
	  cal.set(Calendar.MINUTE, 0);
	  cal.set(Calendar.SECOND, 0);
	  cal.set(Calendar.MILLISECOND, 0);
	 
		Intent updateServiceIntent = new Intent(context, DateMonthStatusBarChanged.class);
		pendingIntent = PendingIntent.getBroadcast(context, 0, updateServiceIntent,PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// Clears any earlier alarm for this same intent so only one midnight alarm is pending. RTC
		// fires at wall-clock time but does not wake a sleeping device.
		mgr.cancel(pendingIntent);
		mgr.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
	}
}
