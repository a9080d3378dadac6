/*
 * Tests ProtectorService's polling thread and screen receivers. front() fakes the top task through
 * ShadowActivityManager and waits until the thread reports it in lastPackageName, so a test can
 * then check whether FakeErrorActivity started. @Before protects com.example.secret with
 * session_on true. @After destroys the service so its thread does not run into the next test.
 */
package net.galletor.protectord_t;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ProtectorServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<ProtectorService> service;

	@Before
	public void protectSecret() {
		ProtectorPreferences.PROTECTED_APPS = null;
		// Restores the awake state that an earlier test's screen-off may have left.
		ProtectorService.screenOn();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("protected_apps", "com.example.secret,").putBoolean("session_on", true).commit();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	private void front(String pkg) throws InterruptedException {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		// Waits up to 100 × 10 ms for the poller to see the package, then 100 ms more so it can
		// act before the caller asserts.
		for (int i = 0; i < 100 && !pkg.equals(ProtectorService.lastPackageName); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
	}

	@Test
	public void protectedAppInFrontOpensLockScreenUnlessSignedIn() throws Exception {
		service = Robolectric.buildService(ProtectorService.class).create();
		front("com.example.open");
		assertNull(shadowOf(app).getNextStartedActivity());

		front("com.example.secret");
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(FakeErrorActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("com.example.secret", lock.getStringExtra("packageName"));

		// Caching the package, as a let-through does, stops the lock from returning while
		// session_on is true.
		ProtectorPreferences.cacheApp("com.example.secret");
		// Going to another app first makes lastPackageName change; otherwise front() would return
		// before the poller looked again.
		front("com.example.open");
		front("com.example.secret");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void screenOffLocksAgainAndStopsExpiredTrial() throws Exception {
		service = Robolectric.buildService(ProtectorService.class).create();
		ProtectorPreferences.cacheApp("com.example.secret");
		ProtectorPreferences.NEED_LOGIN = false;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Screen off asks for login again, marks the service asleep and empties the cache, but
		// keeps the service running while the trial lasts.
		assertTrue(ProtectorPreferences.NEED_LOGIN && ProtectorService.sleep);
		assertFalse(ProtectorPreferences.isCached());
		assertNull(shadowOf(app).getNextStoppedService());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ProtectorService.sleep);

		// An install_time of 1 ms after the epoch makes the trial expired, so the next screen off
		// stops the service.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("install_time", 1L).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ProtectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void destroyEndsThePollingThread() throws Exception {
		service = Robolectric.buildService(ProtectorService.class).create();
		Thread poller = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The poller is found by its class name, since the test has no handle on it.
			if (t.getClass().getName().endsWith("ProtectorService$LockThread")) {
				poller = t;
			}
		}
		service.destroy();
		poller.join(2000);
		assertFalse(poller.isAlive());
		// Cleared so @After does not destroy the service twice.
		service = null;
	}
}
