/*
 * Robolectric tests of the AppProtector launcher screen. Each test installs fake packages, seeds
 * the default SharedPreferences and starts the activity with start(). It then drives the list, the
 * Manage menu, the options menu and the dialogs, and checks row text, saved prefs and started
 * intents. The dialog helpers idle the main looper first, so work the screen has posted runs
 * before the assertion. Static flags in ProtectorPreferences and FakeErrorActivity keep their
 * values between tests, so reset() restores the start state each test expects.
 */
package net.galletor.protectord_t;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppProtectorTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		ProtectorPreferences.PROTECTED_APPS = null;
		ProtectorPreferences.NEED_LOGIN = true;
		FakeErrorActivity.DISMISSING = false;
	}

	/** Installs an app through Robolectric's package manager; its icon's colour is its label's length. */
	static void install(String pkg, String label, String version) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = version;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// nonLocalizedLabel is the name the rows show, so no string resource is needed.
		pi.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(pi);
		// Tying the icon colour to the label length lets a test check that each row shows its own
		// app's icon: Zeta gets colour 4.
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(label.length()));
	}

	/** Starts the launcher screen and waits until its loading thread has filled the list. */
	private AppProtector start() throws InterruptedException {
		ActivityController<AppProtector> c = Robolectric.buildActivity(AppProtector.class).setup();
		ListView list = c.get().findViewById(R.id.list);
		// The list is filled from a loading thread. This loop polls up to 200 times, 20 ms apart
		// (about 4 s), and idles the main looper each time so a result posted back to it gets
		// applied.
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
		// protected_apps holds package names, each followed by a comma.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("protected_apps", "com.example.zeta,").commit();

		ListView list = start().findViewById(R.id.list);
		// Starting the launcher also starts ProtectorService.
		assertEquals(ProtectorService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Rows sort without regard to case (alpha comes before Invisible Protector), and the app
		// under test appears as Invisible Protector. com.android.deskclock is not listed, and
		// Zeta's 20-character version is cut to its first 15 characters.
		assertEquals("alpha|1.0|;Invisible Protector|1.0|;Zeta|2.0.12345678901|locked;", rows(list));
		// Rows 0 and 2 are the apps whose icons install() set; row 1 is the app under test.
		for (int i : new int[] {0, 2}) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
			ImageView icon = row.findViewById(R.id.icon);
			assertEquals(name.length(), ((ColorDrawable) icon.getDrawable()).getColor());
		}
	}

	/** Each row of the list as name|version|lock mark; */
	static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] {R.id.name, R.id.version, R.id.lock}) {
				// Name and version end in '|' and the lock mark ends in ';', giving e.g.
				// "Zeta|2.0.12345678901|locked;".
				rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.lock ? ';' : '|');
			}
		}
		return rows.toString();
	}

	private static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString().trim();
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** No first-launch message, trial just begun. */
	private void pastFirstLaunch() {
		prefs().edit().putBoolean("first_launch", false).commit();
		ProtectorPreferences.isExpired(app);
	}

	/** Taps the row and picks the context menu's entry. */
	private void manage(ListView list, int position, int entry) {
		// A row tap opens the Manage dialog; entry 0 protects the app and entry 1 removes
		// protection, as the tests below use them.
		list.performItemClick(list.getChildAt(position), position, position);
		AlertDialog menu = latest();
		assertEquals("Manage", title(menu));
		shadowOf(menu).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowTapProtectsAndRemovesProtection() throws Exception {
		install("com.example.alpha", "alpha", "1.0");
		pastFirstLaunch();
		ListView list = start().findViewById(R.id.list);

		manage(list, 0, 0);
		// Protecting the same app twice stores its name once, as the next assertion shows.
		manage(list, 0, 0);
		assertEquals("com.example.alpha,", prefs().getString("protected_apps", null));
		assertEquals("alpha|1.0|locked;Invisible Protector|1.0|;", rows(list));

		manage(list, 0, 1);
		// Removing the last app leaves an empty string, not a missing pref.
		assertEquals("", prefs().getString("protected_apps", null));
		assertEquals("alpha|1.0|;Invisible Protector|1.0|;", rows(list));

		// Row 1 is the app under test: Protect on it opens a "Protect this app" dialog and saves
		// nothing.
		manage(list, 1, 0);
		assertEquals("Protect this app", title(latest()));
		assertEquals("", prefs().getString("protected_apps", null));
	}

	@Test
	public void optionsMenuOpensSettingsHelpAboutAndMoreApps() throws Exception {
		pastFirstLaunch();
		AppProtector a = start();
		// Option ids: 0 help, 1 about, 2 settings, 3 upgrade, 4 the market search.
		shadowOf(a).clickMenuItem(2);
		assertEquals(ProtectorPreferencesActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		shadowOf(a).clickMenuItem(0);
		assertTrue(shadowOf(latest()).getMessage().toString().startsWith("Tap an app in the list and choose Protect."));

		shadowOf(a).clickMenuItem(1);
		TextView about = latest().findViewById(R.id.message);
		assertTrue(about.getText().toString().contains("hides the apps you choose"));

		shadowOf(a).clickMenuItem(4);
		assertEquals("market://search?q=\"Sample Studio\"", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void helpFollowsTheLocale() throws Exception {
		// The ja qualifier switches resources to Japanese, so the help text must come from
		// resources, not a fixed string.
		RuntimeEnvironment.setQualifiers("ja");
		pastFirstLaunch();
		AppProtector a = start();
		shadowOf(a).clickMenuItem(0);
		assertTrue(shadowOf(latest()).getMessage().toString().startsWith("リストのアプリをタップし"));
	}

	@Test
	public void upgradeWithWrongKeyFailsAndBuyOpensMarket() throws Exception {
		pastFirstLaunch();
		AppProtector a = start();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals("Upgrade", menu.findItem(3).getTitle().toString());

		shadowOf(a).clickMenuItem(3);
		AlertDialog upgrade = latest();
		// The dialog shows RegUtil's product code. The wrong key 12345 then gives a Failed dialog,
		// and donated stays false.
		assertEquals(net.galletor.util.RegUtil.getProdCode(a),
				((TextView) upgrade.findViewById(R.id.productCode)).getText().toString());
		((EditText) upgrade.findViewById(R.id.key)).setText("12345");
		click(upgrade, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Failed", title(latest()));
		assertFalse(prefs().getBoolean("donated", false));

		shadowOf(a).clickMenuItem(3);
		// The neutral button of the upgrade dialog opens a market details page.
		click(latest(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("market://details?id=net.galletor.protector_d", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void loginAsksAgainOnWrongPasswordAndLetsInOnRightOne() throws Exception {
		pastFirstLaunch();
		prefs().edit().putString("protection_password", "secret").commit();
		AppProtector a = start();
		AlertDialog login = latest();
		assertEquals("Login", title(login));
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		click(login, AlertDialog.BUTTON_POSITIVE);
		AlertDialog again = latest();
		// A wrong password closes the dialog and shows a new Login dialog, so the test must fetch
		// it again. NEED_LOGIN stays true until the right password is entered.
		assertNotSame(login, again);
		assertTrue(again.isShowing());
		assertTrue(ProtectorPreferences.NEED_LOGIN);

		((EditText) again.findViewById(R.id.password)).setText("secret");
		click(again, AlertDialog.BUTTON_POSITIVE);
		assertFalse(again.isShowing());
		assertFalse(ProtectorPreferences.NEED_LOGIN);
		assertFalse(a.isFinishing());
	}

	@Test
	public void loginCancelClosesTheScreen() throws Exception {
		pastFirstLaunch();
		prefs().edit().putString("protection_password", "secret").commit();
		AppProtector a = start();
		// Cancelling login finishes the launcher, so the screen can't be used without the
		// password.
		click(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void firstLaunchShowsRequiredReadingOnce() throws Exception {
		// There is no pastFirstLaunch here, so first_launch is unset and counts as a first launch.
		// Showing the message stores false, so it appears only once.
		start();
		AlertDialog first = latest();
		assertEquals("Read this first", title(first));
		assertTrue(shadowOf(first).getMessage().toString().startsWith("When you leave this screen"));
		assertFalse(prefs().getBoolean("first_launch", true));
	}

	@Test
	public void expiredTrialShowsBuy() throws Exception {
		pastFirstLaunch();
		// Moves install_time back four days (345,600,000 ms), which the screen treats as an ended
		// trial; its positive button opens the market.
		prefs().edit().putLong("install_time", prefs().getLong("install_time", 0) - 4 * 24 * 3600 * 1000L).commit();
		AppProtector a = start();
		AlertDialog expired = latest();
		assertEquals("Trial expired", title(expired));
		click(expired, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=net.galletor.protector3", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
