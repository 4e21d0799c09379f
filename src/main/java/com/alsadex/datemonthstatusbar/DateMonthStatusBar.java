/*
 * Settings screen for a notification that shows today's date as a status bar icon. It restores the
 * saved running, boot, priority and colour choices from shared preferences and wires the
 * checkboxes, colour spinner and start/stop buttons. Each change goes through saveState and a
 * start or stop of DateMonthStatusBarChanged, which launches or halts the service and its midnight
 * alarm. The service and boot receiver read the same preference keys, so they must stay in step. A
 * banner and an interstitial are loaded here, and the interstitial is shown at most once per
 * activity instance, after a user action.
 */
package com.alsadex.datemonthstatusbar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class DateMonthStatusBar extends Activity {

	/**
	 * DateMonthStatusBarService and StartOnBoot repeat this name and the keys below as string
	 * literals, so renaming any of them means editing those files too.
	 */
	public static final String PREFS_NAME = "com.alsadex.datemonthstatusbar";
	public static final String TEXT_COLOUR = "intTextColour";
	public static final String SERVICE_RUNNING = "serviceRunning";
	public static final String START_BOOT = "startOnBoot";
	public static final String MAX_PRIORITY = "maxpriority";
	/**
	 * These two store flags pick proLink and ourAppsLink in onCreate; with both false the default
	 * links stay.
	 */
	public static final boolean IS_SAMSUNG = false;
	public static final String PUBLISHER_SEARCH_GOOGLE_PRO = "market://details?id=com.example.datemonthstatusbarpro";
	public static final String PUBLISHER_SEARCH_SAMSUNG_DATE_PRO = "samsungapps://ProductDetail/com.example.datemonthstatusbarpro";
	public static final String PUBLISHER_SEARCH_SAMSUNG_COUNTDOWN_APP = "samsungapps://ProductDetail/com.example.countdownstatusbar";
	public static final boolean IS_AMAZON = false;
	public static final String PUBLISHER_SEARCH_AMAZON_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.example.datemonthstatusbarpro";
	public static final String PUBLISHER_SEARCH_SAMSUNG_BATTERY_APP = "samsungapps://ProductDetail/com.example.batterystatusnotification";
	public static final String PUBLISHER_SEARCH_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=com.example.batterystatusnotification&showAll=1";
	public static final String PUBLISHER_SEARCH_GOOGLE = "market://search?q=pub:Example Apps";
	public static final String PUBLISHER_SEARCH_GOOGLE_HTTP = "https://play.google.com/store/apps/developer?id=Example+Apps";
	public static final String PUBLISHER_SEARCH_GOOGLE_PRO_HTTP = "https://play.google.com/store/apps/details?id=com.example.datemonthstatusbarpro";
	/**
	 * Static, so the values chosen in onCreate stay visible without an instance.
	 */
	static String proLink = PUBLISHER_SEARCH_GOOGLE_PRO;
	static String ourAppsLink = PUBLISHER_SEARCH_GOOGLE;
	
	boolean isServiceSavedToRun = false;
	boolean isStartOnBoot = false;
	
	SharedPreferences settings;

	/**
	 * The spinner position is stored as the colour code, so the order of R.array.colour_icons must
	 * match WHITE, GREEN and GREY (0, 1, 2), which the service turns into drawable prefixes.
	 */
	public int intTextColour = 0;
	boolean isMaxPriority = true;
	public static final int WHITE = 0;
	public static final int GREEN = 1;
	public static final int GREY = 2;

	/**
	 * Reset in onCreate, so each new activity instance may show the interstitial once.
	 */
	boolean hasAdShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.date_month_status_bar_notification);

		hasAdShown = false;
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		mAdView1 = findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView1.loadAd(adRequest);
		this.interstitial = new InterstitialAd(this);
		this.interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest2 = new AdRequest.Builder().build();
		this.interstitial.loadAd(adRequest2);

		final String[] c = getResources().getStringArray(R.array.colour_icons);

		proLink = IS_AMAZON ? PUBLISHER_SEARCH_AMAZON_PRO : (IS_SAMSUNG ? PUBLISHER_SEARCH_SAMSUNG_DATE_PRO : PUBLISHER_SEARCH_GOOGLE_PRO);

		ourAppsLink = IS_AMAZON ? PUBLISHER_SEARCH_AMAZON : (IS_SAMSUNG ? PUBLISHER_SEARCH_SAMSUNG_BATTERY_APP : PUBLISHER_SEARCH_GOOGLE);

		// Restore preferences
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// With nothing saved yet, the defaults are: not running, no boot start, max priority on,
		// white icons.
		isServiceSavedToRun = settings.getBoolean(SERVICE_RUNNING, false);
		isStartOnBoot = settings.getBoolean(START_BOOT, false);
		isMaxPriority = settings.getBoolean(MAX_PRIORITY, true);
		intTextColour = settings.getInt(TEXT_COLOUR, WHITE);

		CheckBox chkMaxPriority = findViewById(R.id.chkPriority);
		chkMaxPriority.setChecked(isMaxPriority);
		// Add Listener to checkbox..
		chkMaxPriority.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isMaxPriority = isChecked;
				maxPriorityChanged();
				displayInterstitial();
			}
		});

		// The service only sets a notification priority on Jelly Bean and later, so the checkbox
		// is hidden below that.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			chkMaxPriority.setVisibility(View.GONE);
		}

		
	
			CheckBox chk = findViewById(R.id.chkStartOnBoot);
			chk.setChecked(isStartOnBoot);
			// Add Listener to checkbox..
			chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					isStartOnBoot = isChecked;
					saveState();
					displayInterstitial();
				}
			});
	
			Spinner s = findViewById(R.id.spSelectIcon);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, c);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(adapter);
			// The selection is set before the listener, and the first onItemSelected callback
			// arrives with pos equal to the saved colour, so the guard below skips a needless
			// restart.
			s.setSelection(intTextColour);
			s.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					if (intTextColour != pos) {
						iconChanged(pos);
					}

					displayInterstitial();
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		
		// Getting the buttons..
		Button btnStart = findViewById(R.id.notifyStart);
		Button btnStop = findViewById(R.id.notifyStop);

		// Register the onClick listeners.
		btnStart.setOnClickListener(mStartListener);

		btnStop.setOnClickListener(mStopListener);

		ExternalButtonManager ebm = new ExternalButtonManager(this);
		ebm.setupAllButtons();

		// If the service was left running, it is restarted with isBoot true so the notification is
		// rebuilt and the midnight alarm re-armed without rewriting the saved flags.
		if (isServiceSavedToRun) {
			stopService(true);
			startService(true);
		}

		// Runs after the listeners are attached. setChecked fires the boot checkbox listener when
		// its state changes, so this call can save state and show the interstitial.
		setControls();
	}
	
	public void iconChanged(int pos) {
		intTextColour = pos;
		saveState();
		Toast.makeText(this, R.string.restart_colour, Toast.LENGTH_SHORT).show();
		// If the service is stopped, a colour change also starts it (for example, picking GREY
		// saves 2 and then marks it running). If it is running, it is restarted so it rereads the
		// colour.
		if (!isServiceSavedToRun) {
			startService(false);
		} else {
			stopService(true);
			startService(true);
		}
	}

	

	/**
	 * isMaxPriority has already been updated by the checkbox listener. Saving before the restart
	 * lets the service read the new value in onStartCommand.
	 */
	public void maxPriorityChanged() {
		saveState();
		if (!isServiceSavedToRun) {
			startService(false);
		} else {
			stopService(true);
			startService(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	private InterstitialAd interstitial;

	/**
	 * Does nothing until the ad has finished loading, so early actions before loading completes
	 * never show it.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded() && !hasAdShown) {
			interstitial.show();
			hasAdShown = true;
		}
	}

	private AdView mAdView1;

	@Override
	protected void onPause() {
		mAdView1.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView1.resume();
	}

	@Override
	protected void onDestroy() {
		mAdView1.destroy();
		super.onDestroy();
	}

	private OnClickListener mStartListener = new OnClickListener() {
		public void onClick(View v) {
			startService(false);
			displayInterstitial();
		}
	};

	private OnClickListener mStopListener = new OnClickListener() {
		public void onClick(View v) {
			stopService(false);

			displayInterstitial();
		}
	};

	/**
	 * isBoot true only (re)starts the service. False is a user start: it also records running,
	 * turns on start-on-boot and refreshes the controls.
	 */
	private void startService(boolean isBoot) {
		new DateMonthStatusBarChanged().start(DateMonthStatusBar.this);
		
		if (!isBoot) {
			isServiceSavedToRun = true;
			isStartOnBoot = true;
			setControls();
			saveState();
		}
	}

	/** Initiates a call to stop service. */
	private void stopService(boolean isBoot) {
		// With isBoot false, setControls unchecks the boot checkbox, and its listener then sets
		// isStartOnBoot to false and saves it. The saveState that follows also stores running as
		// false.
		new DateMonthStatusBarChanged().stop(DateMonthStatusBar.this);
		
		if (!isBoot) {
			isServiceSavedToRun = false;
			setControls();
			saveState();
		}
	}

	/**
	 * The start-on-boot option only applies while running. When stopped, it is shown unchecked and
	 * disabled, and only the button for the opposite action is enabled.
	 */
	private void setControls() {
		CheckBox chkStartOnBoot = findViewById(R.id.chkStartOnBoot);
		Button btnStart = findViewById(R.id.notifyStart);
		Button btnStop = findViewById(R.id.notifyStop);

		if (isServiceSavedToRun) {
			chkStartOnBoot.setChecked(isStartOnBoot);
			chkStartOnBoot.setEnabled(true);
			btnStart.setEnabled(false);
			btnStop.setEnabled(true);
		} else {
			chkStartOnBoot.setChecked(false);
			chkStartOnBoot.setEnabled(false);
			btnStart.setEnabled(true);
			btnStop.setEnabled(false);
		}
	}

	/**
	 * All four fields are written every time. commit is synchronous, so a service started right
	 * afterwards reads the new values.
	 */
	private void saveState() {
		// We need an Editor object to make preference changes.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SERVICE_RUNNING, isServiceSavedToRun);
		editor.putBoolean(START_BOOT, isStartOnBoot);
		editor.putInt(TEXT_COLOUR, intTextColour);
		editor.putBoolean(MAX_PRIORITY, isMaxPriority);

		// Commit the edits!
		editor.commit();
	}
	
}
