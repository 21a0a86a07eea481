/*
 * Reads app and device facts from the system: the package versionCode, a device label, the OS
 * release string and the SIM line number.
 */
package com.welverex.safecab.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AppDetails {

	Context context;

	public AppDetails(Context context) {

		this.context = context;

	}

	public String getAppVersion() {

		PackageInfo pInfo = null;

		try {

			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		// versionCode is an int, so a code of 12 comes back as "12"; versionName is not read.
		String version = "" + pInfo.versionCode;

		return version;

	}

	public String getDeviceName() {

		// MANUFACTURER and PRODUCT are joined with no space and only MODEL is separated, so
		// "acme", "x1" and "X1 Pro" give "acmex1 X1 Pro".
		String deviceMAnufacturerName = new StringBuilder()
				.append(android.os.Build.MANUFACTURER).append(Build.PRODUCT)
				.append(" ").append(android.os.Build.MODEL).toString();

		return deviceMAnufacturerName;

	}

	public String getDeviceOs() {

		String deviceVersionName = Build.VERSION.RELEASE;

		return deviceVersionName;
	}

	private String getMyPhoneNumber() {

		TelephonyManager mTelephonyMgr;

		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return mTelephonyMgr.getLine1Number();

	}

	/**
	 * The number is returned as the telephony service reports it, with no trimming to ten digits;
	 * a null result becomes the text "null" through string concatenation.
	 */
	public String getMy10DigitPhoneNumber() {

		String s = getMyPhoneNumber();

		Log.i("my number ", "" + s);

		return "" + s;

	}

}
