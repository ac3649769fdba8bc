/*
 * Owns the process-wide DownloadManager as a static singleton, created lazily by
 * getDownloadManager, which also starts this service while its running flag is false. The service
 * does no work of its own, and its onDestroy saves the download list through
 * backupDownloadInfoList.
 */
package com.quabemex.huiwan.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * 持有唯一的下载管理器，服务销毁时保存下载列表
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;
	private static boolean running = false;

	public static DownloadManager getDownloadManager(Context appContext) {
		// running is only set in onCreate, so calls made before it runs may request startService
		// again; Android does not create a second instance of a service that is already running.
		if (!running) {
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		if (DOWNLOAD_MANAGER == null) {
			// The application context is used so the manager does not hold on to an Activity.
			DOWNLOAD_MANAGER = new DownloadManager(appContext.getApplicationContext());
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public void onDestroy() {
		running = false;
		if (DOWNLOAD_MANAGER != null) {
			try {
				DOWNLOAD_MANAGER.backupDownloadInfoList();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}
}
