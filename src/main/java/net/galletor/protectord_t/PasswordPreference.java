/*
 * Asks for a password twice and stores it only when both entries match. On a mismatch it shows a
 * toast and reopens the dialog, titled with the mismatch message.
 */
package net.galletor.protectord_t;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class PasswordPreference extends DialogPreference {
	private View contentView;

	public PasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Both fields come from the view saved in onCreateDialogView, so that must have run first;
		// a negative close leaves the stored value untouched.
		EditText cfm  = (EditText) contentView.findViewById(R.id.cofirm);
		EditText pwd = (EditText) contentView.findViewById(R.id.password);
		if (positiveResult) {
			String temp = pwd.getText().toString();
			String confirm = cfm.getText().toString();
			if (temp!=null && temp.equals(confirm)) {
				setText(temp);
			} else {
				Toast.makeText(contentView.getContext(), R.string.password_not_match, Toast.LENGTH_LONG).show();
				showDialog(null);
				this.getDialog().setTitle(R.string.password_not_match);
			}
		}
	}

	@Override
	protected View onCreateDialogView() {
		contentView = super.onCreateDialogView();
		return contentView;
	}

	/**
	 * Persists the text and notifies dependent preferences only if the change alters whether they
	 * should be disabled.
	 */
	public void setText(String text) {
		final boolean wasBlocking = shouldDisableDependents();
		persistString(text);
		final boolean isBlocking = shouldDisableDependents();
		if (isBlocking != wasBlocking) {
			notifyDependencyChange(isBlocking);
		}
	}
}
