/*
 * Shows the paged list of games for one label, whose title comes from the intent extra "cate" and
 * whose id comes from "tagid". getLabelListInfo requests a page from HttpConnectBase.getLabelGame.
 * In its callback, flag 1 replaces mAppList (and, for tag "3", the banner lists), while any other
 * flag fills mNextPageList. The callback then posts a message to mUIHandler, which updates the
 * adapter. A game that is already in DownloadService's urlMAP reuses that Appinfo object, and
 * download broadcasts redraw the rows so they show download state. A Timer counts the time the
 * screen is visible between onResume and onPause, and onPause reports it.
 */
package com.quabemex.huiwan.ui.category;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.adapter.AdAppInfoAdapter;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.bean.BannerBean;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.ui.SearchActivity;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.ToastUtil;
import com.quabemex.huiwan.util.Tools;
import com.quabemex.huiwan.view.MyAdGallery;
import com.quabemex.huiwan.view.PullDownView;
import com.quabemex.huiwan.view.SingleLayoutListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelListActivity extends Activity implements PullDownView.OnPullDownListener,
	AdapterView.OnItemClickListener{
	private String mTitle;
	private TextView mTopText;
	private ListView mListView;
	private List<String> mStrings = new ArrayList<String>();
	Context mContext;
	private MyAdGallery mygallery;
	private LinearLayout ovalLayout;
	private List<BannerBean> mGamebannerList=new ArrayList<BannerBean>();
	private List<String> mGamebannerimgList=new ArrayList<String>();
	private List<Appinfo> mAppList = new ArrayList<Appinfo>();
	private List<Appinfo> mNextPageList = new ArrayList<Appinfo>();
	/**
	 * Holds the intent's "tagid" after onCreate: "3" turns on the banner gallery and banner
	 * parsing, and "1", "2" and "3" each choose a different report code in onPause.
	 */
	private String mtagid="";
	private String mgame_catelist_url;
	/**
	 * pagenum and totalpage come from the last parsed pageResult and are compared in onLoadMore;
	 * before any response both are 0, so a load-more request at that point shows the no-more
	 * toast.
	 */
	private int pagenum=0;
	private int totalpage=0;
	private SingleLayoutListView mSingleLayoutListView;
	AdAppInfoAdapter mMappAdapter;
	private BroadcastReceiver mbroadcastReceiver;
	/**
	 * what codes for mUIHandler: a first page, a refresh, an appended page, and the end of the
	 * list.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int NO_MORE_GAME = 5;
	private RelativeLayout mtitle;
	private LinearLayout msearchLine;
	private String Tag="LabelListActivity";
	private Timer mTimer;
	private volatile int stayMillis=0;
	/**
	 * Created while the activity is being constructed, so messages are handled on the main thread;
	 * this is where the list, the footer and the banner are touched.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				mMappAdapter.setmData(mAppList);
				// The banner shows only for tag "3"; it rotates mGamebannerimgList every 3 * 1000
				// ms and marks the current image with the focused and normal dot drawables.
				if(mtagid.equals("3")){
					mygallery.setVisibility(View.VISIBLE);
					ovalLayout.setVisibility(View.VISIBLE);
					mygallery.start(mContext, mGamebannerimgList,  3 * 1000, ovalLayout,
							R.drawable.dot_focused, R.drawable.dot_normal);
				}
				break;
			case WHAT_DID_REFRESH:
				mMappAdapter.setmData(mAppList);
				break;
			case WHAT_DID_MORE:
				// Appends the page held in mNextPageList to the shown list; mNextPageList is cleared again
				// before the next page is parsed.
				for(int i=0;i<mNextPageList.size();i++){
					mAppList.add(mNextPageList.get(i));
				}
				mMappAdapter.notifyDataSetChanged();
				mSingleLayoutListView.onLoadMoreComplete();
				break;
			case NO_MORE_GAME:
				ToastUtil.showShort(mContext, R.string.cate_game_list_nomore_game);
				mSingleLayoutListView.onLoadMoreComplete();
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate_list);
		mContext=this;
		// The intent must carry extras holding "cate" and "tagid"; for tag "3" the report label in
		// Tag becomes "LabelListActivity3".
		mTitle=getIntent().getExtras().getString("cate");
		mtagid=getIntent().getExtras().getString("tagid");
		Tag=Tag+mtagid;
		initview();
		// First request: flag 1 replaces the list, with type "2" and page "1".
		getLabelListInfo(1,mtagid,"2","1");
		// Each of the six download actions only redraws the list; the rows show the shared Appinfo
		// objects, which onSuccess and onResume take from the download manager's map.
		mbroadcastReceiver=new BroadcastReceiver() {	
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.huiwan.download.failure")){
	        		mMappAdapter.notifyDataSetChanged();
	        		LogUtils.i("ranking_FAILUREDOWNLOAD");
	        	}else if(intent.getAction().equals("com.huiwan.download.onloading")){
	        		mMappAdapter.notifyDataSetChanged();
	        		LogUtils.i("ranking_ONLOADINGDOWNLOAD");
	        	}else if(intent.getAction().equals("com.huiwan.download.start")){
	        		mMappAdapter.notifyDataSetChanged();
	        		LogUtils.i("ranking_STARTDOWNLOAD");
	        	}else if(intent.getAction().equals("com.huiwan.download.stop")){
	        		mMappAdapter.notifyDataSetChanged();
	        		LogUtils.i("ranking_STOPDOWNLOAD");
	        	}else if(intent.getAction().equals("com.huiwan.download.success")){
	        		mMappAdapter.notifyDataSetChanged();
	        		LogUtils.i("ranking_SUCCESSDOWNLOAD");
	        	}else if(intent.getAction().equals("com.huiwan.download.waiting")){
	        		mMappAdapter.notifyDataSetChanged();
	        		LogUtils.i("ranking_WAITINGDOWNLOAD");
	        	}
			}
		};
		Tools.registerBraodcast(LabelListActivity.this, mbroadcastReceiver);
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate, so broadcasts stop reaching the adapter
		// once the activity is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mbroadcastReceiver);
		super.onDestroy();
	}
	private void initview() {
		mtitle=(RelativeLayout)findViewById(R.id.title);
		mTopText=(TextView)findViewById(R.id.cate_list_toptext);
		mTopText.setText(mTitle);
		mSingleLayoutListView = (SingleLayoutListView) findViewById(R.id.mlist_cate);
		msearchLine=(LinearLayout)findViewById(R.id.search_line);
		mygallery=(MyAdGallery)findViewById(R.id.adgallery);
		ovalLayout=(LinearLayout)findViewById(R.id.ovalLayout);
		mSingleLayoutListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Example: after page 3 of 3 has loaded, pagenum equals totalpage and a toast is
				// shown; after page 2 of 3, page "3" is requested with flag 2 and is appended.
				if(pagenum==totalpage){
					Message msg = mUIHandler.obtainMessage(NO_MORE_GAME);
					msg.sendToTarget();	
				}else{
					getLabelListInfo(2,mtagid,"2",""+(pagenum+1));
				}
			}
		});
		mMappAdapter=new AdAppInfoAdapter(mAppList,mContext);
		mSingleLayoutListView.setAdapter(mMappAdapter);
		
		mtitle.setBackgroundColor(getResources().getColor(R.color.newlv));
		mSingleLayoutListView.setOnItemClickListener(this);
		
		mSingleLayoutListView.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
		mSingleLayoutListView.setAutoLoadMore(true);
		msearchLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext,SearchActivity.class);
				startActivity(it);
			}
		});
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(mContext, GameDetailActivity.class);
		// Row positions are one past the mAppList index, so position 1 opens mAppList.get(0); the
		// Appinfo is stored in Constact.detailMapData under its URL, and the same URL goes in the
		// extra as the lookup key.
		Constact.detailMapData.put(mAppList.get(position-1).getAppUrl(),mAppList.get(position-1));
		it.putExtra(Constact.TIAOZHUANAPPURL,mAppList.get(position-1).getAppUrl());
		startActivity(it);
	}
	public void finish(View v){
		finish();
	}
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				List<Appinfo> apps = new ArrayList<Appinfo>();
				for (int i = 0; i < 10; i++) {
					Appinfo af=new Appinfo();
					af.setAppIntroduce("我是测试,好玩的游戏啊");
					af.setAppName("逗你玩");
					apps.add(af);
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = apps;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Waits 2 seconds on a background thread and then sets the adapter to the current mAppList
	 * again; nothing is fetched.
	 */
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.sendToTarget();
			}
		}).start();
	}
	
	@Override
	public void onMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
	/**
	 * flag 1 means a first page that replaces the list, and any other value means a next page to
	 * append; type and page are passed to the request as they are.
	 */
	private void getLabelListInfo(final int flag,String tagid,String type,String page){
		HttpConnectBase.getLabelGame(mContext, type,tagid,page,new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("lym", "getcatelistInfo____onFailure"+strMsg+":"+String.valueOf(errorNo));
				// errorNo 0 is treated as a network error and shown as a prompt dialog; other
				// failure codes are only logged.
				if(errorNo==0){//Network Error
					ToastUtil.showPromptDialog(mContext, 0, -1,R.string.network_error);
				}
				// A failed next page closes the footer, so scrolling to the end asks for it again.
				if(flag!=1){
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

			public void onSuccess(String t) {
				// Shared map from package URL to the download manager's Appinfo; rows found in it
				// reuse that object so their download progress shows.
				Map<String, Appinfo> downloadMap=DownloadService.getDownloadManager(mContext).urlMAP;
				// A first page clears the app and banner lists so the response replaces them; a
				// next page clears only the staging list.
				if(flag==1){
					mGamebannerimgList.clear();
					mGamebannerList.clear();
					mAppList.clear();
				}else{
					mNextPageList.clear();
				}
				try {
					JSONObject jsonobject = new JSONObject(t);
					// Pages are parsed only when "result" is "0"; for any other result a message
					// is still sent below, so the handler shows the cleared list or appends
					// nothing.
					if(getJsonString(jsonobject, "result").equals("0")){
						JSONObject pageResult=jsonobject.getJSONObject("pageResult");
						pagenum=Integer.parseInt(getJsonString(pageResult, "pageNum"));
						totalpage=Integer.parseInt(getJsonString(pageResult, "totalPage"));
						JSONArray sJsonArray=pageResult.getJSONArray("data");
						if(sJsonArray.length()>0){
							for(int j=0;j<sJsonArray.length();j++){
								JSONObject js=(JSONObject) sJsonArray.get(j);
								String appUrl=getJsonString(js, "package_file");
								if(downloadMap.containsKey(appUrl)){
									if(flag==1){
										mAppList.add(downloadMap.get(appUrl));
									}else{
										mNextPageList.add(downloadMap.get(appUrl));
									}
								}else{
									Appinfo ai=new Appinfo();
									ai.setAppUrl(getJsonString(js, "package_file"));
									ai.setAppIcon(getJsonString(js, "image_default"));
									ai.setAppName(getJsonString(js, "name"));
									ai.setmAppa(getJsonString(js, "brief"));
									ai.setAppIntroduce(getJsonString(js, "intro"));
									ai.setAppPackageName(getJsonString(js, "package_name"));
									String str=getJsonString(js, "image_file");
									// Screenshots missing from the list (fewer than five) stay null.
									String [] arr = Arrays.copyOf(str.split(","), 5);
									ai.setAppSrc1(arr[0]);
									ai.setAppSrc2(arr[1]);
									ai.setAppSrc3(arr[2]);
									ai.setmAppSrc4(arr[3]);
									ai.setmAppSrc5(arr[4]);
									ai.setmAppstar(getJsonString(js, "score"));
									ai.setAppId(getJsonString(js, "app_id"));
									ai.setAppSize(getJsonString(js, "app_size"));
									ai.setmAppVersion(getJsonString(js, "app_version"));
									ai.setCat_nama(getJsonString(js, "cat_name"));
									ai.setCat_id(getJsonString(js, "cat_id"));
									ai.setLast_modify(getJsonString(js, "last_modify"));
									ai.setDownload_num(getJsonString(js, "download_num"));
									ai.setGuanjianzi(getJsonString(js, "meta_keywords"));
									ai.setSource(getJsonString(js, "source"));
									if(flag==1){
										mAppList.add(ai);
									}else{
										mNextPageList.add(ai);
									}
								}
							}
						}
						// Banners are parsed only for tag "3"; if "BannerList" is missing,
						// getJSONArray throws and the catch below still sends the message.
						if(mtagid.equals("3")){
							JSONArray bannerArray=jsonobject.getJSONArray("BannerList");
							if(bannerArray.length()>0){
								for(int j=0;j<bannerArray.length();j++){
									JSONObject js=(JSONObject) bannerArray.get(j);
									BannerBean bb=new BannerBean();
									bb.setBannerid(getJsonString(js, "id"));
									bb.setBannername(getJsonString(js, "name"));
									bb.setBannerimg(getJsonString(js, "image_default"));
									bb.setBannertype(getJsonString(js, "banner_type"));
									bb.setBannerjump_param(getJsonString(js, "jump_param"));
									mGamebannerList.add(bb);
									mGamebannerimgList.add(getJsonString(js, "image_default"));
								}
							}
						}
					}
					// The message chosen here must match flag, because the handler either replaces
					// the list or appends mNextPageList and closes the footer.
					if(flag==1){
						Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
						msg.sendToTarget();	
					}else{
						Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
						msg.sendToTarget();		
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed page still redraws the cleared list and closes the footer.
					mUIHandler.sendEmptyMessage(flag==1 ? WHAT_DID_LOAD_DATA : WHAT_DID_MORE);
				}
			}
		});
	}
/**
 * Returns whether s1 contains s2 as a substring; a null s1 or s2 throws NullPointerException from
 * String.contains.
 */
public static boolean iscontain(String s1,String s2){
    return s1.contains(s2);  
}
	/**
	 * Returns "" for a missing key or any other error, so every Appinfo field falls back to an
	 * empty string and a missing "result" fails the "0" check.
	 */
	private String getJsonString(JSONObject object,String key){
		String s="";
		try {
			s=object.getString(key);
		} catch (Exception e) {}
		return s;
	}
	@Override
	protected void onResume() {
		// A new Timer starts on every resume, because onPause cancels the old one and a cancelled
		// Timer cannot schedule again.
		setTimerTask();
		MobclickAgent.onResume(this);
		// Rows whose URL the download manager already knows are replaced by its Appinfo, so a
		// download started elsewhere shows in this list on return.
		Map<String, Appinfo> downloadMap=DownloadService.getDownloadManager(this).urlMAP;
		if(mAppList.size()>0 && downloadMap.size()>0){
			for(int i=0;i<mAppList.size();i++){
				if(downloadMap.containsKey(mAppList.get(i).getAppUrl())){
					mAppList.set(i,downloadMap.get(mAppList.get(i).getAppUrl()));
				}
			}
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Stops the tick before stayMillis is read, so the reported time covers only this visible
		// span.
		mTimer.cancel();
		if(mtagid.equals("1")){
			// stayMillis is the time spent visible, in milliseconds, counted in 100ms steps; it is
			// reported under a code chosen by tag, then reset.
			MainActivity.upMaidian1("1100009", Tag, ""+stayMillis, "");
		}else if(mtagid.equals("2")){
			MainActivity.upMaidian1("1100014", Tag, ""+stayMillis, "");
		}else if(mtagid.equals("3")){
			MainActivity.upMaidian1("1100015", Tag, ""+stayMillis, "");
		}
		stayMillis=0;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	private void setTimerTask(){
		// Adds 100 ms every 100 ms after a 100 ms delay; for example 12 seconds visible gives
		// about 120 ticks, so stayMillis is about 12000.
		mTimer=new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Written from the Timer thread and read on the main thread; stayMillis is volatile
				// so the main thread sees each tick.
				stayMillis=stayMillis+100;
			}
		}, 100, 100);
		
		
	}
}
