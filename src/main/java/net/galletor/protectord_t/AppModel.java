/*
 * Bundles a name, icon, version, pname, date and size, and orders instances by name.
 */
package net.galletor.protectord_t;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class AppModel implements Comparable<AppModel>{
	public String name;
	public Drawable icon;
	public String version;
	public String pname;
	public Date updateDate;
	
	public int size;

	@Override
	public int compareTo(AppModel another) {
		// Upper-casing both names ignores case, so "apple" precedes "Banana"; a null name throws.
		return this.name.toUpperCase().compareTo(another.name.toUpperCase());
	}
	

}
