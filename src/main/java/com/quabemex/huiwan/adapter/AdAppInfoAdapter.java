/*
 * Binds a list of Appinfo records to rows of item_cate_list, each showing an icon, name, "category
 * / size MB" and a MyProgress button whose label and fill follow the app's install and download
 * state. getView first checks whether the package is installed, then the record's own HttpHandler
 * state. When none of those states match, it consults the DownloadService manager's urlMAP, keyed
 * by download URL, and may swap the manager's record into the list and bind the row again. The
 * click listener on the button walks a similar chain to install, launch, stop, resume or enqueue a
 * download through the same manager.
 */
package com.quabemex.huiwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.util.ContextUtil;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.util.Tools;
import com.quabemex.huiwan.view.MyProgress;

import java.io.File;
import java.util.List;

/**
 * List adapter for app rows. mListStyle picks the layout: 1 shows section headers at rows 0 and 5, 2
 * shows the intro text, any other value shows neither.
 */
public class AdAppInfoAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, build BitmapUtils, reach the download manager, install APKs and launch
     * apps.
     */
    private Context mContext;
    /**
     * Backing list; getView may overwrite entries with the download manager's records, so the
     * caller's list is changed in place.
     */
    private List<Appinfo> mAppList;
    /**
     * Only the holder for the row currently being bound.
     */
    private ViewHolder mHolder;
    /**
     * Loads each row's icon from appInfo.getAppIcon() into its ImageView.
     */
    private BitmapUtils mBitmapUtils;
    int[] mTestImg = new int[]{};

    private int mListStyle = 0;

    /**
     * Leaves mListStyle at 0, so rows show neither section headers nor intro text.
     */
    public AdAppInfoAdapter(List<Appinfo> data, Context context) {
        this.mContext = context;
        this.mAppList = data;
        mBitmapUtils = new BitmapUtils(context);
    }

    public AdAppInfoAdapter(List<Appinfo> data, Context context, int listStyle) {
        mListStyle = listStyle;
        this.mContext = context;
        this.mAppList = data;
        mBitmapUtils = new BitmapUtils(context);
    }

    /**
     * Raw List: elements must be Appinfo, or reading a row in getView throws ClassCastException.
     */
    public void setmData(List data) {
        this.mAppList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both arms give the list size, so this is just mAppList.size(); a null list throws here.
        return mAppList.size() != 0 ? mAppList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart; this holds only while hasStableIds
        // keeps BaseAdapter's default of false.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fresh rows find their views once and keep them in the tag; recycled rows reuse that
        // holder, so every field must be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cate_list, null);

            mHolder = new ViewHolder();
            mHolder.appIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            mHolder.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
            mHolder.appdesc = (TextView) convertView.findViewById(R.id.tv_app_desc);
            mHolder.rmName = (TextView) convertView.findViewById(R.id.rm_text);
            mHolder.appprogerss = (MyProgress) convertView.findViewById(R.id.item_proid);
            mHolder.appjianjie = (TextView) convertView.findViewById(R.id.tv_app_jianjie);
            mHolder.tuijian_bottom_line = convertView.findViewById(R.id.tuijian_bottom_line);

            mHolder.appprogerss.setTextsize(2);

            convertView.setBackgroundResource(R.drawable.item_selector);

            convertView.setTag(mHolder);
        } else {

            mHolder = (ViewHolder) convertView.getTag();

        }

        // With mListStyle 1, rows 0 and 5 carry a section header
        if (mListStyle == 1 && position == 0) {
            mHolder.tuijian_bottom_line.setVisibility(View.VISIBLE);
            mHolder.rmName.setVisibility(View.VISIBLE);
            mHolder.rmName.setText("最新更新");
        } else if (mListStyle == 1 && position == 5) {
            mHolder.tuijian_bottom_line.setVisibility(View.VISIBLE);
            mHolder.rmName.setText("热门推荐");
            mHolder.rmName.setVisibility(View.VISIBLE);
        } else {
            // Recycled rows may come from a header position, so header views are hidden explicitly
            // here.
            mHolder.tuijian_bottom_line.setVisibility(View.GONE);
            mHolder.rmName.setVisibility(View.GONE);
        }

        final Appinfo appInfo = mAppList.get(position);

        mBitmapUtils.display(mHolder.appIcon, appInfo.getAppIcon());
        mHolder.appName.setText(appInfo.getAppName());
        // For example, category "Puzzle" and size 12 give "Puzzle / 12MB".
        mHolder.appdesc.setText(appInfo.getCat_nama() + " / " + appInfo.getAppSize() + "MB");

        if (mListStyle == 2) {
            mHolder.appjianjie.setText(appInfo.getmAppa());
            mHolder.appjianjie.setVisibility(View.VISIBLE);
        } else {
            // Hidden for other styles, since a recycled row may have shown it under style 2.
            mHolder.appjianjie.setVisibility(View.GONE);
        }

        // The installed check comes first, so an installed app shows "打开" whatever its download
        // state.
        if (Tools.isExistApp(appInfo.getAppPackageName())) {
            mHolder.appprogerss.setText("打开");
        } else if (appInfo.getState() == HttpHandler.State.WAITING) {
            mHolder.appprogerss.setText("等待");
        } else if (appInfo.getState() == HttpHandler.State.LOADING) {
            mHolder.appprogerss.setText("暂停");
            // Percent complete is progress * 100 / length, once the length is known. For example,
            // 512 of 2048 gives 25.
            if (appInfo.getFileLength() > 0)
                mHolder.appprogerss.setProgress((int) (appInfo.getProgress() * 100 / appInfo.getFileLength()));
        } else if (appInfo.getState() == HttpHandler.State.STARTED) {
            // Same label as LOADING, but progress is left as it was, since no length is known yet.
            mHolder.appprogerss.setText("暂停");
        } else if (appInfo.getState() == HttpHandler.State.CANCELLED) {
            mHolder.appprogerss.setText("继续");
        } else if (appInfo.getState() == HttpHandler.State.SUCCESS && !Tools.isExistApp(appInfo.getAppPackageName())) {
            // Reached only for uninstalled apps. A file still on disk offers "安装" with progress 0;
            // if the file is gone, the row falls back to "下载" at 100.
            File file = new File(appInfo.getFileSavePath());
            if (file.exists()) {
                // Only when the getDelete preference is on is the package name recorded with its
                // file path.
                if (PreferenceUtils.getDelete(ContextUtil.getInstance())) {
                    PreferenceUtils.setInstallPkgInfo(appInfo.getAppPackageName(), appInfo.getFileSavePath());
                }
                mHolder.appprogerss.setProgress(0);
                mHolder.appprogerss.setText("安装");
            } else {
                mHolder.appprogerss.setProgress(100);
                mHolder.appprogerss.setText("下载");
            }
        } else if (appInfo.getState() == HttpHandler.State.FAILURE) {
            // Bytes already fetched mean the download can resume, so the label is "继续" rather than
            // a fresh "下载".
            if (appInfo.getProgress() > 0) {
                mHolder.appprogerss.setText("继续");
            } else {
                mHolder.appprogerss.setText("下载");
            }
        } else {
            // The record has none of the states above, so the manager's record for the same URL,
            // if any, decides the label.
            if (DownloadService.getDownloadManager(mContext).urlMAP.containsKey(appInfo.getAppUrl())) {
                final Appinfo queuedInfo = DownloadService.getDownloadManager(mContext).urlMAP.get(appInfo.getAppUrl());

                // An entry that is SUCCESS and not installed offers the install. Any other entry
                // takes the row's place in the list, as the screens do when they load, and the row
                // is bound again to show its state.
                if (!Tools.isExistApp(queuedInfo.getAppPackageName())
                        && queuedInfo.getState() == HttpHandler.State.SUCCESS) {
                    File file = new File(queuedInfo.getFileSavePath());
                    if (file.exists()) {
                        if (PreferenceUtils.getDelete(ContextUtil.getInstance())) {
                            PreferenceUtils.setInstallPkgInfo(queuedInfo.getAppPackageName(), queuedInfo.getFileSavePath());
                        }
                        mHolder.appprogerss.setProgress(0);
                        mHolder.appprogerss.setText("安装");
                    } else {
                        mHolder.appprogerss.setProgress(100);
                        mHolder.appprogerss.setText("下载");
                    }
                } else if (queuedInfo != appInfo) {
                    mAppList.set(position, queuedInfo);
                    return getView(position, convertView, parent);
                }
            } else {
                // No record anywhere for this URL, so the app has never been queued and is offered
                // for download.
                mHolder.appprogerss.setProgress(100);
                mHolder.appprogerss.setText("下载");
            }
        }

        // A new listener is set on every bind and captures the appInfo of this bind, so a click
        // always acts on the row's latest record.
        mHolder.appprogerss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception during a click is logged and dropped, so a failed install, launch
                // or download call doesn't reach the UI thread.
                try {
                    // Unlike getView, a finished download of an uninstalled app is checked before
                    // the installed case.
                    if (!Tools.isExistApp(appInfo.getAppPackageName())
                            && appInfo.getState() == HttpHandler.State.SUCCESS) {
                        File file = new File(appInfo.getFileSavePath());
                        if (file.exists()) {

                            if (file.exists()) {
                                Tools.installApk(mContext, file);
                            }
                        } else {

                            // The downloaded file has disappeared, so the download is resumed;
                            // both callbacks are empty, so nothing is done here when it ends.
                            DownloadService.getDownloadManager(mContext).resumeDownload(appInfo, new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> fileResponseInfo) {

                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                }
                            });
                        }
                    } else if (Tools.isExistApp(appInfo.getAppPackageName())) {
                        startApp(appInfo.getAppPackageName());
                    } else if (appInfo.getState() == HttpHandler.State.WAITING) {
                        ((MyProgress) v).setText("等待");
                    } else if (appInfo.getState() == HttpHandler.State.LOADING) {
                        // LOADING and STARTED both stop the transfer.
                        DownloadService.getDownloadManager(mContext).stopDownload(appInfo);//停止下载
                    } else if (appInfo.getState() == HttpHandler.State.STARTED) {
                        DownloadService.getDownloadManager(mContext).stopDownload(appInfo);//停止下载
                    } else if (appInfo.getState() == HttpHandler.State.CANCELLED) {
                        // CANCELLED and FAILURE both resume with no-op callbacks.
                        DownloadService.getDownloadManager(mContext).resumeDownload(appInfo, new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                            }
                        });
                    } else if (appInfo.getState() == HttpHandler.State.FAILURE) {
                        DownloadService.getDownloadManager(mContext).resumeDownload(appInfo, new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> fileResponseInfo) {

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                            }
                        });
                    } else {

                        // Same fallback as in getView: the manager's record for this URL decides
                        // the action.
                        if (DownloadService.getDownloadManager(mContext).urlMAP.containsKey(appInfo.getAppUrl())) {

                            final Appinfo queuedInfo = DownloadService.getDownloadManager(mContext).urlMAP.get(appInfo.getAppUrl());

                            if (!Tools.isExistApp(queuedInfo.getAppPackageName())
                                    && queuedInfo.getState() == HttpHandler.State.SUCCESS) {

                                File file = new File(queuedInfo.getFileSavePath());
                                if (file.exists()) {
                                    Tools.installApk(mContext, file);

                                } else {
                                    // Enqueues this row's record, not the queued one; the toast
                                    // shows only when addNewDownload returns true.
                                    if (DownloadService.getDownloadManager(mContext).addNewDownload(appInfo))
                                        Toast.makeText(mContext, R.string.game_down_yiyou, Toast.LENGTH_LONG).show();
                                }
                            } else if (queuedInfo.getState() == HttpHandler.State.LOADING
                                    || queuedInfo.getState() == HttpHandler.State.STARTED) {
                                // The entry queued for this URL elsewhere is stopped or resumed.
                                DownloadService.getDownloadManager(mContext).stopDownload(queuedInfo);//停止下载
                            } else if (queuedInfo.getState() == HttpHandler.State.CANCELLED
                                    || queuedInfo.getState() == HttpHandler.State.FAILURE) {
                                // Unlike the resumes above, this one passes a null callback.
                                DownloadService.getDownloadManager(mContext).resumeDownload(queuedInfo, null);
                            }
                        } else {
                            // Nothing queued for this URL, so a new download starts for this
                            // record.
                            if (DownloadService.getDownloadManager(mContext).addNewDownload(appInfo))
                                Toast.makeText(mContext, R.string.game_down_yiyou, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        });
        return convertView;
    }

    /**
     * Launches the package's launch intent. FLAG_ACTIVITY_NEW_TASK is needed because mContext may
     * not be an Activity, and a SecurityException from the start is swallowed.
     */
    private void startApp(String pkgName) {
        if (isPackageExist(mContext, pkgName)) {
            Intent in = mContext.getPackageManager().getLaunchIntentForPackage(pkgName);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(in);
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Returns false for a null or empty name. Otherwise it is true when getApplicationInfo finds
     * the package, which with GET_UNINSTALLED_PACKAGES also counts packages removed but whose data
     * was kept.
     */
    public boolean isPackageExist(Context context, String pkgName) {
        boolean ret = false;
        if (pkgName == null || pkgName.equals("") == true) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }


    /**
     * Caches one row's views, found once at inflation and read back from the row's tag.
     */
    static class ViewHolder {
        ImageView appIcon;
        TextView appName;
        MyProgress appprogerss;
        TextView appdesc;
        TextView appIncome;
        ImageView appdown;
        TextView appdowntext;
        TextView appjianjie, rmName;
        View tuijian_bottom_line;
    }
}
