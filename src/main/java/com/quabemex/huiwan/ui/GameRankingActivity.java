/*
 * Shows a paged ranking of games loaded from the network, with pages added as the list reaches its
 * end. getRankInfo sends a request, and its callback parses the JSON into mAppList for the first
 * page (flag 1) or into mNextPageList for later pages (flag 2). When the download manager's urlMAP
 * already holds an Appinfo for a package URL, that object is reused. The callback then posts a
 * message to mUIHandler, which hands the data to the adapter. Download broadcasts and onResume
 * refresh the rows, and the static handler returned by getUiHandler reloads page 1 when it
 * receives message 2.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.util.LogUtils;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.adapter.AdAppInfoAdapter;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.ui.category.GameDetailActivity;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.ToastUtil;
import com.quabemex.huiwan.util.Tools;
import com.quabemex.huiwan.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//排行
public class GameRankingActivity extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Set to the activity in onAttach, then replaced with the application context in onCreateView;
     * requests, toasts and intents use whichever value was set last.
     */
    private Context mcontext;
    private View mView;
    private SingleLayoutListView mSingleLayoutListView;
    AdAppInfoAdapter mMappAdapter;
    private RelativeLayout mtitle;
    private BroadcastReceiver mbroadcastReceiver;
    private LinearLayout msearchLine;
    /**
     * Values of Message.what handled by mUIHandler.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private static final int NO_MORE_GAME = 5;
    /**
     * The adapter reads this list: it is passed to the AdAppInfoAdapter constructor in initview
     * and again through setmData, so rows change only after one of those calls or
     * notifyDataSetChanged.
     */
    private List<Appinfo> mAppList = new ArrayList<Appinfo>();
    /**
     * Holds one parsed later page until WHAT_DID_MORE appends it to mAppList.
     */
    private List<Appinfo> mNextPageList = new ArrayList<Appinfo>();
    /**
     * Both counters start at 0, so a load-more before any reply finds them equal and shows the
     * no-more toast instead of sending a request.
     */
    private int pagenum = 0;
    private int totalpage = 0;

    /**
     * Static, and replaced by a new UiHandler on each onCreateView, so getUiHandler returns the
     * handler of the most recently created view.
     */
    private static Handler sReloadHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_cate_list, container, false);
        mcontext = getActivity().getApplicationContext();
        initview();
        // The first request asks for page "1" with flag 1, which replaces the whole list.
        getRankInfo(1, "1");
        mbroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rows refresh only while MainActivity.isactivity is "2". All six download actions
                // do the same notify and differ only in their log tag.
                if (MainActivity.isactivity.equals("2")) {
                    if (intent.getAction().equals("com.huiwan.download.failure")) {
                        mMappAdapter.notifyDataSetChanged();
                        LogUtils.i("ranking_FAILUREDOWNLOAD");
                    } else if (intent.getAction().equals(
                            "com.huiwan.download.onloading")) {
                        mMappAdapter.notifyDataSetChanged();
                        LogUtils.i("ranking_ONLOADINGDOWNLOAD");
                    } else if (intent.getAction().equals(
                            "com.huiwan.download.start")) {
                        mMappAdapter.notifyDataSetChanged();
                        LogUtils.i("ranking_STARTDOWNLOAD");
                    } else if (intent.getAction()
                            .equals("com.huiwan.download.stop")) {
                        mMappAdapter.notifyDataSetChanged();
                        LogUtils.i("ranking_STOPDOWNLOAD");
                    } else if (intent.getAction().equals(
                            "com.huiwan.download.success")) {
                        mMappAdapter.notifyDataSetChanged();
                        LogUtils.i("ranking_SUCCESSDOWNLOAD");
                    } else if (intent.getAction().equals(
                            "com.huiwan.download.waiting")) {
                        mMappAdapter.notifyDataSetChanged();
                        LogUtils.i("ranking_WAITINGDOWNLOAD");
                    }
                }
            }
        };
        // Registered on the application context; onDestroyView unregisters through
        // LocalBroadcastManager with the same context.
        Tools.registerBraodcast(mcontext, mbroadcastReceiver);
        sReloadHandler = new UiHandler();
        return mView;
    }

    public static Handler getUiHandler() {
        return sReloadHandler;
    }

    /**
     * Message 2 reloads page 1 with flag 1, replacing the list and resetting pagenum and totalpage
     * from the reply.
     */
    class UiHandler extends Handler {
        public UiHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                getRankInfo(1, "1");
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Uses mcontext, which onCreateView set to the application context, matching the context
        // used to register the receiver.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(
                mbroadcastReceiver);
        super.onDestroyView();
    }

    /** 更新界面Handler */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            // The first page is handed to the adapter whole, replacing what it showed before.
            case WHAT_DID_LOAD_DATA:
                mMappAdapter.setmData(mAppList);
                break;
            case WHAT_DID_MORE:
                // Page data is parsed into mNextPageList first, then appended here, so mAppList is
                // changed only on the main thread.
                for (int i = 0; i < mNextPageList.size(); i++) {
                    mAppList.add(mNextPageList.get(i));
                }
                mMappAdapter.notifyDataSetChanged();
                mSingleLayoutListView.onLoadMoreComplete();
                break;
            case NO_MORE_GAME: // 没有更多游戏
                ToastUtil.showShort(mcontext, R.string.cate_game_list_nomore_game);
                mSingleLayoutListView.onLoadMoreComplete();
                break;
            }
        }
    };

    private void initview() {
        mtitle = (RelativeLayout) mView.findViewById(R.id.title);
        mtitle.setVisibility(View.GONE);
        mSingleLayoutListView = (SingleLayoutListView) mView
                .findViewById(R.id.mlist_cate);
        msearchLine = (LinearLayout) mView.findViewById(R.id.search_line);
        mMappAdapter = new AdAppInfoAdapter(mAppList, mcontext, 2);
        mSingleLayoutListView.setAdapter(mMappAdapter);
        mSingleLayoutListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: a reply with pageNum 3 and totalPage 3 gives the no-more toast; pageNum
                // 2 requests page "3" with flag 2.
                if (pagenum == totalpage) {
                    Message msg = mUIHandler.obtainMessage(NO_MORE_GAME);
                    msg.sendToTarget();
                } else {
                    getRankInfo(2, "" + (pagenum + 1));
                }
            }
        });
        mSingleLayoutListView.setOnItemClickListener(this);
        mSingleLayoutListView.setDivider(new ColorDrawable(getResources()
                .getColor(R.color.line)));
        mSingleLayoutListView.setAutoLoadMore(true);
        msearchLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 跳转搜索
                Intent it = new Intent(mcontext, SearchActivity.class);
                startActivity(it);
            }
        });
        // This listener replaces the one set to the fragment just above, so the fragment's own
        // onItemClick is not called from this list.
        mSingleLayoutListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        Intent it = new Intent(mcontext,
                                GameDetailActivity.class);
                        // The clicked position is one more than the index in mAppList. The entry
                        // is cached in Constact.detailMapData under its app URL, and the same URL
                        // is passed as the TIAOZHUANAPPURL extra.
                        Constact.detailMapData.put(mAppList.get(position - 1).getAppUrl(), mAppList.get(position - 1));
                        it.putExtra(Constact.TIAOZHUANAPPURL,mAppList.get(position - 1).getAppUrl());
                        startActivity(it);
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        // The framework calls onAttach before onCreateView, so mcontext holds the activity here
        // and the application context afterwards.
        mcontext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {

    }

    @Override
    public void onResume() {
        // Each listed entry whose URL is in the download manager's urlMAP is replaced by that
        // map's instance, so the list and the downloader share one Appinfo per URL.
        Map<String, Appinfo> downloadMap = DownloadService
                .getDownloadManager(mcontext).urlMAP;
        if (mAppList.size() > 0 && downloadMap.size() > 0) {
            for (int i = 0; i < mAppList.size(); i++) {
                if (downloadMap.containsKey(mAppList.get(i).getAppUrl())) {
                    mAppList.set(i, downloadMap.get(mAppList.get(i).getAppUrl()));
                }
            }
        }
        if (mMappAdapter != null)
            mMappAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * flag 1 clears and refills mAppList; any other flag fills mNextPageList so it can be appended
     * later. page is the page number as text, for example "1" or "" + (pagenum + 1).
     */
    private void getRankInfo(final int flag, final String page) {
        HttpConnectBase.getnewRankGame(mcontext, page,
                new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        Log.i("lym",
                                "getnewRankGame____onFailure" + strMsg + ":"
                                        + String.valueOf(errorNo));
                        // The network-error dialog is shown only for errorNo 0, and through
                        // MainActivity.mcontext rather than this fragment's context.
                        if (errorNo == 0 && mcontext != null) {
                            ToastUtil.showPromptDialog(MainActivity.mcontext,
                                    0, -1,
                                    R.string.network_error);
                        }
                        // A failed load-more still has to end the list's load-more state;
                        // otherwise no further load-more can run.
                        if (flag == 2) {
                            mSingleLayoutListView.onLoadMoreComplete();
                        }
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String t) {
                        Map<String, Appinfo> downloadMap = DownloadService
                                .getDownloadManager(mcontext).urlMAP;
                        // Clearing happens in the success callback before parsing, so a reply that
                        // fails to parse or has a result other than "0" leaves the target list
                        // empty.
                        if (flag == 1) {
                            mAppList.clear();
                        } else {
                            mNextPageList.clear();
                        }
                        try {
                            JSONObject jsonobject = new JSONObject(t);
                            // Only result "0" is parsed. Any other value skips parsing, keeps
                            // pagenum and totalpage, and still sends the message, so flag 1 shows
                            // an empty list.
                            if (getJsonString(jsonobject, "result").equals("0")) {
                                JSONObject pageResult = jsonobject
                                        .getJSONObject("pageResult");
                                pagenum = Integer.parseInt(getJsonString(
                                        pageResult, "pageNum"));
                                totalpage = Integer.parseInt(getJsonString(
                                        pageResult, "totalPage"));
                                JSONArray sJsonArray = pageResult
                                        .getJSONArray("data");
                                if (sJsonArray.length() > 0) {
                                    for (int j = 0; j < sJsonArray.length(); j++) {
                                        JSONObject js = (JSONObject) sJsonArray
                                                .get(j);
                                        String appUrl = getJsonString(js,
                                                "package_file");
                                        // A package URL already known to the download manager
                                        // reuses that Appinfo, so the row shows its current
                                        // download state instead of a fresh copy.
                                        if (downloadMap.containsKey(appUrl)) {
                                            if (flag == 1) {
                                                mAppList.add(downloadMap
                                                        .get(appUrl));
                                            } else {
                                                mNextPageList
                                                        .add(downloadMap.get(appUrl));
                                            }
                                        } else {
                                            Appinfo ai = new Appinfo();
                                            ai.setAppUrl(getJsonString(js,
                                                    "package_file"));
                                            ai.setAppIcon(getJsonString(js,
                                                    "image_default"));
                                            ai.setAppName(getJsonString(js,
                                                    "name"));
                                            ai.setmAppa(getJsonString(js,
                                                    "brief"));
                                            ai.setAppIntroduce(getJsonString(
                                                    js, "intro"));
                                            ai.setAppPackageName(getJsonString(
                                                    js, "package_name"));
                                            String str = getJsonString(js,
                                                    "image_file");
                                            // Screenshots missing from the list (fewer than five) stay null.
                                            String arr[] = Arrays.copyOf(str.split(","), 5);
                                            ai.setAppSrc1(arr[0]);
                                            ai.setAppSrc2(arr[1]);
                                            ai.setAppSrc3(arr[2]);
                                            ai.setmAppSrc4(arr[3]);
                                            ai.setmAppSrc5(arr[4]);
                                            ai.setmAppstar(getJsonString(js,
                                                    "score"));
                                            ai.setAppId(getJsonString(js,
                                                    "app_id"));
                                            ai.setAppSize(getJsonString(js,
                                                    "app_size"));
                                            ai.setmAppVersion(getJsonString(js,
                                                    "app_version"));
                                            ai.setCat_nama(getJsonString(js,
                                                    "cat_name"));
                                            ai.setCat_id(getJsonString(js,
                                                    "cat_id"));
                                            ai.setLast_modify(getJsonString(js,
                                                    "last_modify"));
                                            ai.setDownload_num(getJsonString(js,
                                                    "download_num"));
                                            ai.setGuanjianzi(getJsonString(js,
                                                    "meta_keywords"));
                                            ai.setSource(getJsonString(js,
                                                    "source"));
                                            if (flag == 1) {
                                                mAppList.add(ai);
                                            } else {
                                                mNextPageList.add(ai);
                                            }
                                        }
                                    }
                                }
                            }
                            // This message is sent only when parsing finishes; a JSONException
                            // goes to the catch block below.
                            if (flag == 1) {
                                Message msg = mUIHandler
                                        .obtainMessage(WHAT_DID_LOAD_DATA);
                                msg.sendToTarget();
                            } else {
                                Message msg = mUIHandler
                                        .obtainMessage(WHAT_DID_MORE);
                                msg.sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Sends the same message as the normal path, so flag 1 still pushes
                            // the cleared list to the adapter and flag 2 still ends the load-more
                            // state.
                            mUIHandler.sendEmptyMessage(flag == 1 ? WHAT_DID_LOAD_DATA : WHAT_DID_MORE);
                        }

                    }
                });
    }

    /**
     * Returns "" when the key is missing or getString throws, because every exception is
     * swallowed; callers compare and parse the result without null checks.
     */
    private String getJsonString(JSONObject object, String key) {
        String s = "";
        try {
            s = object.getString(key);
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

}
