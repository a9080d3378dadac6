/*
 * Derives a numeric product code from a SHA-1 digest of the device's line number, and checks a
 * registration key by recomputing it from that code. Both public methods read the number through
 * TelephonyManager, so on one device they work from the same code.
 */
package net.galletor.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public final class RegUtil {
	/**
	 * 检测注册码是否正确
	 * @param context Activity
	 * @param key 注册码
	 */
	public static boolean check(Context context, String key){
		String prodCode = getProdCode(getLocalPhone(context));
		return check(prodCode, key);
	}

	private static boolean check(String prodCode, String key) {
		boolean isOk = false;
		// The result stays false if either input is null, or if genKey throws an exception, such
		// as for a code that does not parse as a long.
		if(prodCode != null && key != null){
			try {
				String bb = genKey(prodCode);
				if(bb.equals(key)){
					isOk = true;
				}
			} catch (Exception e) {
			}
		}
		return isOk;
	}

	/** 获取本机号码 */
	private static String getLocalPhone(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}

	/**
	 * 生成注册码
	 * @param productCode 产品号
	 */
	private static String genKey(String productCode) {
		long l = Long.parseLong(productCode);

		// Splits the code at its last four digits: for 20003, a=2 and b=3, so c=5 and the key is
		// 30.
		long a = l/10000;
		long b = l - a*10000;
		long c = a + b;
		long d = a * b * c;

		return Long.toString(d);
	}

	/** 获取产品码 */
	public static String getProdCode(Context context){
		return getProdCode(getLocalPhone(context));
	}
	private static String getProdCode(String localPhone){
		// If getLine1Number returns null, concatenation still produces the text "null ap", which
		// is then hashed.
		localPhone += " ap";
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance( "SHA-1" );
			byte[] aByte = md.digest( localPhone.getBytes() );
			int s1 = 0, s2 = 0;
			int len = aByte.length / 2;
			for(int ii=0;ii<len;ii++){
				if (aByte[ii] < 0) {
					// A negative byte adds ten times its magnitude, so bytes 5 and -3 sum to 35.
					s1 -= aByte[ii] * 10;
				}else {
					s1 += aByte[ii];
				}
			}
			for(int ii=len;ii<aByte.length;ii++){
				if (aByte[ii] < 0) {
					s2 -= aByte[ii] * 10;
				}else {
					s2 += aByte[ii];
				}
			}
			result = (Integer.toString(s1) + Integer.toString(s2)).replaceAll("-", "");
		} catch (Exception e) {
		}
		return result;
	}
}
