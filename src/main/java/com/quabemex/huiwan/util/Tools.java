/*
 * Static helpers: this app's version code and name, registration for the six download broadcasts
 * DownloadManager sends, a check for installed packages, an APK install intent, and two
 * digit-pattern checks.
 */
package com.quabemex.huiwan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

public class Tools {

	public static int getCurrentVersionCode(Context context) {
		try {
			// Returns 0 when looking up the app's own package fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 注册下载状态广播
	public static void registerBraodcast(Context context, BroadcastReceiver receiver) {
		// The six actions match the suffixes used in DownloadManager.sendBroadcast; the receiver
		// only hears in-process local broadcasts and must be unregistered through
		// LocalBroadcastManager.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.huiwan.download.waiting");
		filter.addAction("com.huiwan.download.start");
		filter.addAction("com.huiwan.download.onloading");
		filter.addAction("com.huiwan.download.stop");
		filter.addAction("com.huiwan.download.failure");
		filter.addAction("com.huiwan.download.success");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	// 判断应用是否已安装
	public static boolean isExistApp(String packageName) {
		// Null or empty names return false without asking the package manager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			ContextUtil.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the install screen start from non-Activity contexts, as DownloadManager
		// and UpdataService do.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 是否全为数字
	public static boolean isNO(String str) {
		// The whole string must be digits and + needs at least one, so "123" is true while "" and
		// "12a" are false.
		return str != null && str.matches("[0-9]+");
	}

	// 是否为手机号
	public static boolean isMobileNO(String mobiles) {
		// Needs exactly 11 digits, with 1 first and 3 to 9 second: "13000000000" is true,
		// "12000000000" is false, and a "+86" prefix fails because the whole string must match.
		return mobiles != null && mobiles.matches("1[3-9][0-9]{9}");
	}
}
