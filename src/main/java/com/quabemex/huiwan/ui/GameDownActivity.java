/*
 * A fragment screen that splits the download manager's entries into two lists, one for downloads
 * in progress and one for finished downloads, and shows them in one drag grid whose adapter a
 * radio group swaps. changedata copies the manager's entries into the two lists on view creation
 * and on every resume. The two adapters and the view holders read and change those lists directly,
 * so each change must be followed by a notifyDataSetChanged. DownloadRequestCallBack redraws an
 * in-progress cell when its download reports progress. When a download reaches SUCCESS, the
 * holder's refresh moves the entry into the finished list. A static handler lets other code ask
 * for a finished item's package to be uninstalled by its position.
 */
package com.quabemex.huiwan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.download.DownloadManager;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.util.ContextUtil;
import com.quabemex.huiwan.util.NetworkUtils;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.util.ToastUtil;
import com.quabemex.huiwan.util.Tools;
import com.quabemex.huiwan.view.DragGridBaseAdapter;
import com.quabemex.huiwan.view.DragGridView;
import com.quabemex.huiwan.view.MyProgress;
import com.quabemex.huiwan.view.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameDownActivity extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageView mAccoutImageview;
    private RadioGroup mRadioGroup;
    private RadioButton mOnloadingbtn, mDownloadbtn;
    private LinearLayout msearchLine;
    private View mView;
    private Context mAppContext;
    private TextView mPhonenum;
    /**
     * Finished downloads, shown by HistoryDragAdapter; entries move here from onloadinglist in
     * changedata and in DownloadItemViewHolder.refresh.
     */
    private List<Appinfo> historylist;
    /**
     * Downloads not yet in SUCCESS state, shown by DragAdapter; the history adapter's click
     * handler can move an entry back here when its file is gone.
     */
    private List<Appinfo> onloadinglist;
    /**
     * Static so getUiHandler can reach it from other classes; it is set in initview, so it is null
     * until the first onCreateView and is replaced each time the view is recreated.
     */
    private static Handler mUiHandler;
    private Button mUninstallBtn;
    /**
     * One grid serves both lists; which list it shows is decided only by the adapter currently set
     * on it.
     */
    private DragGridView mLoadingDragGridView;
    private HistoryDragAdapter mhistoryAdapter;
    private DragAdapter mDragAdapter;
    private BitmapUtils mbitmapUtils;
    private DownloadManager downloadManager;
    private SwipeMenuListView mHistorylistview;
    private TextView mShowNoGame;

    public GameDownActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_game_down, container, false);
        ViewUtils.inject(getActivity());

        mAppContext = getActivity().getApplicationContext();
        // The manager may be null, which is why changedata and onDestroy check it before use.
        downloadManager = DownloadService.getDownloadManager(mAppContext);
        historylist = new ArrayList<Appinfo>();
        onloadinglist = new ArrayList<Appinfo>();
        mbitmapUtils = new BitmapUtils(mAppContext);
        initview();
        Log.i("down:", "game_down_activiy:onCreateView");
        // Runs after initview so both adapters already exist and are notified of the loaded lists.
        changedata();
        return mView;
    }

    /**
     * Splits the manager's entries by state: SUCCESS entries go to historylist and are removed
     * from onloadinglist, and all other entries go to onloadinglist. The contains checks rely on
     * Appinfo equality, so repeated calls from onResume do not add duplicates. Entries already in
     * a list but no longer returned by the manager are left where they are.
     */
    private void changedata() {
        if (downloadManager != null) {
            for (Appinfo info : downloadManager.getDownloadInfoList()) {
                if (info.getState() == HttpHandler.State.SUCCESS) {
                    if (!historylist.contains(info)) {
                        historylist.add(info);
                    }
                    // Covers an entry that was listed as in progress earlier and has finished
                    // since, so it does not appear in both lists.
                    onloadinglist.remove(info);
                } else {
                    if (!onloadinglist.contains(info))
                        onloadinglist.add(info);
                }

            }
            if (mhistoryAdapter != null) {
                mhistoryAdapter.notifyDataSetChanged();
            }
            if (mDragAdapter != null) {
                mDragAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initview() {
        mAccoutImageview = (ImageView) mView.findViewById(R.id.account_info_btn);
        mAccoutImageview.setOnClickListener(this);
        mShowNoGame=(TextView) mView.findViewById(R.id.app_show_no_task);
        mRadioGroup = (RadioGroup) mView.findViewById(R.id.app_downlaod_btn_group);
        mOnloadingbtn = (RadioButton) mView.findViewById(R.id.app_onloading_btn);
        mDownloadbtn = (RadioButton) mView.findViewById(R.id.app_download_btn);
        mRadioGroup.setOnCheckedChangeListener(this);
        mAccoutImageview = (ImageView) mView.findViewById(R.id.account_info_btn);
        mAccoutImageview.setOnClickListener(this);
        //获取历史列表
        mHistorylistview = (SwipeMenuListView) mView.findViewById(R.id.app_dowload_history_list);
        mPhonenum = (TextView) mView.findViewById(R.id.phone_num);
        // An empty stored number is treated as not logged in; any other value is shown, masked
        // when it has 11 characters.
        String num = PreferenceUtils.getLoginPhonenum(mAppContext);
        msearchLine = (LinearLayout) mView.findViewById(R.id.search_line);
        mUninstallBtn = (Button) mView.findViewById(R.id.xiezaibtn);
        mLoadingDragGridView = (DragGridView) mView.findViewById(R.id.app_onloading_grid);
        mDragAdapter = new DragAdapter(mAppContext);
        mhistoryAdapter = new HistoryDragAdapter(mAppContext);
        // The grid starts on the finished list whatever button the layout checks, because
        // onCheckedChanged only runs when the checked button changes.
        mLoadingDragGridView.setAdapter(mhistoryAdapter);
        mUiHandler = new UiHandler();
        mUninstallBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        if (num.equals("")) {
            mPhonenum.setText(R.string.user_unlogin);
        } else {
            // Keeps the first three and last four characters, e.g. "12345678901" becomes
            // "123****8901"; numbers of any other length are shown unmasked.
            if (num.length() == 11) {
                num = num.substring(0, 3) + "****" + num.substring(7, 11);
            }
            mPhonenum.setText(num);
        }
        // After every layout pass the grid receives the uninstall button's current bottom and top,
        // so it keeps them even after the button moves; the listener is never removed.
        mUninstallBtn.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                mLoadingDragGridView.setBtnY(mUninstallBtn.getBottom(), mUninstallBtn.getTop());

                            }
                        });
        msearchLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mAppContext, SearchActivity.class);
                startActivity(it);
            }
        });
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches the grid to the chosen list and shows the empty-state text with the matching
        // message when that list has no entries.
        switch (checkedId) {
            case R.id.app_onloading_btn:
                mLoadingDragGridView.setAdapter(mDragAdapter);
                if(onloadinglist.size()>0){
                    mShowNoGame.setVisibility(View.GONE);
                }else{
                    mShowNoGame.setVisibility(View.VISIBLE);
                    mShowNoGame.setText(R.string.no_onloading_game);//正在下载=0
                }
                break;
            case R.id.app_download_btn:
                mLoadingDragGridView.setAdapter(mhistoryAdapter);
                if(historylist.size()>0){
                    mShowNoGame.setVisibility(View.GONE);
                }else{
                    mShowNoGame.setVisibility(View.VISIBLE);
                    mShowNoGame.setText(R.string.no_download_success_game);//已下载=0
                }
                break;
        }
    }


    /**
     * Asks the system uninstaller to remove the package through ACTION_DELETE with a package: URI;
     * if no activity can take the request, the exception is swallowed and nothing happens.
     */
    private void delete(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.fromParts("package", packageName, null));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void open(Appinfo item) {
        startApp(item.getAppPackageName());
    }

    /**
     * Does nothing when the package is missing or has no launch intent, which happens for packages
     * without a launcher activity. FLAG_ACTIVITY_NEW_TASK is added because the intent is built
     * from the application context.
     */
    private void startApp(String pkgName) {
        if (isPackageExist(mAppContext, pkgName)) {
            Intent in = mAppContext.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (in == null) {
                return;
            }
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(in);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Returns false for a null or empty name without querying. GET_UNINSTALLED_PACKAGES also
     * matches packages that were uninstalled but kept their data, so such packages count as
     * existing here.
     */
    public boolean isPackageExist(Context context, String pkgName) {
        boolean exists = false;
        if ((pkgName != null) && (!"".equals(pkgName))) {
            try {
                context.getPackageManager().getApplicationInfo(pkgName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                exists = true;

            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return exists;
    }

    /**
     * Converts using the screen density; at a density of 2.0, 10 dp gives 20 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_info_btn:
                Intent intent = new Intent(mAppContext, LoginActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the lists before the empty-state checks so downloads that finished while the
        // screen was hidden are counted.
        changedata();
        if(mDownloadbtn.isChecked()){
            if(historylist.size()>0){
                mShowNoGame.setVisibility(View.GONE);
            }else{
                mShowNoGame.setVisibility(View.VISIBLE);
                mShowNoGame.setText(R.string.no_download_success_game);//已下载=0
            }
        }
        if(mOnloadingbtn.isChecked()){
            if(onloadinglist.size()>0){
                mShowNoGame.setVisibility(View.GONE);
            }else{
                mShowNoGame.setVisibility(View.VISIBLE);
                mShowNoGame.setText(R.string.no_onloading_game);//正在下载=0
            }
        }
        Log.i("down:", "game_down_activiy:onResume");
        // Read again because the user may have logged in through LoginActivity while this screen
        // was paused.
        String num = PreferenceUtils.getLoginPhonenum(mAppContext);
        if (num.equals("")) {
            mPhonenum.setText(R.string.user_unlogin);
        } else {
            if (num.length() == 11) {
                num = num.substring(0, 3) + "****" + num.substring(7, 11);
            }
            mPhonenum.setText(num);
        }
        // Paired with onPageEnd in onPause so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageStart("GameDownActivity");
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("GameDownActivity");
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        try {
            // A non-null mDragAdapter shows that onCreateView ran. The manager's list is then
            // saved before the fragment is gone; a failed save is only logged.
            if (mDragAdapter != null && downloadManager != null) {
                downloadManager.backupDownloadInfoList();
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Adapter over historylist. Dragging in the grid calls reorderItems and setHideItem, so the
     * list order is the display order.
     */
    class HistoryDragAdapter extends BaseAdapter implements DragGridBaseAdapter {
        /**
         * Position whose cell is drawn invisible during a drag; -1 hides no cell.
         */
        private int mHidePosition = -1;
        private LayoutInflater mInflater;

        public HistoryDragAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return historylist.size();
        }

        @Override
        public Object getItem(int position) {
            return historylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Appinfo appInfo = historylist.get(position);
            // A new view is inflated on every call and convertView is ignored, so every redraw
            // rebuilds each cell.
            View view = mInflater.inflate(R.layout.grid_item, null);
            ImageView iconView = (ImageView) view.findViewById(R.id.item_image);
            MyProgress progress = (MyProgress) view.findViewById(R.id.item_myporgressbar);
            // For a finished download whose app is not installed, a saved file shows the label
            // "安装" with progress 0 and a missing file shows "下载" with progress 100. An installed
            // app shows "打开". Any other case keeps the layout's default text.
            if (!Tools.isExistApp(appInfo.getAppPackageName()) && appInfo.getState() ==
                    HttpHandler.State.SUCCESS) {
                File file = new File(appInfo.getFileSavePath());
                if (file.exists()) {
                    progress.setProgress(0);
                    progress.setText("安装");
                } else {
                    progress.setProgress(100);
                    progress.setText("下载");
                }
            } else if (Tools.isExistApp(appInfo.getAppPackageName())) {
                progress.setText("打开");
            }
            progress.setTextsize(2);
            mbitmapUtils.display(iconView, appInfo.getAppIcon());
            if (position == mHidePosition) {
                view.setVisibility(View.INVISIBLE);
            }
            progress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The install state and the file are checked again at click time because they
                    // may have changed since the cell was drawn. A missing file moves the entry
                    // back to the in-progress list and restarts its download with a new callback.
                    if (!Tools.isExistApp(appInfo.getAppPackageName()) && appInfo.getState() ==
                            HttpHandler.State.SUCCESS) {
                        File file = new File(appInfo.getFileSavePath());
                        if (file.exists()) {
                            Tools.installApk(mAppContext, file);
                        } else {
                            try {
                                onloadinglist.add(appInfo);
                                historylist.remove(appInfo);
                                if (mhistoryAdapter != null) {
                                    mhistoryAdapter.notifyDataSetChanged();
                                }
                                DownloadService.getDownloadManager(mAppContext).resumeDownload(appInfo,
                                        new DownloadRequestCallBack());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (Tools.isExistApp(appInfo.getAppPackageName())) {

                        startApp(appInfo.getAppPackageName());
                    }
                }
            });
            return view;
        }

        /**
         * Moves the item at oldPosition to newPosition by adjacent swaps, shifting the items in
         * between by one place. For [A,B,C,D] with old 1 and new 3, swaps (1,2) and (2,3) give
         * [A,C,D,B], and set(3, B) leaves B at the end.
         */
        @Override
        public void reorderItems(int oldPosition, int newPosition) {

            Appinfo temp = historylist.get(oldPosition);
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(historylist, i, i + 1);
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(historylist, i, i - 1);

                }
            }
            historylist.set(newPosition, temp);

        }

        @Override
        public void setHideItem(int hidePosition) {
            // The redraw this triggers is what hides the dragged cell, or shows it again when the
            // drag is over.
            this.mHidePosition = hidePosition;
            notifyDataSetChanged();
        }

    }

    /**
     * Adapter over onloadinglist. Each cell gets a DownloadItemViewHolder that its download
     * callback can redraw without the whole grid being rebuilt.
     */
    class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

        private int mHidePosition = -1;
        private LayoutInflater mInflater;

        public DragAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return onloadinglist.size();
        }

        @Override
        public Object getItem(int position) {
            return onloadinglist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Appinfo downloadInfo = onloadinglist.get(position);
            LogUtils.e("getView");
            View view = mInflater.inflate(R.layout.grid_item, null);
            // Each call builds a new holder bound to the entry at this position; ViewUtils.inject
            // fills its annotated views from the inflated cell.
            DownloadItemViewHolder holder = new DownloadItemViewHolder(downloadInfo);
            ViewUtils.inject(holder, view);
            mbitmapUtils.display(holder.appiconimageview, downloadInfo.getAppIcon());
            view.setTag(holder);
            holder.refresh();
            // Only a running or queued download has a handler. When the handler's callback is the
            // manager's own callback without a base callback, a DownloadRequestCallBack is
            // attached so progress reaches this screen.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                        LogUtils.e("setBaseCallBack");
                    }
                }
                // The newest holder drawn for this download becomes the target of its updates; a
                // weak reference lets holders of discarded cells be collected.
                callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
            }

            if (position == mHidePosition) {
                view.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public void reorderItems(int oldPosition, int newPosition) {
            // Same adjacent-swap reordering as the history adapter, applied to onloadinglist.
            Appinfo temp = onloadinglist.get(oldPosition);
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(onloadinglist, i, i + 1);
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(onloadinglist, i, i - 1);

                }
            }
            onloadinglist.set(newPosition, temp);

        }

        @Override
        public void setHideItem(int hidePosition) {
            this.mHidePosition = hidePosition;
            notifyDataSetChanged();
        }

    }

    /**
     * Every download event only redraws the holder stored in userTag. The cell therefore always
     * shows the entry's current state, and the SUCCESS case in refresh moves the finished entry
     * into the finished list.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        @SuppressWarnings("unchecked")
        private void refreshListItem() {
            // There is nothing to redraw when no holder was attached, or when the holder was
            // garbage-collected after its cell was discarded.
            if (userTag == null) {
                return;
            }
            WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder holder = tag.get();
            if (holder != null) {
                holder.refresh();
            }
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }

    /**
     * Other classes use this handler to send uninstall requests; it returns null before the first
     * view is created.
     */
    public static Handler getUiHandler() {
        return mUiHandler;
    }

    class UiHandler extends Handler {
        public UiHandler() {

        }

        /**
         * Message 11 carries an Integer position into historylist. For example, an obj of 2
         * uninstalls the third finished item's package. The request is ignored unless the grid is
         * currently showing the finished list, and a position outside the list throws.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    if (msg.obj != null && mLoadingDragGridView.getAdapter() == mhistoryAdapter) {
                        int position = (Integer) msg.obj;
                        delete(historylist.get(position).getAppPackageName());
                    }
                    break;
            }
        }
    }

    /**
     * Binds one in-progress cell to its Appinfo; progressBar and appiconimageview are filled by
     * ViewUtils.inject in DragAdapter.getView.
     */
    public class DownloadItemViewHolder {

        @ViewInject(R.id.item_myporgressbar)
        MyProgress progressBar;


        @ViewInject(R.id.item_image)
        ImageView appiconimageview;

        private Appinfo downloadInfo;

        public DownloadItemViewHolder(Appinfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        @OnClick(R.id.item_myporgressbar)
        public void stop(View view) {

            // With no network the prompt dialog is shown, but the method still goes on to the
            // state handling below.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtil.showPromptDialog(getActivity(),
                        0, -1, R.string.network_error);
            }
            // Acts only when MainActivity.isactivity equals "3"; otherwise a tap on the progress
            // bar does nothing.
            if (MainActivity.isactivity.equals("3")) {
                HttpHandler.State state = downloadInfo.getState();
                switch (state) {
                    // A waiting, started or loading download is stopped. A cancelled or failed one
                    // is resumed with a new callback and the grid is redrawn. Any other state is
                    // ignored.
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        try {
                            downloadManager.stopDownload(downloadInfo);
                        } catch (DbException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                        break;
                    case CANCELLED:
                    case FAILURE:
                        LogUtils.e("remove");
                        try {
                            downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                        } catch (DbException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                        mDragAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }

        public void update(Appinfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            LogUtils.e("update");
            refresh();
        }

        /**
         * Progress is the percentage done: for example 512 of 2048 bytes gives 512*100/2048 = 25.
         * A file length of 0 or less shows 0, which also avoids dividing by zero.
         */
        public void refresh() {
            progressBar.setTextsize(2);
            if (downloadInfo.getFileLength() > 0) {
                progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
            } else {
                progressBar.setProgress(0);
            }

            HttpHandler.State state = downloadInfo.getState();

            switch (state) {
                case WAITING:
                    progressBar.setText("等待");
                    break;
                case STARTED:
                    progressBar.setText("开始下载");
                    break;
                case LOADING:
                    progressBar.setText("下载中");
                    break;
                case CANCELLED:
                    progressBar.setText("继续");
                    break;
                // Runs whenever a SUCCESS entry is refreshed, from a callback or from getView.
                // Each run calls Tools.installApk for the saved file, moves the entry from
                // onloadinglist to historylist and clears its handler. The notify then redraws the
                // grid without that entry.
                case SUCCESS:
                    progressBar.setText("完成");

                    File file = new File(downloadInfo.getFileSavePath());
                    Tools.installApk(ContextUtil.getInstance(), file);

                    // When the getDelete preference is set, the package name and file path are
                    // stored through setInstallPkgInfo.
                    if (PreferenceUtils.getDelete(ContextUtil.getInstance())) {
                        PreferenceUtils.setInstallPkgInfo(downloadInfo.getAppPackageName(),
                                downloadInfo.getFileSavePath());
                    }
                    onloadinglist.remove(downloadInfo);
                    downloadInfo.setHandler(null);
                    if (!historylist.contains(downloadInfo)) {
                        historylist.add(downloadInfo);
                    }
                    mDragAdapter.notifyDataSetChanged();
                    break;
                case FAILURE:
                    progressBar.setText("继续");
                    break;
                default:
                    break;
            }
        }
    }
}
