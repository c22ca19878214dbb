package com.alnelio.cleanmyram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.todddavies.components.progressbar.ProgressWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ActivityBoostTest {
	private Application app;
	private ShadowActivityManager activityManager;
	private long totalMemory;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			totalMemory = Long.parseLong(reader.readLine().split("\\s+")[1]) * 1024;
		}
		setAvailMem(totalMemory / 2);
	}

	private void setAvailMem(long availMem) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = availMem;
		info.totalMem = totalMemory;
		activityManager.setMemoryInfo(info);
	}

	private ActivityController<ActivityBoost> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.alnelio.cleanmyram");
		assertEquals(ActivityBoost.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityBoost.class, intent).setup();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void launcherOpensTheBoostScreenWithMemoryFigures() {
		ActivityBoost activity = launch().get();

		assertEquals(ActivityBoost.formatMemSize(totalMemory / 2, 0), text(activity.findViewById(R.id.txtFreeMemory)));
		assertEquals(ActivityBoost.formatMemSize(totalMemory - totalMemory / 2, 0), text(activity.findViewById(R.id.txtUsedMemory)));
		assertEquals(ActivityBoost.formatMemSize(totalMemory, 0), text(activity.findViewById(R.id.txtTotalMemory)));
		ProgressWheel wheel = activity.findViewById(R.id.pw_spinner);
		assertEquals("50%", wheel.getContentDescription());
		assertEquals(180, wheel.getProgress());
		assertEquals(totalMemory, app.getSharedPreferences("BOOST", 0).getLong("totalMemory", 0));
		assertEquals("Last Boost: ", text(activity.findViewById(R.id.txtLastBoost)));
		assertTrue(activity.getActionBar().isShowing());
	}
}
