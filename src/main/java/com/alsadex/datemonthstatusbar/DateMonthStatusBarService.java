/*
 * Builds and holds the ongoing foreground notification whose small icon shows today's month and
 * day. Each start command rereads the saved colour and priority, turns the current month and day
 * into a drawable name, looks it up by name, and posts the result through startForeground under
 * one fixed id, so each restart replaces the previous notification. If no drawable matches, an
 * update-needed icon and text are shown instead.
 */
package com.alsadex.datemonthstatusbar;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Foreground service that shows today's date as the status bar icon.
 */
public class DateMonthStatusBarService extends Service {
	private Context context;

	/**
	 * A layout resource id reused as the notification id. It only needs to be nonzero and the same
	 * on every call so startForeground replaces the earlier notification.
	 */
	private static int DATE_NOTIFICATIONS_ID = R.layout.date_month_status_bar_notification;

	int textColour = 0;
	boolean isMaxPriority = true;
	private SharedPreferences settings;
	/**
	 * Also used as the channel's visible name and description.
	 */
	String NOTIFICATION_CHANNEL_ID = "calendar_in_status_channel";
	
	
	 private static final String PREFS_NAME = "com.alsadex.datemonthstatusbar";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
	  context = getApplicationContext();

		// Preferences are read again on every start, so restarts from the settings screen pick up
		// its latest saved values.
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		isMaxPriority = settings.getBoolean("maxpriority", true);
		startDateDisplay(context);
	 

	  // The system may recreate the service after killing it. The intent is never read, so a
	  // recreated start rebuilds the notification the same way.
	  return START_STICKY;
	}

  /**
   * Leaves the foreground state and removes the notification.
   */
  @Override
  public void onDestroy() {

  	// Passing true also removes the notification.
  	stopForegroundService(true);

  }

	public void stopNotification(Context context) {
	
		
		NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    manager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
	    }
  	
  	stopForeground(true);
	}
	
	
	/** Handles a callback to start the service into a foreground state. */
	public void startForegroundService(int id, Notification notification) {
		startForeground(id, notification);
	}

	/** Stops the foreground state of the service. */
	public void stopForegroundService(boolean cancelNotification) {
		stopForeground(cancelNotification);
	}

@Override
public IBinder onBind(Intent intent) {
	return null;
}

  /**
   * Reads the chosen icon colour and shows today's date in the notification.
   * 
   * @param context
   *            The context used to look up icons and resources.
   */
  private void startDateDisplay(Context context) {

	  textColour = settings.getInt("intTextColour", DateMonthStatusBar.WHITE);
	  
	  Calendar c = Calendar.getInstance();
	  int month = c.get(Calendar.MONTH);
	  // DATE is the day of the month, 1 to 31, and it is used unpadded in the icon name.
	  int day = c.get(Calendar.DATE);

		showNotification(context,getNewIconId(context, buildIconNameString(month, day)), statusTitleBuilder(context, c),
				"");

  }

  private String statusTitleBuilder(Context context, Calendar c1) {

	  // FULL style in the configuration locale, which gives weekday, month name, day and year in
	  // English locales.
	  DateFormat df1 = DateFormat.getDateInstance(DateFormat.FULL, context.getResources().getConfiguration().locale);
	  return df1.format(c1.getTime());
  }

  @SuppressLint("NewApi")
  private void showNotification(Context context, int iconId, String title,
          String content) {

      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  	Intent in = new Intent(context, DateMonthStatusBar.class);
      // Tapping the notification opens the settings screen.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, in, 0);

	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	      // Creating a channel with an existing id does not duplicate it, so this repeats safely
	      // on every start. Low importance keeps the notification silent.
	      int importance = NotificationManager.IMPORTANCE_LOW;

	      NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);
	      mChannel.setDescription(NOTIFICATION_CHANNEL_ID);

	      manager.createNotificationChannel(mChannel);
      }
      NotificationCompat.Builder nb = new NotificationCompat.Builder(
              context, NOTIFICATION_CHANNEL_ID);
      // getIdentifier returns 0 when no drawable has that name, which sends the notification to
      // the update-needed fallback below.
      if (iconId > 0) {
          nb.setContentTitle("").setContentText("")
          .setSmallIcon(iconId)
                  .setLargeIcon(null);
      } else {
          title = context.getResources().getString(R.string.update_needed);
          content = context.getResources().getString(R.string.update_free);
          nb.setContentTitle(title).setContentText(content)
                  .setSmallIcon(R.drawable.updateicons).setLargeIcon(null);
      }

      nb.setContentIntent(pendingIntent);
      // These override the branch values. In the icon branch the title becomes the formatted date
      // and the content becomes the empty string passed by startDateDisplay.
      nb.setContentTitle(title);
      nb.setContentText(content);
      
	  int currentapiVersion = Build.VERSION.SDK_INT;
	  // From O onward the channel importance decides how the notification is shown, so the
	  // priority is only set on older releases.
	  if (currentapiVersion < Build.VERSION_CODES.O) {
		  if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN && isMaxPriority) {
			  nb.setPriority(Notification.PRIORITY_MAX);
		  } else if(currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			  nb.setPriority(Notification.PRIORITY_DEFAULT);
	      }
	  }

      nb.setOngoing(true);

      Notification not = nb.build();
      if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
          // SECRET hides the notification on a secure lock screen.
          not.visibility = Notification.VISIBILITY_SECRET;
      }
     
     startForegroundService(DATE_NOTIFICATIONS_ID, not);

  }

  /**
   * month is the 0-based Calendar constant, and the day is not zero-padded. March 5 gives "mar5",
   * and an unmatched month keeps "jan".
   */
  private String buildIconNameString(int month, int day) {

	  String m = "jan";
	  switch (month) {
	  case Calendar.JANUARY:
		  m = "jan";
		  break;
	  case Calendar.FEBRUARY:
		  m = "feb";
		  break;
	  case Calendar.MARCH:
		  m = "mar";
		  break;
	  case Calendar.APRIL:
		  m = "apr";
		  break;
	  case Calendar.MAY:
		  m = "may";
		  break;
	  case Calendar.JUNE:
		  m = "jun";
		  break;
	  case Calendar.JULY:
		  m = "jul";
		  break;
	  case Calendar.AUGUST:
		  m = "aug";
		  break;
	  case Calendar.SEPTEMBER:
		  m = "sep";
		  break;
	  case Calendar.OCTOBER:
		  m = "oct";
		  break;
	  case Calendar.NOVEMBER:
		  m = "nov";
		  break;
	  case Calendar.DECEMBER:
		  m = "dec";
		  break;
	  }

	  return m + Integer.toString(day);
	  

  }

	
	/**
	 * The prefixes do not follow the code order: GREEN uses "c3_" and GREY uses "c1_", and unknown
	 * codes fall back to white. For example, GREEN on March 5 looks up "c3_mar5". A missing
	 * drawable returns 0.
	 */
	private int getNewIconId(Context context, String s) {
		int imgIconId = -1;
		
	  	switch(textColour) {
	  	case DateMonthStatusBar.WHITE:
			imgIconId = context.getResources().getIdentifier("c0_" + s, "drawable", context.getPackageName());
	  	break;
	  	case DateMonthStatusBar.GREEN:
			imgIconId = context.getResources().getIdentifier("c3_" + s, "drawable", context.getPackageName());
	  	break;
	  	case DateMonthStatusBar.GREY:
			imgIconId = context.getResources().getIdentifier("c1_" + s, "drawable", context.getPackageName());
	  	break;
	  	default:
			imgIconId = context.getResources().getIdentifier("c0_" + s, "drawable", context.getPackageName());
	  	break;
	  	}

		return imgIconId;
	}
	
	}
