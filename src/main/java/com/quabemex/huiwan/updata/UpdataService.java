/*
 * Supplies AbstractDownloadService with a notification icon and flag, the activity to open, and
 * the static values map as the files to fetch. Once downloads end it requests installation of each
 * file whose URL is not in failedFiles, then stops itself. Callers must fill values (URL key,
 * local path value) before the service starts.
 */
package com.quabemex.huiwan.updata;

import android.app.Notification;

import com.quabemex.huiwan.R;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.util.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端自身升级：下载values中的文件（url -> 本地路径）后安装
 */
public class UpdataService extends AbstractDownloadService {

	/**
	 * Static and shared: keys are download URLs, values are local file paths; entries are not
	 * removed after installation.
	 */
	public static HashMap<String, String> values = new HashMap<String, String>();

	@Override
	protected Class<?> getIntentForLatestInfo() {
		return MainActivity.class;
	}

	@Override
	protected int getNotificationIcon() {
		return R.drawable.icon_large;
	}

	@Override
	protected int getNotificationFlag() {
		return Notification.FLAG_AUTO_CANCEL;
	}

	@Override
	protected HashMap<String, String> getTargetFiles() {
		return values;
	}

	@Override
	protected void onFinishDownload(int numSuccessed, HashMap<String, String> failedFiles) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (!failedFiles.containsKey(entry.getKey())) {
				// Each successful file gets its own install request, so two successful entries
				// open two install screens.
				Tools.installApk(this, new File(entry.getValue()));
			}
		}
		stopSelf();
	}
}
