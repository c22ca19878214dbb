/*
 * Checks that AdsHelper shows its interstitial only after the load is reported: the stub
 * InterstitialAd posts that report to the main looper, so no dialog exists until the looper is
 * idled, and then its placeholder alert dialog is showing.
 */
package com.alnelio.cleanmyram.process;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnelio.cleanmyram.ActivityBoost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {
	@Test
	public void interstitialIsShownOnceItHasLoaded() {
		ActivityBoost activity = Robolectric.setupActivity(ActivityBoost.class);
		new AdsHelper(activity).activateInterestial();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
