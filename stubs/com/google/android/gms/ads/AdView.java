// Stand-in for Google Mobile Ads' banner AdView (an ad service, not rebuilt here): a plain
// banner placeholder that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Just shows the text Ad, where Google Mobile Ads fetches and displays a banner.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
