/*
 * Wires the pro and other-apps buttons on the given activity so a click starts an ACTION_VIEW
 * intent for a store link, and retries with a web link when no activity can take the first. The
 * links are read from DateMonthStatusBar's static fields when setupAllButtons runs and kept by the
 * listeners, so they must be set before that call. The activity's layout must already hold both
 * button ids, or findViewById gives null.
 */
package com.alsadex.datemonthstatusbar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Sets up the settings screen's links to the pro version and to our other apps. Each opens the
 * store link chosen in DateMonthStatusBar.onCreate, or its web page where no app can open it.
 */
public class ExternalButtonManager {

	private Activity activity;

	public ExternalButtonManager(Activity activity) {
		this.activity = activity;
	}

	public void setupAllButtons() {
		setupButton(R.id.btnPro, DateMonthStatusBar.proLink, DateMonthStatusBar.PUBLISHER_SEARCH_GOOGLE_PRO_HTTP);
		setupButton(R.id.btnOurApps, DateMonthStatusBar.ourAppsLink, DateMonthStatusBar.PUBLISHER_SEARCH_GOOGLE_HTTP);
	}

	private void setupButton(int id, final String link, final String webLink) {
		activity.findViewById(id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					open(link);
				} catch (ActivityNotFoundException e) {
					// Reached only when no installed activity resolves the store link. A failure
					// here is not caught.
					open(webLink);
				}
			}
		});
	}

	private void open(String link) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
