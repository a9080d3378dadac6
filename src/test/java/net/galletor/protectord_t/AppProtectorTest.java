package net.galletor.protectord_t;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppProtectorTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		ProtectorPreferences.PROTECTED_APPS = null;
		ProtectorPreferences.NEED_LOGIN = true;
		FakeErrorActivity.DISMISSING = false;
	}

	private void install(String pkg, String label, String version) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = version;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(label.length()));
	}

	/** Starts the launcher screen and waits until its loading thread has filled the list. */
	private AppProtector start() throws InterruptedException {
		ActivityController<AppProtector> c = Robolectric.buildActivity(AppProtector.class).setup();
		ListView list = c.get().findViewById(R.id.list);
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(list.getAdapter());
		return c.get();
	}

	@Test
	public void listsInstalledAppsSortedWithLockMark() throws Exception {
		install("com.example.zeta", "Zeta", "2.0.1234567890123456");
		install("com.example.alpha", "alpha", "1.0");
		install("com.android.deskclock", "Clock", "1");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("protected_apps", "com.example.zeta,").commit();

		ListView list = start().findViewById(R.id.list);
		assertEquals(ProtectorService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("alpha|1.0|;Invisible Protector|1.0|;Zeta|2.0.12345678901|locked;", rows(list));
		ImageView zetaIcon = list.getAdapter().getView(2, null, list).findViewById(R.id.icon);
		assertEquals(4, ((ColorDrawable) zetaIcon.getDrawable()).getColor());
	}

	/** Each row of the list as name|version|lock mark; */
	static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] {R.id.name, R.id.version, R.id.lock}) {
				rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.lock ? ';' : '|');
			}
		}
		return rows.toString();
	}
}
