package com.alsadex.datemonthstatusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartOnBoot extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Only restart the date notification if it was running and the user
    // has checked the 'start on boot' option.
  SharedPreferences settings = context.getSharedPreferences("com.alsadex.datemonthstatusbar", Context.MODE_PRIVATE);
  // The file name and keys are literals that must match the constants in DateMonthStatusBar.
  boolean isServiceSavedToRun = settings.getBoolean("serviceRunning", false);
  if (settings.getBoolean("startOnBoot", false)
            && isServiceSavedToRun) {
      // Starting through DateMonthStatusBarChanged also schedules the midnight alarm again, since
      // AlarmManager alarms are cleared by a reboot.
      new DateMonthStatusBarChanged().start(context);
    }
  }
}
