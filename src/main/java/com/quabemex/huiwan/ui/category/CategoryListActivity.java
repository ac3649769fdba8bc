/*
 * Shows the games of one category as a paged list. onCreate reads the category title and id from
 * the launching intent and fetches page 1 over HTTP; later pages are requested when the list's
 * auto load-more footer reaches the end. Each response is parsed into Appinfo objects, reusing the
 * download manager's instance for any package URL it already tracks, and handed to mUIHandler,
 * which either replaces mAppList, the list the adapter renders, or appends to it. A broadcast
 * receiver redraws rows when download states change, and a 100 ms timer started in onResume counts
 * time on screen, which onPause reports with the category id before resetting it.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.adapter.AdAppInfoAdapter;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.ToastUtil;
import com.quabemex.huiwan.util.Tools;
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

/**
 * Acts as its own row-click listener and as the PullDownView listener, though the list in use is a
 * SingleLayoutListView driven by its own load-more callback.
 */
public class CategoryListActivity extends Activity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener{
	private ArrayAdapter<String> mAdapter;
	private ListView mListView;
	private List<String> mStrings = new ArrayList<String>();
	/**
	 * Shared by reference with mMappAdapter, so every add, clear or set here changes what the
	 * adapter draws once it is notified.
	 */
	private List<Appinfo> mAppList = new ArrayList<Appinfo>();
	private List<Appinfo> mNextPageList = new ArrayList<Appinfo>();
	AdAppInfoAdapter mMappAdapter;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int NO_MORE_GAME = 5;
	private TextView mTopText;
	private String mTitle;
	private LinearLayout msearchLine;
	private RelativeLayout mtitle;
	private String mgame_catelist_url;
	private String mcatid = "";
	/**
	 * pagenum and totalpage both start at 0, so a load-more before the first response arrives
	 * finds them equal and reports that there are no more games.
	 */
	private int pagenum = 0;
	Context mContext;
	private SingleLayoutListView mSingleLayoutListView;
	private TextView mnomore;
	private BroadcastReceiver mbroadcastReceiver;
	private Timer mTimer;
	private String Tag = "CategoryListActivity";
	/**
	 * Written by the timer thread and read and reset in onPause on the UI thread, hence volatile.
	 */
	private volatile int stayMillis = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate_list);
		mContext = this;
		// The launching intent must carry extras with "cate" and "catid"; without extras
		// getExtras() returns null and this line throws.
		mTitle = getIntent().getExtras().getString("cate");
		mcatid = getIntent().getExtras().getString("catid");
		// Suffixing the tag with the category id keeps each category's duration report distinct,
		// e.g. catid "7" gives "CategoryListActivity7".
		Tag += mcatid;
		// Views and the adapter must exist before the request, since its callbacks post to the
		// handler that touches them.
		initview();
		getcatelistInfo(1,"1",mcatid,"1");
		 // Every listed download action only redraws the rows, because the rows hold the download
		 // manager's own Appinfo objects; any other action is ignored.
		 mbroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							"com.huiwan.download.failure")) {
						mMappAdapter.notifyDataSetChanged();
						LogUtils.i("ranking_FAILUREDOWNLOAD");
					} else if (intent
							.getAction()
							.equals("com.huiwan.download.onloading")) {
						mMappAdapter.notifyDataSetChanged();
						LogUtils.i("ranking_ONLOADINGDOWNLOAD");
					} else if (intent.getAction().equals(
							"com.huiwan.download.start")) {
						mMappAdapter.notifyDataSetChanged();
						LogUtils.i("ranking_STARTDOWNLOAD");
					} else if (intent.getAction().equals(
							"com.huiwan.download.stop")) {
						mMappAdapter.notifyDataSetChanged();
						LogUtils.i("ranking_STOPDOWNLOAD");
					} else if (intent
							.getAction()
							.equals("com.huiwan.download.success")) {
						mMappAdapter.notifyDataSetChanged();
						LogUtils.i("ranking_SUCCESSDOWNLOAD");
					} else if (intent
							.getAction()
							.equals("com.huiwan.download.waiting")) {
						mMappAdapter.notifyDataSetChanged();
						LogUtils.i("ranking_WAITINGDOWNLOAD");
					}
				}
			};
			Tools.registerBraodcast(CategoryListActivity.this, mbroadcastReceiver);
	}
	@Override
	protected void onDestroy() {
		// Unregistered through LocalBroadcastManager, so the receiver stops getting download
		// events once the screen is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mbroadcastReceiver);
		super.onDestroy();
	}
	private void initview(){
		mtitle = (RelativeLayout)findViewById(R.id.title);
		mTopText = (TextView)findViewById(R.id.cate_list_toptext);
		mTopText.setText(mTitle);
		
		
		mSingleLayoutListView = (SingleLayoutListView)findViewById(R.id.mlist_cate);
		msearchLine = (LinearLayout)findViewById(R.id.search_line);
		mnomore = (TextView)findViewById(R.id.nomore);
		msearchLine.setVisibility(View.GONE);
		mSingleLayoutListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Worked case: after page 2 of 3, pageNum=2 and totalPage=3, so page 3 is
				// requested; once page 3 arrives pagenum equals totalpage and the next scroll to
				// the end shows the no-more message instead.
				if(pagenum==totalpage){
					Message msg = mUIHandler.obtainMessage(NO_MORE_GAME);
					msg.sendToTarget();
				}else{
					// Requests the next page with flag 2, so the result lands in mNextPageList and is
					// appended by the WHAT_DID_MORE handler rather than replacing the list.
					getcatelistInfo(2, (pagenum+1)+"", mcatid, "1");					
				}
			}
		});
		// The adapter gets the same list object that getcatelistInfo and mUIHandler fill, not a
		// copy made here.
		mMappAdapter= new AdAppInfoAdapter(mAppList, mContext);
		mSingleLayoutListView.setAdapter(mMappAdapter);
		 mtitle.setBackgroundColor(getResources().getColor(R.color.newlv));
		mSingleLayoutListView.setOnItemClickListener(this);
		mSingleLayoutListView.setDivider(new  ColorDrawable(getResources().getColor(R.color.line))); 
		// With auto load-more the footer fires onLoadMore when the list is scrolled to its end,
		// without a tap.
		mSingleLayoutListView.setAutoLoadMore(true);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
				// List positions are one ahead of mAppList indexes, so position 1 maps to
				// mAppList.get(0).
				Intent it = new Intent(mContext, GameDetailActivity.class);
				// The detail screen receives only the URL; the Appinfo itself is passed through
				// the shared Constact.detailMapData map keyed by that URL.
				Constact.detailMapData.put(mAppList.get(position-1).getAppUrl(),
						mAppList.get(position-1));
				it.putExtra(Constact.TIAOZHUANAPPURL, mAppList.get(position-1)
						.getAppUrl());
				startActivity(it);
			
		
	}
	/**
	 * Takes a View so it fits the click-handler signature; the argument is ignored and the screen
	 * is closed.
	 */
	public void finish(View v){
		finish();
	}
	private void loadData(){
		new Thread(new Runnable() {
			@Override
			public void run(){
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
						e.printStackTrace();
				}
				List<Appinfo> apps =new ArrayList<Appinfo>();
				for(int i = 0;i < 10;i++){
					Appinfo af = new Appinfo();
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
	@Override
	public void onRefresh() {
		// Waits 2 s on a background thread, then posts WHAT_DID_REFRESH, which rebinds mAppList to
		// the adapter without fetching anything.
		new Thread(new Runnable() {
			@Override
			public void run(){
				try {
					Thread.sleep(2000);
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
			public void run(){
			}
		}).start();
		
	}
	/**
	 * flag 1 loads the first page and replaces the list; any other flag loads an additional page.
	 * page is sent as a decimal string, and every call in this class passes "1" as type.
	 */
	private void getcatelistInfo(final int flag, String page,String catid,String type) {
		HttpConnectBase.getnewcateGame(mContext,page,catid,type,new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("lym", "getcatelistInfo____onFailure" + strMsg + ":"
						+ String.valueOf(errorNo));
				// Only errorNo 0 shows the network error dialog; other failure codes are just
				// logged.
				if (errorNo == 0) {
					ToastUtil.showPromptDialog(mContext,0,-1, R.string.network_error);
				}
				// A failed next page closes the footer, so scrolling to the end asks for it again.
				if (flag != 1) {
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
				// Read on each response so that games already known to the download manager appear
				// with their live download state.
				Map<String, Appinfo> downloadMap = DownloadService.getDownloadManager(CategoryListActivity.this).urlMAP;
				// flag 1 is the first page and rebuilds mAppList; any other flag fills mNextPageList,
				// which is merged into mAppList on the UI thread.
				if(flag ==1) {
					mAppList.clear();
				}else{
					mNextPageList.clear();
				}
				try {
					JSONObject jsonobject = new JSONObject(t);
					// When result is not "0", the list cleared above stays empty but the handler
					// is still notified; for page 1 this shows the no-games message.
					if (getJsonString(jsonobject, "result").equals("0")) {
						JSONObject pageResult = jsonobject.getJSONObject("pageResult");
						// Page numbers come from the server's pageResult, not from the page string
						// that was requested, so onLoadMore always continues from what the server
						// reports.
						pagenum = Integer.parseInt(getJsonString(pageResult,"pageNum"));
						totalpage = Integer.parseInt(getJsonString(pageResult,"totalPage"));
						JSONArray sJsonArray = pageResult.getJSONArray("data");
						if (sJsonArray.length() > 0) {
							for (int j = 0; j < sJsonArray.length(); j++) {
								JSONObject js = (JSONObject) sJsonArray.get(j);
								String appUrl = getJsonString(js, "package_file");
								// reuse the download manager's instance so download state is shown
								if(downloadMap.containsKey(appUrl)) {
									if(flag ==1) {
										mAppList.add(downloadMap.get(appUrl));
									}else {
										mNextPageList.add(downloadMap.get(appUrl));
									}
								}else {
									Appinfo ai = new Appinfo();
									ai.setAppUrl(getJsonString(js, "package_file"));
									ai.setAppIcon(getJsonString(js, "image_default"));
									ai.setAppName(getJsonString(js, "name"));
									ai.setmAppa(getJsonString(js, "brief"));
									ai.setAppIntroduce(getJsonString(js, "intro"));
									ai.setAppPackageName(getJsonString(js, "package_name"));
									String str = getJsonString(js, "image_file");
									// Screenshots missing from the list (fewer than five) stay null.
									String[] arr = Arrays.copyOf(str.split(","), 5);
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
									if(flag ==1) {
										mAppList.add(ai);
									}else {
										mNextPageList.add(ai);
									}
								}
								
							}
						}
						
					} 
					// The message is sent only after parsing finishes, so the handler never sees a
					// half-filled list.
					if(flag ==1) {
						Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
						msg.sendToTarget();
					}else{
						 Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
						 msg.sendToTarget();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed page still redraws the cleared list and closes the footer.
					mUIHandler.sendEmptyMessage(flag == 1 ? WHAT_DID_LOAD_DATA : WHAT_DID_MORE);
				}

			}
		});
	}
	private int totalpage = 0;
	 
	public static boolean iscontain(String s1,String s2){
	return	s1.contains(s2);
	}
	/**
	 * Returns the value as a string, or "" when the key is missing or getString throws for any
	 * reason; this keeps the many field reads above from aborting the whole item.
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
	 protected void onResume() {
		// A new Timer is made on each resume because the one cancelled in onPause cannot be
		// scheduled again.
		setTimerTask();
	    	MobclickAgent.onResume(this);       //统计时长
	    	   	Map<String, Appinfo> downloadMap = DownloadService
					.getDownloadManager(CategoryListActivity.this).urlMAP;
			// Rows parsed before a download started hold their own Appinfo; swapping in the
			// download manager's instance by URL lets them show its state after returning to this
			// screen.
			if(mAppList.size()>0 && downloadMap.size()>0){
				// set() only replaces elements in place, so the size of mAppList is unchanged
				// during the loop.
				for(int i = 0;i<mAppList.size();i++){
					if(downloadMap.containsKey(mAppList.get(i).getAppUrl())){
						mAppList.set(i, downloadMap.get(mAppList.get(i).getAppUrl())); 
					} 
				}
			}
	    	super.onResume();
	    }
	@Override
    protected void onPause() {
		mTimer.cancel();
		// Pads the code to the same width for one- and two-digit ids, e.g. "7" gives "1300007" and
		// "12" gives "1300012"; mcatid must be numeric or parseInt throws here.
		if(Integer.parseInt(mcatid)<10){
			// stayMillis is the time spent on the screen in milliseconds, counted by the timer in
			// 100 ms steps since onResume.
			MainActivity.upMaidian1("130000"+mcatid,Tag,""+stayMillis,"");
		}else{
			MainActivity.upMaidian1("13000"+mcatid,Tag,""+stayMillis,"");
		}
		// Resetting after the report makes each resume-to-pause span count from zero.
		stayMillis = 0;
	   	MobclickAgent.onPause(this);	//统计时长
		super.onPause();
    }
	private void setTimerTask() {
		 mTimer = new Timer();  
	        // The first tick comes 100 ms after scheduling and each later one 100 ms apart, so
	        // about 3.05 s on screen yields 3000.
	        mTimer.schedule(new TimerTask()  
	        {  
	             @Override  
	             public void run()  
	             {  
	            	 stayMillis = stayMillis+100;
	             }  
	        },100,100); 
	        
	}
	/**
	 * Created as a field while the activity is built on the main thread, so it runs every message
	 * there; parsing code on any thread can post to it.
	 */
	private Handler mUIHandler = new Handler() {
	 	@Override
		public void handleMessage(Message msg) {
	 		switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
					// An empty first page hides the list, shows the "no more" text and returns
					// before the adapter is rebound.
					if(mAppList.size()==0){
						ToastUtil.showShort(mContext,R.string.cate_game_list_nomore_game);
						mnomore.setVisibility(View.VISIBLE);
						mSingleLayoutListView.setVisibility(View.GONE);
						return;
					}else{
					    mMappAdapter.setmData(mAppList);
					}
					
				break;
			case WHAT_DID_REFRESH:
				 mMappAdapter.setmData(mAppList);
				break;
			case WHAT_DID_MORE:
				// Appends the page parsed into mNextPageList to the adapter's list, then closes the
				// load-more footer.
				for(int i = 0;i<mNextPageList.size();i++){
					mAppList.add(mNextPageList.get(i));
				}
				mMappAdapter.notifyDataSetChanged();
				mSingleLayoutListView.onLoadMoreComplete();
				 break;
			case NO_MORE_GAME:
				// Closing the footer lets a later scroll to the end ask again; the case falls
				// through to default, which only breaks.
				ToastUtil.showShort(mContext,R.string.cate_game_list_nomore_game);
				mSingleLayoutListView.onLoadMoreComplete();
			default:
				break;
			}
		}
	 };
}
