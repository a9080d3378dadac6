/*
 * Loads HTML text from raw resources for the help, about, required-reading, what's-new and donate
 * screens, and shows simple message dialogs. Help and about files are chosen by the lang string
 * resource. Each loader reads its stream with IOUtils.toString and converts it with Html.fromHtml.
 * If either step throws, the loader returns a fixed error text instead.
 */
package net.galletor.protectord_t;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

import java.io.InputStream;

import net.galletor.util.IOUtils;

public class ContentUtil {

	/**
	 * The code comes from the R.string.lang resource, so it follows the resource configuration of
	 * the given context.
	 */
	public static String getLang(Context context) {
		return context.getText(R.string.lang).toString();
	}
	
	public static CharSequence getHelp(Context context) {
		InputStream is=null;
		// Codes without a dedicated file, including an empty or unexpected value, fall through to
		// the default help resource.
		if ("cn".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.help_cn);
		} else if ("tw".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.help_tw);
		} else if ("de".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.help_de);
		} else if ("es".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.help_es);
		} else if ("fr".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.help_fr);
		} else if ("it".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.help_it);
		} else if ("ja".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.help_ja);
		} else if ("ko".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.help_ko);
		} else {
			is = context.getResources().openRawResource(R.raw.help);
		}
		// Exceptions from reading or parsing are swallowed, so callers get this displayable text
		// instead of an error.
		CharSequence s = "Error occured to get help content!";
		try {
			s = Html.fromHtml(IOUtils.toString(is));
		} catch (Exception e) {}
		return s;
	}
	
	public static CharSequence getAbout(Context context) {
		InputStream is=null;
		// The static forAmazon flag is checked before the language, so when it is set the cn and
		// tw about files are never chosen.
		if (ProtectorPrefModel.forAmazon) {
			is = context.getResources().openRawResource(R.raw.about_amazon);
		} else if ("cn".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.about_cn);
		} else if ("tw".equals(getLang(context))) {
			is = context.getResources().openRawResource(R.raw.about_tw);
		} else {
			is = context.getResources().openRawResource(R.raw.about);
		}
		
		CharSequence s = "Error occured to get help content!";
		try {
			String h = IOUtils.toString(is);
			s = Html.fromHtml(h);
		} catch (Exception e) {}
		return s;
	}
	
	public static CharSequence getRequiredReading(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.required_reading);
		CharSequence s = "Error occured to get help content!";
		try {
			String h = IOUtils.toString(is);
			s = Html.fromHtml(h);
		} catch (Exception e) {}
		return s;
	}
	
	public static CharSequence getWhatsNew(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.whatsnew);
		CharSequence s = "Error occured to get help content!";
		try {
			String h = IOUtils.toString(is);
			s = Html.fromHtml(h);
		} catch (Exception e) {}
		return s;
	}
	
	
	public static CharSequence getDonateGuide(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.donate_guide);
		CharSequence s = "Error occured to get donate guide content!";
		try {
			s = Html.fromHtml(IOUtils.toString(is));
		} catch (Exception e) {}
		return s;
	}
	
	
	/**
	 * The subject is wrapped in bold HTML without escaping, so any markup characters in it are
	 * interpreted. The OK button has no listener and only closes the dialog.
	 */
	public static void showMsg(Context context, String subject, String msg) {
		 new AlertDialog.Builder(context)
		.setTitle(Html.fromHtml(" <b>" + subject + "</b> "))
		.setMessage(msg)
		.setPositiveButton("OK", null)
		.show();
	}
}
