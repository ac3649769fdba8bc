/*
 * Keeps the download queue both in memory and in the xUtils database, and turns xUtils HTTP
 * download callbacks into local broadcasts. The constructor loads every saved Appinfo, turns
 * unfinished states into CANCELLED and indexes the records by URL. addNewDownload and
 * resumeDownload start an HttpUtils download wrapped in ManagerCallBack, which saves the record
 * and broadcasts "com.huiwan.download." plus an action on each event before passing it to an
 * optional page callback. stopDownload cancels a download; backupDownloadInfoList copies live
 * handler states and saves the whole list, which DownloadService does on destroy. downloadInfoList
 * and urlMAP hold the same objects and must change together.
 */
package com.quabemex.huiwan.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.bean.PackagenameId;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：下载列表保存在数据库中，状态变化通过本地广播通知各页面
 */
public class DownloadManager {

	private List<Appinfo> downloadInfoList;
	/**
	 * Index by download URL over the same objects as downloadInfoList; the duplicate check in
	 * addNewDownload relies on it.
	 */
	public Map<String, Appinfo> urlMAP = new HashMap<String, Appinfo>();

	private Context mContext;
	private DbUtils db;
	private HttpUtils http = new HttpUtils();

	public DownloadManager(Context appContext) {
		mContext = appContext;
		db = DbUtils.create(mContext);
		try {
			// A failed read is only logged, leaving the list null so the check below starts with
			// an empty list.
			downloadInfoList = db.findAll(Selector.from(Appinfo.class));
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<Appinfo>();
		}
		for (Appinfo info : downloadInfoList) {
			// 重启后没有正在进行的下载
			HttpHandler.State state = info.getState();
			if (state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
					|| state == HttpHandler.State.LOADING) {
				info.setState(HttpHandler.State.CANCELLED);
			}
			// A later record with the same URL replaces the earlier one in the map while both stay
			// in the list.
			urlMAP.put(info.getAppUrl(), info);
		}
	}

	public List<Appinfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	public boolean addNewDownload(Appinfo appinfo) throws DbException {
		// A duplicate URL returns false with nothing started, saved or broadcast.
		if (urlMAP.containsKey(appinfo.getAppUrl())) {
			return false;
		}
		// For package name p the path is Constact.DOWNFILEPATH + p + ".apk"; the true argument
		// asks xUtils to resume from any partial file already at that path.
		appinfo.setFileSavePath(Constact.DOWNFILEPATH + appinfo.getAppPackageName() + ".apk");
		HttpHandler<File> handler = http.download(appinfo.getAppUrl(), appinfo.getFileSavePath(), true,
				new ManagerCallBack(appinfo, null));
		appinfo.setHandler(handler);
		// The initial state is read from the handler right after creation, before any callback has
		// run.
		appinfo.setState(handler.getState());
		downloadInfoList.add(appinfo);
		urlMAP.put(appinfo.getAppUrl(), appinfo);
		// If either save throws, the exception reaches the caller while the download is already
		// running and listed in both collections.
		db.saveOrUpdate(appinfo);
		savePackagename(appinfo);
		// The "waiting" broadcast is sent here rather than by the callback, so receivers learn of
		// the new entry before onStart.
		sendBroadcast("waiting", appinfo);
		return true;
	}

	/**
	 * Scans all rows and compares with TextUtils.equals, where two nulls count as equal; the first
	 * appid saved for a package name is kept.
	 */
	private void savePackagename(Appinfo appinfo) throws DbException {
		List<PackagenameId> rows = db.findAll(Selector.from(PackagenameId.class));
		for (PackagenameId row : rows) {
			if (TextUtils.equals(row.getPackagename(), appinfo.getAppPackageName())) {
				return;
			}
		}
		PackagenameId row = new PackagenameId();
		row.setPackagename(appinfo.getAppPackageName());
		row.setAppid(appinfo.getAppId());
		db.saveOrUpdate(row);
	}

	/**
	 * Reuses the stored URL and path and leaves the list and map untouched, so the record must
	 * already be managed here; the page callback gets each event after the record is saved and
	 * broadcast.
	 */
	public void resumeDownload(Appinfo appinfo, RequestCallBack<File> callback) throws DbException {
		HttpHandler<File> handler = http.download(appinfo.getAppUrl(), appinfo.getFileSavePath(), true,
				new ManagerCallBack(appinfo, callback));
		appinfo.setHandler(handler);
		appinfo.setState(handler.getState());
		db.saveOrUpdate(appinfo);
	}

	public void stopDownload(Appinfo appinfo) throws DbException {
		HttpHandler<File> handler = appinfo.getHandler();
		// With a live handler, the new state arrives later through onCancelled; with none, the
		// state is set directly so the record still reads as stopped.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			appinfo.setState(HttpHandler.State.CANCELLED);
		}
		db.saveOrUpdate(appinfo);
	}

	/**
	 * Refreshes each state from its live handler, then saves the whole list in one call.
	 */
	public void backupDownloadInfoList() throws DbException {
		for (Appinfo info : downloadInfoList) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				info.setState(handler.getState());
			}
		}
		db.saveOrUpdateAll(downloadInfoList);
	}

	private void sendBroadcast(String action, Appinfo appinfo) {
		// Action suffixes match the six actions registered in Tools.registerBraodcast; the
		// "appdownloadurl" extra lets receivers find the record in urlMAP.
		Intent intent = new Intent("com.huiwan.download." + action);
		intent.putExtra("appdownloadurl", appinfo.getAppUrl());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Wraps an optional page callback. The user tag is stored on that callback when one exists, so
	 * a tag set by a page survives when resumeDownload swaps in a new page callback.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private Appinfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(Appinfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			if (baseCallBack == null) {
				return super.getUserTag();
			}
			return baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack == null) {
				super.setUserTag(userTag);
			} else {
				baseCallBack.setUserTag(userTag);
			}
		}

		/**
		 * A DbException while saving is only logged, so the broadcast still goes out.
		 */
		private void update(String action) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			sendBroadcast(action, downloadInfo);
		}

		@Override
		public void onStart() {
			update("start");
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Both values are bytes; for example total 10485760 and current 5242880 means half of
			// a 10 MB file.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			update("onloading");
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// Updating first means receivers see SUCCESS before the install screen opens.
			update("success");
			// 下载页的条目(userTag)自己会请求安装，其余情况由这里请求安装
			if (getUserTag() == null) {
				Tools.installApk(mContext, new File(downloadInfo.getFileSavePath()));
			}
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			update("failure");
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			update("stop");
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
