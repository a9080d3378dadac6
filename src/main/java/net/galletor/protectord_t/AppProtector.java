/*
 * Lists the device's installed applications, minus a built-in list of system packages, and lets
 * the user mark each one as protected or unprotected through a context menu. The list is built on
 * a worker thread in onResume, then handed to the main thread through a Handler message that
 * rebuilds the adapter and closes the loading dialog. Protection state lives in
 * ProtectorPreferences as a comma-terminated string of package names, which addProtection and
 * removeProtection edit and getProtectedResultString reads for each row's lock label. The screen
 * also asks for the stored password, shows help, about, expiry and upgrade dialogs, and can start
 * an Alipay payment or register an upgrade key.
 */
package net.galletor.protectord_t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galletor.protectord_t.alipay.BaseHelper;
import net.galletor.protectord_t.alipay.MobileSecurePayHelper;
import net.galletor.protectord_t.alipay.MobileSecurePayer;
import net.galletor.util.RegUtil;

public class AppProtector extends Activity implements View.OnCreateContextMenuListener,
	AdapterView.OnItemClickListener {
	
	/**
	 * The two constants share the value 1 but live in separate spaces: one is a dialog id for
	 * showDialog and onCreateDialog, the other a Message.what code for the handler.
	 */
	private static final int DIALOG_PROGRESS = 1, MSG_LOADED = 1;
	/**
	 * Written by the loader thread and read on the main thread; row positions in the list view
	 * index straight into this list, so it must be the same list the current adapter was built
	 * from.
	 */
	private ArrayList<AppModel> apps;
	private ListView list;
	private ProgressDialog progressDialog; 
	private ProtectorPrefModel pref;
	/**
	 * Saved before each adapter rebuild so the list scrolls back near where the user was.
	 */
	private int firstVisItem = 0;
	
	public static final int CONTEXT_MENU_ADD_PROTECTION = Menu.FIRST;
	public static final int CONTEXT_MENU_REMOVE_PROTECTION = Menu.FIRST + 1;
	
	/**
	 * Matched by needFilter as "name," substrings, so every entry, including the last, must be
	 * followed by a comma.
	 */
	public static final String FILTER_PACKAGES = 
		"com.svox.pico, com.google.android.location, " +
				"com.android.defcontainer, com.android.providers.contacts, " +
				"com.google.android.marvin.soundback, " +
				"com.google.android.maps.mytracks, " +
				"com.android.htmlviewer, " +
				"com.android.providers.calendar, " +
				"com.android.bluetooth, " +
				"com.android.launcher2, " +
				"com.android.email.policy, " +
				"com.htc.copyright, " +
				"com.htc.copyright, " +
				"com.android.providers.media, " +
				"com.google.android.marvin.talkback, " +
				"com.android.certinstaller, " +
				"com.google.android.marvin.kickback, " +
				"com.android.providers.drm, " + 
				"com.android.providers.subscribedfeeds, " +
				"com.google.android.latinimetutorial, " +
				"com.android.magicsmoke, " +
				"com.android.providers.settings, " +
				"com.android.providers.downloads, " +
				"com.android.server.vpn, " +
				"com.android.vending.updater, " +
				"com.google.android.onetimeinitializer, " +
				"com.google.android.partnersetup, " +
				"com.google.android.feedback, " +
				"com.android.providers.userdictionary, " +
				"com.android.setupwizard, android.tts, " + 
				"com.android.htcsettings, " + 
				"com.google.android.syncadapters.calendar, " +
				"android, com.android.providers.contacts, " + 
				"com.android.protips, " +
				"com.google.android.apps.uploader, " +
				"com.android.providers.applications, " + 
				"com.android.deskclock, " + 
				"com.google.android.gsf, " +
				"com.google.android.syncadapters.contacts, " +
				"com.google.android.backup, ";
	
	public static final String RESERVE_PACKAGE = 
		"com.android.mms,com.android.contacts,com.android.phone," +
		"com.android.calendar,com.android.browser,com.android.music," +
		"com.android.email,com.android.soundrecorder,com.android.cardock," +
		"com.android.vending,com.android.camera," +
		"com.google.android.apps.maps,com.google.android.apps.googlevoice," +
		"com.google.android.voicesearch,com.google.android.talk," +
		"com.google.android.apps.translate,com.google.android.gm," +
		"com.google.android.youtube,com.android.calculator2," +
		"com.android.calculator,com.android.alarmclock,com.android.settings,,";
	
	private static final int MENU_ITEM_HELP = 0,
	MENU_ITEM_ABOUT = 1, MENU_ITEM_SETTING = 2,
	MENU_ITEM_DONATE = 3, MENU_ITEM_MORE = 4;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloaded here and again in onResume, because the settings screen can change the password
        // or session flag while this activity is paused.
        pref = ProtectorPreferences.getPref(this);
        // Cleared on each creation; onResume finishes the activity whenever this flag is set.
        FakeErrorActivity.DISMISSING = false;
        Log.v("ap", "onCreate");
        // The returned string is discarded.
        ProtectorPreferences.getProtectedApps(this);
        Window win = getWindow();
        // requestFeature must come before setContentView, and setFeatureInt after it, or the
        // custom title bar is not applied.
        win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_icons);
        // Shown before the first load finishes; the handler dismisses it when MSG_LOADED arrives.
        showDialog(DIALOG_PROGRESS);
        list = (ListView)findViewById(R.id.list);
        list.setFocusable(true);
        list.setOnCreateContextMenuListener(this);
        list.setOnItemClickListener(this);
        
        if(ProtectorPreferences.getPref(this).protectorOn) {
        	startService(new Intent(this, ProtectorService.class));
        }
        
        // With no saved session, every launch must pass the password dialog in onResume again.
        if(!pref.sessionOn) {
        	ProtectorPreferences.NEED_LOGIN = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pref = ProtectorPreferences.getPref(this);
    	// Finishing here still lets the rest of onResume run, so the loader thread and dialogs
    	// below may start on an activity that is closing.
    	if(FakeErrorActivity.DISMISSING) {
        	finish();
        }
        // The password prompt appears only when a non-empty password exists and no login has yet
        // succeeded in this process.
        if(pref.password!=null && pref.password.length()>0 && ProtectorPreferences.NEED_LOGIN) {
        	showPasswordDialog();
        }
        Log.v("ap", "onResume");
        // PackageManager queries and icon loading are slow, so they run off the main thread; the
        // list view may only be touched on the main thread, hence the message to handler instead
        // of a direct refresh.
        new Thread() {
    		public void run() {
    			loadApps();
    			Log.v("ap", "apps loaded");
    			handler.sendEmptyMessage(MSG_LOADED);
    		}
    	}.start();
    	
    	// The expiry notice takes priority, so a first launch on an expired copy shows only the
    	// expiry dialog.
    	if(ProtectorPreferences.isExpired(this)) {
    		showExpiredMsg();
    	} else if(ProtectorPreferences.isFirst(this)) {
    		showLaunchMsg();
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// disable this activity's component
    	Log.v("ap", "onPause " + getComponentName());
    	// Disables this activity's own component each time it leaves the foreground; DONT_KILL_APP
    	// keeps the process alive, and the component cannot be started again until something
    	// re-enables it.
    	PackageManager pm = getApplicationContext().getPackageManager();
        pm.setComponentEnabledSetting(getComponentName(), 
        		PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_PROGRESS: {
			// The dialog is built once and reused on later showDialog calls; it is cancelable so
			// the user can close it while loading continues.
			if(progressDialog==null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Please wait while loading...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
			}
			dialog = progressDialog;
			break;
		}
		}
		return dialog;
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadApps() {
    	apps = getInstalledApps(false);
    }
    
    /**
     * Created as a field during construction on the main thread, so handleMessage runs on that
     * thread and may update views.
     */
    private Handler handler = new Handler(){
        @Override 
        public void handleMessage(Message msg) {
        	switch(msg.what) {
        	case MSG_LOADED: {
        		// Runs on every load, since onResume reloads the list each time the screen
        		// returns.
        		refreshListView();
        		try {
        			// dismissDialog throws IllegalArgumentException for a dialog that was never
        			// shown, as on later resumes, which is why the call is wrapped in try.
        			if(!isFinishing()) {
        				dismissDialog(DIALOG_PROGRESS);
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		break;
        	}
        	}
        }
    };
    
    private void refreshListView() {
    	firstVisItem = list.getFirstVisiblePosition();
    	// The four keys map, in order, to the four view ids of each row layout.
    	AppAdapter adapter = new AppAdapter(this,
                getData(apps),
                R.layout.app_list_item,
                new String[] {"icon", "name", "version", "lock"},
                new int[] { R.id.icon, R.id.name, R.id.version, R.id.lock });
    	
    	// The adapter receives the AppModel list as well, since the row maps hold only strings and
    	// cannot carry Drawable icons.
    	adapter.setApps(apps);
        list.setAdapter(adapter);
        
        if(firstVisItem>=list.getBottom()) {
        	firstVisItem = list.getBottom();
        }
        list.setSelection(firstVisItem);
    }
    
    private List<Map<String, String>> getData(ArrayList<AppModel> apps) {
        List<Map<String, String>> myData = new ArrayList<Map<String, String>>();

        for(AppModel app : apps) {
        	Map<String, String> temp = new HashMap<String, String>();
        	// Stores the row's index as text, because a String map cannot hold the Drawable; for
        	// the third app this is "2".
        	temp.put("icon", Integer.toString(myData.size()));
            temp.put("name", app.name);
            temp.put("version", app.version);
            // Computed once per rebuild, so a change of protection shows only after
            // refreshListView runs again.
            temp.put("lock", getProtectedResultString(app.pname));
            myData.add(temp);
        }
        return myData;
    }
    
	/**
	 * With getSysPackages false, any package matched by needFilter is left out; each kept package
	 * becomes one AppModel, and the result is sorted by AppModel's own ordering.
	 */
	private ArrayList<AppModel> getInstalledApps(boolean getSysPackages) {
        PackageManager pm = this.getPackageManager();
        ArrayList<AppModel> res = new ArrayList<AppModel>();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        
        for(int i = 0; i < apps.size(); i++) {
        	ApplicationInfo aInfo = apps.get(i);
        	if(getSysPackages || !needFilter(aInfo.packageName)) {
        		PackageInfo pInfo = null;
	            try {
	                pInfo = pm.getPackageInfo(aInfo.packageName, 0);
	            } catch (PackageManager.NameNotFoundException e) {
	                // A package removed between the two PackageManager calls throws
	                // NameNotFoundException and is simply skipped.
	                continue;
	            }
	            AppModel appModel = new AppModel();
	            appModel.pname = pInfo.packageName;
	            appModel.name = aInfo.loadLabel(pm).toString();
	            // A null versionName becomes "", so the length check below never sees null.
	            appModel.version = pInfo.versionName==null?"":pInfo.versionName;
	            if(appModel.version!=null && appModel.version.length()>15) {
	            	// Long versions are cut to 15 characters to fit the row, e.g.
	            	// "2.0.1-beta-build-77" becomes "2.0.1-beta-buil".
	            	appModel.version = appModel.version.substring(0, 15);
	            }
	            try {
	            	appModel.icon = pm.getApplicationIcon(aInfo);
	            } catch(OutOfMemoryError e) {
	            	appModel.icon = getResources().getDrawable(R.drawable.def_app);
	            }
	            // Size and update date are fixed values for every app, not read from the package.
	            appModel.size = 200;
	            appModel.updateDate = new Date();
	            res.add(appModel);
        	}
        }
        
        Collections.sort(res);
        
        return res;
    }
    
    private boolean needFilter(String packageName) {
    	// Example: "com.android.bluetooth" becomes "com.android.bluetooth," which occurs in the
    	// list, so the package is hidden; a name missing its trailing comma in the list would
    	// never match.
    	return FILTER_PACKAGES.indexOf(packageName + ",")>=0;
    }
    
    private String getProtectedResultString(String packageName) {
    	if(ProtectorPreferences.isProtected(packageName)) {
    		return getText(R.string.locked).toString();
    	} else if(AppProtector.class.getPackage().getName().equals(packageName)) {
    		if(pref!=null && pref.password!=null && pref.password.length()>0)
    			return getText(R.string.locked).toString();
    		else
    			return "";
    	} else {
    		return "";
    	}
    }
    
    private void addProtection(String packageName) {
    	String lockApps = ProtectorPreferences.getProtectedApps(this);
    	// This app is never added to its own list, and an already protected name is not appended
    	// twice.
    	if(!AppProtector.class.getPackage().getName().equals(packageName) &&
    			!ProtectorPreferences.isProtected(packageName)) {
    		// Each entry ends with a comma, keeping the stored string in the "a,b," form that
    		// removeProtection expects.
    		lockApps += packageName + ",";
    		ProtectorPreferences.savedProtectedApps(this, lockApps);
    	}
    }
    
    private void removeProtection(String packageName) {
    	String lockApps = ProtectorPreferences.getProtectedApps(this);
    	if(ProtectorPreferences.isProtected(packageName)) {
    		// A comma is prepended so the first entry can be matched as ",name,"; e.g. "a,b,c,"
    		// removing "a" gives ",a,b,c," then ",b,c," and finally "b,c,".
    		lockApps = ("," + lockApps).replace("," + packageName + ",", ",").substring(1);
    		ProtectorPreferences.savedProtectedApps(this, lockApps);
    	}
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	boolean handled = false;
    	AdapterView.AdapterContextMenuInfo info;
    	try{
    		// Only menus opened from an adapter view carry AdapterContextMenuInfo; any other
    		// source returns false without handling.
    		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	} catch (ClassCastException e) {
    		return handled;
    	}
    	switch (item.getItemId()) {
	    	case CONTEXT_MENU_ADD_PROTECTION:
	    		// do not protect itself
	    		if(AppProtector.class.getPackage().getName().equals(apps.get(info.position).pname)) {
	    			showMsg(getText(R.string.title_self_protect).toString(),
	    					getText(R.string.msg_self_protect).toString());
	    		} else {
		    		addProtection(apps.get(info.position).pname);
		    		// The adapter is rebuilt so the row's lock label reflects the new state.
		    		refreshListView();
	    		}
	    		handled = true;
	            break;
	    	case CONTEXT_MENU_REMOVE_PROTECTION:
	    		removeProtection(apps.get(info.position).pname);
	    		refreshListView();
	    		handled = true;
	    		break;
    	}
        
        // Unhandled item ids fall through to the framework's default handling.
        if(handled) {
        	return handled;
        } else {
        	return super.onContextItemSelected(item);
        }
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.manage);
		// The order arguments 0 and 1 place protect above remove in the menu.
		menu.add(0, CONTEXT_MENU_ADD_PROTECTION, 0, R.string.protect);
		menu.add(0, CONTEXT_MENU_REMOVE_PROTECTION, 1, R.string.rm_protect);
	}

	public void onItemClick(AdapterView<?> l, View view, int position, long id) {
    	// A plain tap opens the same protect/remove menu as a long press.
    	if(view!=null)
    		view.showContextMenu();
    }
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ITEM_SETTING, 1, R.string.menu_app_protect_setting)
    		.setIcon(android.R.drawable.ic_menu_preferences);
    	menu.add(0, MENU_ITEM_HELP, 2, R.string.menu_app_protect_help).setIcon(android.R.drawable.ic_menu_help);
    	menu.add(1, MENU_ITEM_ABOUT, 2, R.string.menu_about).setIcon(R.drawable.logo);
		// The donate item is added only while the upgrade has not been registered and the
		// ProtectorPrefModel flag allows it; the same flag also hides the more-apps item.
		if (!pref.donated && !ProtectorPrefModel.forAmazon) {
			menu.add(1, MENU_ITEM_DONATE, 2, R.string.menu_donate)
					.setIcon(R.drawable.paypal);
		}
		if (!ProtectorPrefModel.forAmazon)
			menu.add(1, MENU_ITEM_MORE, 3, R.string.menu_more_apps).setIcon(
					android.R.drawable.ic_menu_more);
    	return true;
    }
    
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so only the default branch reports the item as unhandled.
		boolean handled = true;
		switch(item.getItemId()) {
		case MENU_ITEM_SETTING:
			Intent intent = new Intent();
    		intent.setClass(this, ProtectorPreferencesActivity.class);
    		startActivity(intent);
			break;
		case MENU_ITEM_ABOUT:
	    	showAbout();
	    	break;
		case MENU_ITEM_HELP:
	    	showHelp();
	    	break;
		case MENU_ITEM_DONATE:
			showDonateDialog();
			break;
		case MENU_ITEM_MORE:
			// Opens a store search through a VIEW intent; no resolving activity is checked for
			// first.
			Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=\"Sample Studio\""));
	    	startActivity(intent2);
	    	break;
	    	default: handled = false;
		}
		return handled;
	}
    
    private void showAbout() {
    	// The title is passed through Html.fromHtml by showDialog, so the b tags render as bold.
    	showDialog(" <b>" + getText(R.string.app_name) + "</b> ", ContentUtil.getAbout(this));
    }
    
    /**
     * Same as showDialog except for the dialog icon; LinkMovementMethod makes links in the content
     * clickable.
     */
    private void showAlertDialog(String title, CharSequence content) {
    	View view = View.inflate(this, R.layout.about, null);

    	TextView textView = (TextView)view.findViewById(R.id.message);
    	textView.setMovementMethod(LinkMovementMethod.getInstance());
    	textView.setText(content);

    	new AlertDialog.Builder(this).setIcon(R.drawable.icon_s).setTitle(Html.fromHtml(title)).setView(
    			view).show();
    }
    
    private void showDialog(String title, CharSequence content) {
    	View view = View.inflate(this, R.layout.about, null);

    	TextView textView = (TextView)view.findViewById(R.id.message);
    	textView.setMovementMethod(LinkMovementMethod.getInstance());
    	textView.setText(content);

    	new AlertDialog.Builder(this).setIcon(R.drawable.logo).setTitle(Html.fromHtml(title)).setView(
    			view).show();
    }
    
    private void showHelp() {
    	new AlertDialog.Builder(this).setIcon(R.drawable.icon_s).setTitle(Html.fromHtml(
				" <b>" + getText(R.string.menu_app_protect_help) + "</b> ")).setMessage(
						ContentUtil.getHelp(this)).show();
    }
    
    private void showDonateDialog() {
    	LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.donation_dialog, null);

		final EditText key = (EditText) textEntryView.findViewById(R.id.key);
		TextView productCode = (TextView)textEntryView.findViewById(R.id.productCode);
		// The product code shown here is the value a registration key is checked against in
		// RegUtil.check.
		productCode.setText(RegUtil.getProdCode(this));

		// START alert_dialog_donate_message
		TextView donate_message = (TextView) textEntryView.findViewById(R.id.donate_message);
		CharSequence donateGuide = getText(R.string.buy_prompt);
		donate_message.setText(donateGuide);

		// END alert_dialog_donate_message
		new AlertDialog.Builder(this)
				.setTitle(Html.fromHtml("<b>" + getText(R.string.dialog_title_upgrade) + "</b>"))
				.setView(textEntryView).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// OK hands the typed key to reg, which stores the upgrade only if
								// RegUtil accepts it.
								if (key.getText() != null)
									reg(AppProtector.this, key.getText().toString());
							}
						})
				.setNeutralButton(R.string.buy,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Buy starts an in-app Alipay payment when that flag is set,
								// otherwise opens the store page by a VIEW intent.
								if(ProtectorPrefModel.forAlipay) {
									pay();
								} else {
									Intent intent = new Intent(
											"android.intent.action.VIEW", Uri.parse("market://details?id=net.galletor.protector_d"));
									startActivity(intent);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel, null).show();

	}
    
    private void showPasswordDialog() {
    	LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_password, null);
        final EditText password = (EditText) textEntryView.findViewById(R.id.password);
        new AlertDialog.Builder(this).setTitle(R.string.login).setView(
        		textEntryView).setPositiveButton("OK", 
        				new DialogInterface.OnClickListener() {
           

				public void onClick(DialogInterface dialog, int whichButton) {
					if(password.getText()!=null) {
						String pass = password.getText().toString();
						// A plain string comparison with the stored password; success clears
						// NEED_LOGIN for the whole process, so later resumes skip the prompt.
						if(pass.equals(AppProtector.this.pref.password)) {
							ProtectorPreferences.NEED_LOGIN = false;
							dialog.dismiss();
						} else {
							dialog.dismiss();
							// A wrong password closes this dialog and opens a fresh one, so the
							// user stays blocked until a correct entry or a cancel.
							showPasswordDialog();
						}
					}

				}
                   
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {


			// Cancel leaves the activity, so the list cannot be used without the password.
			public void onClick(DialogInterface dialog, int whichButton) {

				/* User clicked cancel */
				finish();
			}
                   
        })
           .setOnCancelListener(new DialogInterface.OnCancelListener(){

			// Back or tapping outside counts as cancel and also finishes, closing that route
			// around the prompt.
			public void onCancel(DialogInterface dialog) {
				finish();
			}
        	   
           }).show();
    }
    
    private final void reg(Context context, String key) {
    	// Only a key accepted by RegUtil.check sets donated; either way the user gets a result
    	// dialog.
    	if (RegUtil.check(context, key)) {
			ProtectorPrefModel prefs = ProtectorPreferences.getPref(this);
			prefs.donated = true;
			ProtectorPreferences.savePref(this, prefs);
			showMsg(getText(R.string.dialog_title_success).toString(), getText(R.string.upgrade_success).toString());
		} else {
			showMsg(getText(R.string.dialog_title_failed).toString(), getText(R.string.upgrade_failed).toString());
		}
    }
    
    /**
     * Marks the upgrade as done with no key check, for callers that have already confirmed
     * payment.
     */
    public final static void reg(Activity context) {
		ProtectorPrefModel prefs = ProtectorPreferences.getPref(context);
		prefs.donated = true;
		ProtectorPreferences.savePref(context, prefs);
	}

    /**
     * Static so it can take any Activity; the title is wrapped in b tags and rendered as HTML.
     */
    private static void showMsg(Activity context, String title, String msg) {
		new AlertDialog.Builder(context)
				.setTitle(Html.fromHtml(" <b>" + title + "</b> ")).setMessage(
						msg).setPositiveButton("OK", null).show();
	}
    
    private void showMsg(String title, String msg) {
    	showMsg(this, title, msg);
	}
    
    private void showExpiredMsg() {
    	new AlertDialog.Builder(this)
    	.setTitle(Html.fromHtml(" <b>" + getText(R.string.expired).toString() + "</b> ")).setMessage(
    			getText(R.string.expired_msg)).setPositiveButton(R.string.buy, 
    					new DialogInterface.OnClickListener() {


							public void onClick(DialogInterface dialog, int which) {
								if(ProtectorPrefModel.forAlipay) {
									pay();
								} else {
									Intent intent = new Intent(
											"android.intent.action.VIEW", Uri.parse("market://details?id=net.galletor.protector3"));
									startActivity(intent);
								}
							}
       }).show();
    }
    
    private void showLaunchMsg() {
    	new AlertDialog.Builder(this)
    	.setTitle(Html.fromHtml(" <b>" + getText(R.string.title_launch).toString() + "</b> ")).setMessage(
    			ContentUtil.getRequiredReading(this)).setPositiveButton("OK", null).show();
    }
    
    private void pay() {
    	MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);

		// Nothing happens, not even a message, when the secure-pay component is not detected.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// 仅在安全支付控件存在时发起支付
		if (isMobile_spExist) {
			// 检测partner是否设置
			if (!BaseHelper.checkInfo()) {
				BaseHelper.showDialog(this, "提示",
						"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
						R.drawable.infoicon);
			} else {
				try {
					// 获取订单信息
					String orderInfo = getOrderInfo();

					// 签名
					String signType = BaseHelper.getSignType();
					// The order string is signed as built, so getOrderInfo must return it in its
					// final field order.
					String strsign = BaseHelper.sign(signType, orderInfo);
					// url编码
					strsign = URLEncoder.encode(strsign);

					// 最后的订单信息 = 订单 + sign和sign_type
					String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&"
							+ BaseHelper.getSignType();
					// start the pay.
					MobileSecurePayer msp = new MobileSecurePayer();
					// Any exception while signing or starting the payment is reported only as a
					// short toast.
					msp.pay(info, 1, AppProtector.this);
				} catch (Exception ex) {
					// 返回码，远程调用失败
					Toast.makeText(AppProtector.this, R.string.remote_call_failed, 
							Toast.LENGTH_SHORT).show();
				}
			}
		}
    }
    
	/**
	 * Builds the order info string for the Alipay payment. 生成订单信息
	 * 
	 * @return
	 */
	String getOrderInfo() {
		// Builds key="value" pairs joined by ampersands, in the order partner, seller,
		// out_trade_no, subject, body, total_fee, notify_url.
		String strOrderInfo = "";
		// 合作者身份ID
		strOrderInfo += "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		// 商户收款账号
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		// 商户网站唯一订单号
		strOrderInfo += "&";
		// A fresh trade number is requested on every call, so each payment attempt is a separate
		// order.
		strOrderInfo += "out_trade_no=" + "\"" + BaseHelper.getOutTradeNo() + "\"";
		// 商品名称
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + "隐形程序锁" + "\"";
		// 商品描述
		strOrderInfo += "&";
		// The body embeds this device's product code, tying the purchase to the code used when the
		// activation key is issued.
		strOrderInfo += "body="
				+ "\"Android稳形锁可用于保护您的私密程序，序列号："
				+ RegUtil.getProdCode(this)
				+ "，激活码将在两个工作日内提供在留言里。首次购买将自动升级，本机重装时可用激活码升级。）" + "\"";
		// 总金额
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + "4.99" + "\"";
		// 服务器异步通知页面
		strOrderInfo += "&";
		strOrderInfo += "notify_url="
				+ "\"http://notify.example/al_pay_result.jsp\"";
		return strOrderInfo;
	}
}
