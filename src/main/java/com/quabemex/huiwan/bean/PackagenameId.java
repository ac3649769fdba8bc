/*
 * One row per downloaded package, pairing the package name with its appid;
 * DownloadManager.savePackagename writes at most one row per package name.
 */
package com.quabemex.huiwan.bean;

/**
 * 下载过的游戏：包名与appid（安装/卸载统计用）
 */
public class PackagenameId {

	private int id;
	private String packagename;
	private String appid;

	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
}
