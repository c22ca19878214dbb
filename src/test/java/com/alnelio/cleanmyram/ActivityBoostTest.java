/*
 * Robolectric tests that open ActivityBoost through its launcher intent and check its memory
 * figures, its timed refresh, the boost flow with its ten-minute throttle, Up navigation and
 * formatMemSize. Memory is faked through the shadow ActivityManager, and tests change the free
 * figure before the activity next reads it. AsyncTask work sits on a paused executor, so a boost
 * stays at its wait dialog until a test runs that executor and then idles the main looper for the
 * result.
 */
package com.alnelio.cleanmyram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.todddavies.components.progressbar.ProgressWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityBoostTest {
	private Application app;
	private ShadowActivityManager activityManager;
	/**
	 * Bytes; every fake MemoryInfo and every expected figure in these tests is derived from it.
	 */
	private long totalMemory;
	// DialogTask's 1.5 s wait runs here, only when a test runs it.
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// Reads /proc/meminfo of the machine running the tests, so setUp fails where that file is
		// absent. Its first line looks like MemTotal: 16318976 kB; index 1 of the whitespace split
		// is the kB figure, and times 1024 that gives 16710631424 bytes.
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			totalMemory = Long.parseLong(reader.readLine().split("\\s+")[1]) * 1024;
		}
		// Half free, so a fresh launch reports 50%.
		setAvailMem(totalMemory / 2);
		// Queues each AsyncTask's background work on background, so none of it runs until a test
		// calls runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/**
	 * The shadow returns this MemoryInfo from every later getMemoryInfo call until it is replaced,
	 * so the activity sees a change only on its next read; totalMem always stays the host figure.
	 */
	private void setAvailMem(long availMem) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = availMem;
		info.totalMem = totalMemory;
		activityManager.setMemoryInfo(info);
	}

	/**
	 * Fails unless the manifest's launcher entry points at ActivityBoost; setup then takes the
	 * activity through create, start and resume and makes it visible.
	 */
	private ActivityController<ActivityBoost> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.alnelio.cleanmyram");
		assertEquals(ActivityBoost.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityBoost.class, intent).setup();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	private static ActivityManager.RunningAppProcessInfo process(String name) {
		return new ActivityManager.RunningAppProcessInfo(name, 1, new String[] {name});
	}

	/** Records the size that the boost asks the package manager to free from app caches. */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class CacheRecordingPackageManager extends ShadowApplicationPackageManager {
		/**
		 * Static because Robolectric makes the shadow instance, so tests reach it through the
		 * class; the value survives from one test to the next unless reset.
		 */
		static long requested;

		@Implementation
		protected void freeStorage(String volumeUuid, long freeStorageSize, IntentSender pi) {
			// Only records the size: nothing is freed and the IntentSender is never called.
			requested = freeStorageSize;
		}
	}

	@Test
	public void launcherOpensTheBoostScreenWithMemoryFigures() {
		ActivityBoost activity = launch().get();

		// Used is total minus the free half rather than total / 2 again, so an odd total still
		// adds up.
		assertEquals(ActivityBoost.formatMemSize(totalMemory / 2, 0), text(activity.findViewById(R.id.txtFreeMemory)));
		assertEquals(ActivityBoost.formatMemSize(totalMemory - totalMemory / 2, 0), text(activity.findViewById(R.id.txtUsedMemory)));
		assertEquals(ActivityBoost.formatMemSize(totalMemory, 0), text(activity.findViewById(R.id.txtTotalMemory)));
		ProgressWheel wheel = activity.findViewById(R.id.pw_spinner);
		assertEquals("50%", wheel.getContentDescription());
		// 50% free is 0.5 × 360 = 180 degrees of arc.
		assertEquals(180, wheel.getProgress());
		assertEquals(totalMemory, app.getSharedPreferences("BOOST", 0).getLong("totalMemory", 0));
		assertEquals("Last Boost: ", text(activity.findViewById(R.id.txtLastBoost)));
		assertTrue(activity.getActionBar().isShowing());
	}

	@Test
	public void memoryStatusRefreshesEveryFiveSecondsOnlyWhileResumed() {
		ActivityController<ActivityBoost> controller = launch();
		ProgressWheel wheel = controller.get().findViewById(R.id.pw_spinner);

		setAvailMem(totalMemory / 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("25%", wheel.getContentDescription());
		assertEquals(ActivityBoost.formatMemSize(totalMemory / 4, 0), text(controller.get().findViewById(R.id.txtFreeMemory)));

		// Ten seconds cover two refresh periods, yet the figure stays at 25%, so the refresh stops
		// while paused.
		controller.pause();
		setAvailMem(totalMemory / 8);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("25%", wheel.getContentDescription());
	}

	@Test
	@Config(shadows = CacheRecordingPackageManager.class)
	public void boostKillsUnprotectedProcessesAndShowsAndSavesTheResult() {
		CacheRecordingPackageManager.requested = 0;
		// Protected names come last, so killing one of them would make it the last name killed.
		activityManager.setProcesses(Arrays.asList(process("com.example.game"),
				process("com.alnelio.cleanmyram"), process("com.android.systemui"), process("system")));
		ActivityBoost activity = launch().get();

		activity.findViewById(R.id.btnBoost).performClick();
		// getBackgroundPackage gives the last package passed to killBackgroundProcesses.
		assertEquals("com.example.game", activityManager.getBackgroundPackage());
		// Long.MAX_VALUE asks for as much cache as possible.
		assertEquals(Long.MAX_VALUE, CacheRecordingPackageManager.requested);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("please wait...", shadowOf(wait).getMessage());

		// Free memory rises by 3 MB before the wait ends, so the result reports 3 MB cleaned.
		setAvailMem(totalMemory / 2 + 3 * 1024 * 1024);
		// runAll ends the wait; idling the main looper then delivers the task's result, closing
		// the wait dialog and opening the result dialog.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		SharedPreferences prefs = app.getSharedPreferences("last_boost", 0);
		assertEquals("Process Killed: 0", text(dialog.findViewById(R.id.txtDialogProcessKilled)));
		assertEquals("Memory Cleaned: 3 MB", text(dialog.findViewById(R.id.txtMemoryCleaned)));
		assertEquals("3 MB", prefs.getString("memory_cleaned", null));
		String cache = prefs.getString("cache_cleaned", "");
		// The cache figure is not fixed by the test, so only its unit is checked.
		assertTrue(cache.endsWith(" B") || cache.endsWith(" KB") || cache.endsWith(" MB"));
		assertEquals("Cache Cleaned: " + cache, text(dialog.findViewById(R.id.txtCacheCleaned)));
		String time = prefs.getString("boost_time", "");
		assertTrue(time, time.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\S+"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Last Boost: " + time, text(activity.findViewById(R.id.txtLastBoost)));
		assertEquals("Memory Cleaned: 3 MB", text(activity.findViewById(R.id.txtLastMemoryCleaned)));
		dialog.findViewById(R.id.btnDialogOK).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void boostWithinTenMinutesOnlyShowsTheToast() {
		SharedPreferences cache = app.getSharedPreferences("CACHE", 0);
		// Nine minutes since the last boost is inside the throttle, so the click only shows a
		// toast.
		cache.edit().putLong("date_last", System.currentTimeMillis() - 9 * 60 * 1000).commit();
		ActivityBoost activity = launch().get();

		activity.findViewById(R.id.btnBoost).performClick();
		assertEquals("Memory level is good. Please try later", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// Eleven minutes is past it: the boost starts and date_last is reset to about now.
		cache.edit().putLong("date_last", System.currentTimeMillis() - 11 * 60 * 1000).commit();
		activity.findViewById(R.id.btnBoost).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(cache.getLong("date_last", 0) > System.currentTimeMillis() - 60 * 1000);
	}

	@Test
	public void upLeavesTheScreen() {
		ActivityBoost activity = launch().get();
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void formatMemSizeStepsUnitsAtPowersOf1024() {
		// 1023 is below 1024, so it stays in bytes with no decimals even when two are asked; 1536
		// is 1.5 KB, rounded to 2 at zero decimals; gigabytes get two decimals even when zero are
		// asked.
		assertEquals("1023 B", ActivityBoost.formatMemSize(1023, 2));
		assertEquals("2 KB", ActivityBoost.formatMemSize(1536, 0));
		assertEquals("1.5 KB", ActivityBoost.formatMemSize(1536, 1));
		assertEquals("1.50 MB", ActivityBoost.formatMemSize(3 * 512 * 1024, 2));
		assertEquals("3.00 GB", ActivityBoost.formatMemSize(3L * 1024 * 1024 * 1024, 0));
	}
}
