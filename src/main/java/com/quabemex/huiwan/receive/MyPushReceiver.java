/*
 * Dispatches JPush broadcasts by action. Registration, custom-message and notification-received
 * events are only logged, while an opened notification sets isFromPUSH and starts MainActivity
 * with the extra frompush=push.
 */
package com.quabemex.huiwan.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.quabemex.huiwan.ui.MainActivity;

/**
 * 极光推送广播: 打开通知时进入 MainActivity 的排行页, 其余只记日志。
 */
public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyPushReceiver";
	/**
	 * Only set to true here and never cleared in this class; other screens can read it to tell
	 * that the launch came from a notification.
	 */
	public static boolean isFromPUSH = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			Log.i(TAG, "registration id: " + intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			Log.i(TAG, "custom message received");
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			Log.i(TAG, "notification received");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			isFromPUSH = true;
			Intent it = new Intent(context, MainActivity.class);
			it.putExtra("frompush", "push");
			// NEW_TASK is required because a receiver's context is not an Activity; CLEAR_TOP
			// reuses an existing MainActivity and closes the activities above it.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(it);
		} else {
			Log.i(TAG, "unhandled intent: " + action);
		}
	}
}
