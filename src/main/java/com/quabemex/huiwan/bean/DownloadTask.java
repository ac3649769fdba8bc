/*
 * Carries the state of one app download: where it comes from, where it is saved, the notification
 * that shows it, and the xUtils HttpHandler that runs the transfer. It only stores values, so
 * every getter returns what the matching setter last put in and nothing is derived from another
 * field. Until set, object fields are null, the three ints are 0 and the loading flag is false, so
 * code reading a fresh task must allow for those defaults.
 */
package com.quabemex.huiwan.bean;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

public class DownloadTask {
    private Appinfo mAppInfo;
    private String mUrl;//下载地址
    private String mAppName;
    private String mAppIcon;
    /**
     * Kept apart from mFile: setting the path does not create or update the File, and setting the
     * File does not change the path, so callers that use both must set both.
     */
    private String mFilePath;

    private Bitmap mBitmap;
    private NotificationManager mNotificationManager;
    private HttpHandler mHttpHandler;
    private Notification mNotification;
    private File mFile;
    private String mPackageName;

    private int mNum;//判断下载是否暂停
    private int mRate;//下载比率
    /**
     * Stored only; the class does not check that it differs from the ids of other tasks.
     */
    private int mNotifyID;

    private boolean mIsLoading = false;

    public Appinfo getAppinfo() {
        return mAppInfo;
    }

    public void setAppinfo(Appinfo appinfo) {
        this.mAppInfo = appinfo;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public void setNotification(Notification notification) {
        this.mNotification = notification;
    }

    public int getNotifyID() {
        return mNotifyID;
    }

    public void setNotifyID(int notifyID) {
        this.mNotifyID = notifyID;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getRate() {
        return mRate;
    }

    /**
     * No range is enforced, so any int is stored as given.
     */
    public void setRate(int rate) {
        this.mRate = rate;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(String appIcon) {
        mAppIcon = appIcon;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.mNotificationManager = notificationManager;
    }

    /**
     * Unlike the other accessors, this pair keeps the m prefix in its name, so callers must use
     * getmHttpHandler and setmHttpHandler.
     */
    public HttpHandler getmHttpHandler() {
        return mHttpHandler;
    }

    public void setmHttpHandler(HttpHandler httpHandler) {
        this.mHttpHandler = httpHandler;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void setLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
