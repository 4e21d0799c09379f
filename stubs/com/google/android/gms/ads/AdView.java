// Stand-in for the ads SDK's banner AdView, which is not served here: a plain view that marks the
// banner's place and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * pause, resume and destroy do nothing here, while the ads SDK's AdView pauses, resumes and
	 * releases the ad it holds.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
