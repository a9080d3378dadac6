/*
 * Report-style screen that doubles as the unlock prompt. Its title shows the icon and name of the
 * app named in the packageName extra, and its description field is watched for the stored
 * protection password. A match returns RESULT_OK with action "1" to the caller and closes the
 * screen. The send button closes without setting a result, so the caller gets the default
 * cancelled result.
 */
package net.galletor.protectord_t;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ReportActivity extends Activity {
	private ImageView icon;
	private EditText password;
	private ProtectorPrefModel prefModel;
	
	private View.OnClickListener mSendListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window win = getWindow();
		// A custom title must be requested before setContentView, and its layout can be set only
		// after that call.
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.report_title_icons);
		
		String packageName = getIntent().getStringExtra("packageName");
		AppModel m = FakeErrorActivity.getAppInfo(this, packageName);
		// With no app info for the package, falls back to this app's own icon and the name Unknown
		// so the title is still filled.
		if (m == null) {
			m = new AppModel();
			m.icon = getResources().getDrawable(R.drawable.icon);
			m.name = "Unknown";
		}
		icon = (ImageView) win.getDecorView().findViewById(R.id.left_icon);
		icon.setImageDrawable(m.icon);
		TextView secondaryTitle = (TextView) win.getDecorView().findViewById(R.id.secondary_title);
		secondaryTitle.setText(m.name);
		
		prefModel = ProtectorPreferences.getPref(this);
		password = (EditText) findViewById(R.id.password);
		password.setHint(R.string.description);
		// Typing the protection password into the description field unlocks the app
		password.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {
				Log.v("ap", "text changed");
				String pass = s.toString();
				// The whole text is compared after every edit, so the screen closes as soon as the
				// typed text equals the password, with no button press.
				if (pass.equals(prefModel.password)) {
					setResult(Activity.RESULT_OK, new Intent().setAction("1"));
					finish();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Button sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(mSendListener);
	}

	private void goHome() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
}
