// Stand-in for the JPush SDK (cn.jpush.android.api), which cannot be had: it keeps a registration id and the
// on/off state in its own SharedPreferences; a push is the broadcast that MyPushReceiver is registered for.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

	private static final String PREFS = "jpush_standin";
	private static final String KEY_ID = "registration_id";
	private static final String KEY_STOPPED = "stopped";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = prefs(context);
		String id = sp.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}

	// session statistics of the real service: nothing to keep here
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Only stores a flag; the real SDK stops its push service until resumePush.
	 */
	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}
}
