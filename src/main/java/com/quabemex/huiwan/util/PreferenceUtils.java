/*
 * Persists the login session, first-run flags, user settings, banner path and colour values in one
 * private SharedPreferences file, and reads a PID value from the app's manifest meta-data. Each
 * accessor opens the same file, then either reads one key with a fixed default or writes one key
 * and commits synchronously. All of this happens inside a lock on the class, so calls from
 * different threads run one at a time. Methods that take a Context use the caller's Context; the
 * rest use ContextUtil.getInstance(), which must be usable before they are called. Separate setter
 * calls are not atomic together, because each commit stands alone.
 */
package com.quabemex.huiwan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class PreferenceUtils {

	/**
	 * Name of the single preferences file that every accessor below opens; changing it makes all
	 * previously stored values unreachable.
	 */
	public static final String SharedPreferencesName = "huiwan_presence";

	/**
	 * Keys within that file. Stored types differ: strings for id, atok, phone, time, banner and
	 * colours, and booleans for the first-in-app, push and delete flags. Reading a key with the
	 * other type makes SharedPreferences throw ClassCastException.
	 */
	public static final String ACCOUNT_USER_ID = "account_user_id";
	public static final String FIRST_IN_APP = "first_in_app";
	public static final String ACCOUNT_LOGIN_ATOK = "account_login_atok";
	public static final String LOGIN_PHONE_NUM = "login_phone_num";
	public static final String ACCOUNT_LOGIN_TIME = "account_login_time";
	public static final String SETTING_PUSH = "setting_push";
	public static final String SETTING_DELETE = "setting_delete";
	public static final String BANNER_PATH = "banner_path";
	public static final String COLOR_RGB = "color_rgb";
	public static final String COLOR_RGBR = "color_rgbr";
	public static final String COLOR_RGBG = "color_rgbg";
	public static final String COLOR_RGBB = "color_rgbb";

	// 获取用户账号ID
	public static String getUid(Context context) {
		// Returns "" when no id has been saved, so callers detect that nothing is stored by
		// testing for an empty string, not null.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(ACCOUNT_USER_ID, "");
		}
	}

	// 保存用户账号ID
	public static void setUid(Context context, String id) {
		// commit() writes before returning, so a getUid call made right after sees the new id; its
		// boolean success result is ignored.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(ACCOUNT_USER_ID, id);
			editor.commit();
		}
	}

	// 获取第一次进入app标识
	public static boolean getisfirst(Context context) {
		// Defaults to false, so a store where setisfirst was never called reads the same as an
		// explicit false.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getBoolean(FIRST_IN_APP, false);
		}
	}

	// 保存第一次进入app标识
	public static void setisfirst(Context context, boolean isFirst) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putBoolean(FIRST_IN_APP, isFirst);
			editor.commit();
		}
	}

	// 获取用户账号atok
	public static String getAtok(Context context) {
		// Returns "" when unset. setAtokTime and getAtokTime keep a separate value under a key
		// taken from Constact, not under ACCOUNT_LOGIN_ATOK.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(ACCOUNT_LOGIN_ATOK, "");
		}
	}

	// 保存用户账号atok
	public static void setAtok(Context context, String atok) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(ACCOUNT_LOGIN_ATOK, atok);
			editor.commit();
		}
	}

	// 保存用户登录的手机号
	public static void setLoginPhonenum(Context context, String phonenum) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(LOGIN_PHONE_NUM, phonenum);
			editor.commit();
		}
	}

	// 获取用户登录的手机号
	public static String getLoginPhonenum(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(LOGIN_PHONE_NUM, "");
		}
	}

	// 保存用户登录时间标识
	public static void setRegtime(Context context, String regtime) {
		// Stored under ACCOUNT_LOGIN_TIME as an opaque string; nothing here parses it, so its
		// format is whatever the caller passes.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(ACCOUNT_LOGIN_TIME, regtime);
			editor.commit();
		}
	}

	// 获取用户登录时间标识
	public static String getRegtime(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(ACCOUNT_LOGIN_TIME, "");
		}
	}

	// 获取对应的渠道号
	public static String getPID() {
		// Reads the manifest meta-data entry "PID" through PackageManager with GET_META_DATA and
		// returns its toString(). Android parses numeric meta-data into an Integer, so a value of
		// 1001 comes back as "1001". It takes no Context and holds no lock because it touches no
		// preferences.
		try {
			ApplicationInfo info = ContextUtil
					.getInstance()
					.getPackageManager()
					.getApplicationInfo(ContextUtil.getInstance().getPackageName(), PackageManager.GET_META_DATA);
			String pid = info.metaData.get("PID").toString();

			if (pid != null)
				return pid;
			else
				return null;

		} catch (NameNotFoundException e) {
			e.printStackTrace();

		}

		return null;
	}

	// 设置用户推送设置请求
	public static void setPush(Context context, Boolean push) {
		// The Boolean argument is unboxed for putBoolean, so passing null throws
		// NullPointerException.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putBoolean(SETTING_PUSH, push);
			editor.commit();
		}
	}

	// 获取用户推送设置
	public static Boolean getPush(Context context) {
		// Defaults to true, so push reads as on until setPush(false) has been committed.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getBoolean(SETTING_PUSH, true);
		}
	}

	// 设置用户删除设置
	public static void setDelete(Context context, Boolean delete) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putBoolean(SETTING_DELETE, delete);
			editor.commit();
		}
	}

	/**
	 * Also defaults to true when unset, as getPush does, unlike getisfirst, which defaults to
	 * false.
	 */
	public static Boolean getDelete(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getBoolean(SETTING_DELETE, true);
		}
	}

	public static void saveBannerPath(Context context, String path) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(BANNER_PATH, path);
			editor.commit();
		}
	}

	/**
	 * Returns the path last committed by saveBannerPath, or "" if none.
	 */
	public static String getBannerPath(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = context.getSharedPreferences(
					SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(BANNER_PATH, "");
		}
	}

	// 按key记录布尔标记
	public static void setBannerImageDownload(String packageName,
			boolean installed) {
		// The caller's name is used directly as the key, in the same file as the fixed keys above,
		// so a name equal to one of them, such as account_user_id, would overwrite that entry.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putBoolean(packageName, installed);
			editor.commit();
		}
	}

	/**
	 * Returns false for a name never stored. If setInstallPkgInfo has put a String under the same
	 * name, getBoolean throws ClassCastException instead.
	 */
	public static boolean getBannerImageDownload(String packageName) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getBoolean(packageName, false);
		}
	}

	// 保存安装包名对应的数据
	public static void setInstallPkgInfo(String pkgName, String value) {
		// Like setBannerImageDownload, this keys by the raw package name in the shared file, but
		// the value stored here is a String.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(pkgName, value);
			editor.commit();
		}
	}

	// 获取安装包名对应的数据
	public static String getInstallPkgInfo(String pkgName) {
		// Returns "" when the package name has no stored entry.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(pkgName, "");
		}
	}

	/**
	 * Each colour channel is stored as its own string key, with no check that it is numeric or in
	 * any range; anything that needs a number must parse it.
	 */
	public static void setRGBIMgR(String rgb) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(COLOR_RGBR, rgb);
			editor.commit();
		}
	}

	public static void setRGBIMgG(String rgb) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(COLOR_RGBG, rgb);
			editor.commit();
		}
	}

	public static void setRGBIMgB(String rgb) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(COLOR_RGBB, rgb);
			editor.commit();
		}
	}

	/**
	 * Returns "" when the channel was never set, and Integer.parseInt on that value would throw
	 * NumberFormatException.
	 */
	public static String getRGBIMgR() {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(COLOR_RGBR, "");
		}
	}

	public static String getRGBIMgG() {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(COLOR_RGBG, "");
		}
	}

	public static String getRGBIMgB() {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(COLOR_RGBB, "");
		}
	}

	/**
	 * Writes the combined COLOR_RGB key, which is separate from the three channel keys; setting
	 * one does not update the others.
	 */
	public static void setRGBIMg(String rgb) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(COLOR_RGB, rgb);
			editor.commit();
		}
	}

	/**
	 * The key comes from Constact.ATOKTIME rather than this class, so it must not equal any key
	 * used here, or the two values would overwrite each other.
	 */
	public static void setAtokTime(String time) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(Constact.ATOKTIME, time);
			editor.commit();
		}
	}

	public static String getAtokTime() {
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(Constact.ATOKTIME, "");
		}
	}

	// 保存第一次登录标志
	public static void setfirstLogin(String flag) {
		// Stores the flag as a string under Constact.FIRSTLOGIN.
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			Editor editor = store.edit();
			editor.putString(Constact.FIRSTLOGIN, flag);
			editor.commit();
		}
	}

	// 获取第一次登录标志
	public static String getfirstLogin() {
		// Defaults to the string "2" rather than "", so an unset flag reads as "2".
		synchronized (PreferenceUtils.class) {
			SharedPreferences store = ContextUtil.getInstance()
					.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
			return store.getString(Constact.FIRSTLOGIN, "2");
		}
	}

}
