/*
 * Downloads a batch of remote files to local paths in a background AsyncTask and reports progress
 * through one notification id. onCreate starts the task, guarded by the static isRunning flag,
 * which onDestroy clears after cancelling the task. The task asks the subclass for the URL-to-path
 * map, streams each file using the subclass's timeouts, and shows either a custom RemoteViews or a
 * text notification. At the end it passes the success count and the failed entries to
 * onFinishDownload. Subclasses supply the icon, flags, target activity and file list.
 */
package com.quabemex.huiwan.updata;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDownloadService extends Service {

	/**
	 * 4 * 8 KB
	 */
	public static final int BYTES_BUFFER_SIZE = 4 * 8 * 1024;

	/**
	 * Every notification uses this id, so each progress, failure or completion notice replaces the
	 * previous one instead of stacking.
	 */
	public static final int SERVICE_ID = 1052932;

	/** 通知管理器 */
	private NotificationManager notificationManager;

	// 标题
	String title = "";

	/**
	 * Static, so it is shared by all instances and can be read through isRunning() without
	 * binding.
	 */
	protected static boolean isRunning = false;

	private final IBinder binder = new FileDownloadBinder();

	public static boolean isRunning() {
		return isRunning;
	}

	private AsyncDownloadTask task = null;

	@Override
	public void onCreate() {
		// A task is started only when the flag is clear; otherwise neither the task nor the
		// notification manager is set up for this instance.
		if (!isRunning) {
			isRunning = true;

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			task = new AsyncDownloadTask();
			task.execute();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed; the
		// download itself starts in onCreate, not here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (task != null && !task.isCancelled()) {
			// Passing true interrupts the worker thread; the read loop also polls isCancelled
			// between reads and after each write.
			task.cancel(true);
		}
		isRunning = false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public class FileDownloadBinder extends Binder {
		/**
		 * Package-private, so only callers in this package can reach the service object through
		 * the binder.
		 */
		AbstractDownloadService getService() {
			return AbstractDownloadService.this;
		}
	}

	private class AsyncDownloadTask extends AsyncTask<Void, String, Void> {

		/** 下载目标文件 */
		private HashMap<String, String> targetFiles = null;

		/** 下载失败的文件 */
		private HashMap<String, String> failedFiles = null;

		/** 下载目标文件的个数 */
		private int numTotalFiles;

		/**
		 * Counts completed files; successCount + 1 is the one-based number of the file in progress
		 * shown to the user.
		 */
		private int successCount;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			successCount = 0;

			targetFiles = AbstractDownloadService.this.getTargetFiles();
			// getTargetFiles must return a non-null map, because size() is called on it
			// immediately.
			numTotalFiles = targetFiles.size();
			failedFiles = new HashMap<String, String>();
		}

		/**
		 * Opens a separate connection only to read the Content-Length header; returns -1 when the
		 * server sends none or when anything throws.
		 */
		public int getFileSizeAtURL(URL url) {
			int filesize = -1;
			try {
				HttpURLConnection http = (HttpURLConnection) url
						.openConnection();
				filesize = http.getContentLength();
				http.disconnect();
			} catch (Exception exception) {
			}
			return filesize;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			for (Map.Entry<String, String> entry : targetFiles.entrySet()) {
				String remoteFilepath = entry.getKey();
				String localFilepath = entry.getValue();

				// Takes the part after the last slash, e.g. "a/b/game.apk" gives "game.apk";
				// because title is a service field, onCancelled and onPostExecute show the last
				// file attempted.
				title = localFilepath.substring(localFilepath
						.lastIndexOf("/") + 1);

				try {
					if (isCancelled())
						break;

					URL url = new URL(remoteFilepath);
					int filesize = getFileSizeAtURL(url);
					int loopCount = 0;
					// Only a reported size of exactly 0 marks the file as failed without
					// downloading; -1 still proceeds, and the progress text then shows "-1 B" as
					// the total.
					if (filesize != 0) {

						URLConnection connection = url.openConnection();
						connection.setConnectTimeout(getConnectTimeout());
						connection.setReadTimeout(getReadTimeout());

						BufferedInputStream bis = new BufferedInputStream(connection
								.getInputStream());
						FileOutputStream fos = new FileOutputStream(new File(localFilepath));

						int totalBytesRead = 0;
						byte[] bytes = new byte[BYTES_BUFFER_SIZE];
						int bytesRead;
						while (!isCancelled()) {
							bytesRead = bis.read(bytes);
							if (bytesRead == -1)
								break;
							totalBytesRead += bytesRead;
							fos.write(bytes, 0, bytesRead);

							if (isCancelled())
								break;

							// refresh the progress every 20 reads
							if (loopCount++ % 20 == 0) {

								String progress;
								String kbytes;

								RemoteViews progressView = getProgressView(
										successCount + 1, numTotalFiles,
										totalBytesRead, filesize);
								// When the subclass returns a RemoteViews it is posted directly;
								// the default null switches to text sent through publishProgress,
								// which runs showNotification on the UI thread.
								if (progressView == null) {

									progress = String.format(title + "下载进度 (%d / %d)",
											successCount + 1, numTotalFiles);
									kbytes = String.format("%s / %s",
											getStringByteSize(totalBytesRead),
											getStringByteSize(filesize));
									if (!isCancelled())
										publishProgress("正在下载...", progress, kbytes);

								} else {
									if (!isCancelled()) {
										showNotification(progressView, "正在下载...");
									}
								}
							}
						}

						fos.close();
						bis.close();

						// A cancelled download keeps the partly written file and is not counted as
						// a success.
						if (isCancelled())
							break;

						successCount++;
					} else {
						failedFiles.put(remoteFilepath, localFilepath);
					}

				} catch (Exception e) {
					// Any exception, including a connect or read timeout, records the entry as
					// failed, shows a failure notice, and continues with the next file.
					Log.e("qi", "e======" + e.toString());
					showNotification("下载失败", title + "下载进度", "失败: " + title + ".apk");
					failedFiles.put(remoteFilepath, localFilepath);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			showNotification(values[0], values[1], values[2]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			showNotification("取消下载", title + "下载进度", "已取消");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			String tickerText = "已完成";
			// Example: 5 targets with 3 successes puts 2 into the ticker text; files skipped by
			// the zero-size check and files that threw both count toward that number.
			if (successCount != numTotalFiles) {
				tickerText = String.format("完成下载 (%d 下载失败)", numTotalFiles
						- successCount);
			}
			showNotification("下载完成", title + "下载进度", tickerText);

			// This runs only for a task that was not cancelled; a cancelled task gets onCancelled
			// instead, so onFinishDownload is skipped.
			onFinishDownload(successCount, failedFiles);
		}
	}

	protected RemoteViews getProgressView(int currentNumFile,
			int totalNumFiles, int currentReceivedBytes, int totalNumBytes) {
		// The default null selects the text-only progress notification.
		return null;
	}

	protected void showNotification(String ticker, String title, String content) {

		int icon = getNotificationIcon();
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, ticker, when);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getIntentForLatestInfo()), PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(getApplicationContext(), title,
				content, contentIntent);
		// The subclass value replaces the whole flags field of the notification.
		notification.flags = getNotificationFlag();

		notificationManager.notify(SERVICE_ID, notification);
	}

	protected void showNotification(RemoteViews remoteView, String ticker) {

		int icon = getNotificationIcon();
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, ticker, when);
		notification.contentView = remoteView;
		notification.contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getIntentForLatestInfo()),
				PendingIntent.FLAG_IMMUTABLE);
		notification.flags = getNotificationFlag();

		notificationManager.notify(SERVICE_ID, notification);
	}

	protected abstract Class<?> getIntentForLatestInfo();

	protected int getConnectTimeout() {
		return 3000;
	}

	protected int getReadTimeout() {
		return 40000;
	}

	protected String getStringByteSize(int size) {
		// The thresholds are strict: 1024 gives "1024 B", 1536 gives "1.5 KB", and 2097152 gives
		// "2.0 MB".
		if (size > 1024 * 1024) {
			return String.format("%.1f MB", (float) size / (1024.0f * 1024));
		} else if (size > 1024) {
			return String.format("%.1f KB", (float) size / 1024.0f);
		} else {
			return String.format("%d B", size);
		}
	}

	protected abstract int getNotificationIcon();

	protected abstract int getNotificationFlag();

	protected abstract HashMap<String, String> getTargetFiles();

	protected abstract void onFinishDownload(int numSuccessed,
			HashMap<String, String> failedFiles);
}
