/*
 * Loads an AdMob interstitial for the given activity and shows it as soon as loading finishes, so
 * one call to activateInterestial both requests and displays the ad.
 */
package com.alnelio.cleanmyram.process;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.alnelio.cleanmyram.R;

public class AdsHelper {
	Activity activity;
	InterstitialAd mInterstitialAd;
	public AdsHelper(Activity activity){
		this.activity = activity;
	}
	
	public void activateInterestial(){
		System.out.println("activate ad");
	    // Each call builds a fresh ad object and replaces the one held in mInterstitialAd, which
	    // the listener below then shows.
	    mInterstitialAd = new InterstitialAd(activity);
	    mInterstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));

	    // Show the interstitial as soon as it has loaded
	    mInterstitialAd.setAdListener(new AdListener() {
	      @Override
	      public void onAdLoaded() {
	        mInterstitialAd.show();
	      }
	    });
	    
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice("YOUR_TEST_DEVICE_ID")
	    .build();
	    
	    mInterstitialAd.loadAd(adRequest);
	
	}
	
}
