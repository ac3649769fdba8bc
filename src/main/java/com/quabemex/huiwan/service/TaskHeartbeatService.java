/*
 * Declares a service that cannot be bound and defines no other behaviour.
 */
package com.quabemex.huiwan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TaskHeartbeatService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
