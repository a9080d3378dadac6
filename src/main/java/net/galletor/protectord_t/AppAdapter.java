/*
 * Rows bind their text as SimpleAdapter does, but each row's image is drawn from the AppModel list
 * given to setApps, picked by the row's integer value.
 */
package net.galletor.protectord_t;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The list rows of AppProtector. A row's "icon" value is its index in the apps, so its ImageView
 * shows that app's icon.
 */
public class AppAdapter extends SimpleAdapter {
	private ArrayList<AppModel> apps;

	public AppAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setApps(ArrayList<AppModel> apps) {
		this.apps = apps;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// setApps must run before rows are drawn, and value must be a valid index into apps, or
		// this line throws.
		v.setImageDrawable(apps.get(Integer.parseInt(value)).icon);
	}
}
