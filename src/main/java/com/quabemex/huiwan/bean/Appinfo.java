/*
 * Holds one game's catalogue fields, all as strings, together with its download record, so a
 * single object serves both list display and the download database. When a download is queued,
 * DownloadManager fills fileSavePath, handler and state. Its callback then writes fileLength,
 * progress and state as events arrive, and the whole object is saved with DbUtils after each
 * change. Records loaded by DownloadManager's constructor carry no handler until resumeDownload
 * gives them one, so state is then the only trace of an earlier download. Every accessor only
 * reads or writes its field, with no checks or conversion.
 */
package com.quabemex.huiwan.bean;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.Serializable;

/**
 * 游戏信息（列表/详情数据）与其下载记录
 */
public class Appinfo implements Serializable {

	/**
	 * Version tag for Java serialization; changing it makes previously serialized instances fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id; // 数据库主键
	/**
	 * The URL is the key of DownloadManager.urlMAP, so two records with the same URL count as one
	 * download and addNewDownload refuses the second.
	 */
	private String appUrl; // 下载地址 package_file
	private String appIcon;
	private String appName;
	private String mAppa; // 简介 brief
	private String appIntroduce;
	/**
	 * Also names the saved file (DOWNFILEPATH + package name + ".apk") and the PackagenameId row,
	 * so it must be set before addNewDownload.
	 */
	private String appPackageName;
	private String appSrc1, appSrc2, appSrc3, mAppSrc4, mAppSrc5; // 截图
	private String mAppstar;
	/**
	 * Copied into the PackagenameId row by DownloadManager.savePackagename.
	 */
	private String appId;
	private String appSize;
	private String mAppVersion;
	private String cat_nama;
	private String cat_id;
	private String last_modify;
	private String download_num;
	private String guanjianzi;
	private String source;
	/**
	 * These three start as empty strings rather than null, so they read as "" until the data sets
	 * them.
	 */
	private String mAppBs = ""; // 轮播图
	private String mAppOt = ""; // 0 下载 1 打开
	private String mAppRgb = ""; // 按钮颜色

	/**
	 * DownloadManager copies the live handler's state here on every callback and on backup; at
	 * start-up WAITING, STARTED and LOADING are rewritten to CANCELLED.
	 */
	private HttpHandler.State state; // 下载状态，未加入下载时为null
	/**
	 * Bytes received so far, copied from onLoading's current argument; stays 0 until the first
	 * progress callback.
	 */
	private long progress;
	/**
	 * Total bytes as reported by onLoading's total argument; 0 before the first progress callback.
	 */
	private long fileLength;
	/**
	 * Full .apk path set by addNewDownload, reused by resumeDownload as the download target and by
	 * onSuccess for the install request.
	 */
	private String fileSavePath;
	/**
	 * The live download; transient, so Java serialization skips it. stopDownload and
	 * backupDownloadInfoList treat null as "no running download".
	 */
	private transient HttpHandler<File> handler;

	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public String getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getmAppa() {
		return mAppa;
	}
	public void setmAppa(String mAppa) {
		this.mAppa = mAppa;
	}
	public String getAppIntroduce() {
		return appIntroduce;
	}
	public void setAppIntroduce(String appIntroduce) {
		this.appIntroduce = appIntroduce;
	}
	public String getAppPackageName() {
		return appPackageName;
	}
	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	public String getAppSrc1() {
		return appSrc1;
	}
	public void setAppSrc1(String appSrc1) {
		this.appSrc1 = appSrc1;
	}
	public String getAppSrc2() {
		return appSrc2;
	}
	public void setAppSrc2(String appSrc2) {
		this.appSrc2 = appSrc2;
	}
	public String getAppSrc3() {
		return appSrc3;
	}
	public void setAppSrc3(String appSrc3) {
		this.appSrc3 = appSrc3;
	}
	public String getmAppSrc4() {
		return mAppSrc4;
	}
	public void setmAppSrc4(String mAppSrc4) {
		this.mAppSrc4 = mAppSrc4;
	}
	public String getmAppSrc5() {
		return mAppSrc5;
	}
	public void setmAppSrc5(String mAppSrc5) {
		this.mAppSrc5 = mAppSrc5;
	}
	public String getmAppstar() {
		return mAppstar;
	}
	public void setmAppstar(String mAppstar) {
		this.mAppstar = mAppstar;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppSize() {
		return appSize;
	}
	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}
	public String getmAppVersion() {
		return mAppVersion;
	}
	public void setmAppVersion(String mAppVersion) {
		this.mAppVersion = mAppVersion;
	}
	public String getCat_nama() {
		return cat_nama;
	}
	public void setCat_nama(String cat_nama) {
		this.cat_nama = cat_nama;
	}
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	public String getLast_modify() {
		return last_modify;
	}
	public void setLast_modify(String last_modify) {
		this.last_modify = last_modify;
	}
	public String getDownload_num() {
		return download_num;
	}
	public void setDownload_num(String download_num) {
		this.download_num = download_num;
	}
	public String getGuanjianzi() {
		return guanjianzi;
	}
	public void setGuanjianzi(String guanjianzi) {
		this.guanjianzi = guanjianzi;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getmAppBs() {
		return mAppBs;
	}
	public void setmAppBs(String mAppBs) {
		this.mAppBs = mAppBs;
	}
	public String getmAppOt() {
		return mAppOt;
	}
	public void setmAppOt(String mAppOt) {
		this.mAppOt = mAppOt;
	}
	public String getmAppRgb() {
		return mAppRgb;
	}
	public void setmAppRgb(String mAppRgb) {
		this.mAppRgb = mAppRgb;
	}
	public HttpHandler.State getState() {
		return state;
	}
	public void setState(HttpHandler.State state) {
		this.state = state;
	}
	public long getProgress() {
		return progress;
	}
	public void setProgress(long progress) {
		this.progress = progress;
	}
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	public String getFileSavePath() {
		return fileSavePath;
	}
	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}
	public HttpHandler<File> getHandler() {
		return handler;
	}
	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
