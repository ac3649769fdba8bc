/*
 * Shows a games home page: a rotating banner gallery above a list of recommended apps, with a
 * search entry and three label buttons. When the view is created it requests the home-page data.
 * The success callback rebuilds the banner and app lists, reusing Appinfo objects already held in
 * the download manager's urlMAP, then posts message 1 to mHandler, which refreshes the adapter,
 * starts the gallery and shows the content. Download broadcasts and onResume only redraw the list.
 * A type "1" banner tap fetches one app's details and posts message 2, which opens
 * GameDetailActivity.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.util.LogUtils;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.adapter.AdAppInfoAdapter;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.bean.BannerBean;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.ui.category.GameDetailActivity;
import com.quabemex.huiwan.ui.category.LabelListActivity;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.ToastUtil;
import com.quabemex.huiwan.util.Tools;
import com.quabemex.huiwan.view.MyAdGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support-library Fragment despite its name. Its context comes from onAttach, so every method
 * here assumes the fragment is attached.
 */
public class GameCategorieActivity extends Fragment{

	private LinearLayout msearchLine,ovalLayout;
	private MyAdGallery gallery;
	private ListView mnewList,mrmenList;
	private RelativeLayout contentLayout;
	private AdAppInfoAdapter mMappAdapter;
	private Button mzuixinbtn,mbiwanbtn,mztibtn;
	private Context context;
	/**
	 * Banner image URLs in server order, handed to the gallery. The list is static, so all
	 * instances share it, and it is cleared and refilled on every successful load.
	 */
	public static List<String> mGamebannerList = new ArrayList<String>();
	/**
	 * Replaced each time onCreateView runs, so getUiHandler returns the handler created for the
	 * most recent view.
	 */
	private static Handler mUiHandler;
	private String[] mris = {"http://c.hiphotos.baidu.com/news/q%3D100/sign=a19e9314d20735fa97f04ab9ae500f9f/8ad4b31c8701a18b8d502340982f07082838fe01.jpg",
			"http://g.hiphotos.baidu.com/news/q%3D100/sign=ea939f2f07e939015002893e4bec54f9/810a19d8bc3eb135a5b090b4a01ea8d3fd1f444d.jpg",
			"http://c.hiphotos.baidu.com/news/q%3D100/sign=bf45c263163853438acf8321a312b01f/f2deb48f8c5494ee7a703e162bf5e0fe99257e6a.jpg"};
	/**
	 * Backs mMappAdapter. It holds the apps of the first two IndexDataList groups, in order. Some
	 * entries may be the very objects stored in the download manager's urlMAP.
	 */
	private List<Appinfo> mGamezuixinList = new ArrayList<Appinfo>();
	private List<Appinfo> mGamermenList = new ArrayList<Appinfo>();
	/**
	 * Kept parallel to mGamebannerList: gallery index i maps to entry i here, and the banner tap
	 * handler relies on that to pick the type and jump parameter.
	 */
	private List<BannerBean> mGamebannerbeanList = new ArrayList<BannerBean>();
	/**
	 * Last app parsed by getappGameinfo. It is read later by mHandler's case 2, so it must be set
	 * before message 2 is sent.
	 */
	private Appinfo appinfo;
	/**
	 * Set on a banner tap and cleared by ExitAppCount.onFinish about 3000 ms later, so at most one
	 * banner action starts per window.
	 */
	private boolean bannerTapLocked = false;
	private BroadcastReceiver mbroadcastReceiver; 
	private View mview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The request below is asynchronous, and its result is applied only through mHandler. That
		// message is handled after this method returns, by which time initview has created the
		// adapter and gallery it touches.
		mview = inflater.inflate(R.layout.activity_categories, container, false);
		getshouyeGameinfo();
		initview();
		mbroadcastReceiver = new BroadcastReceiver() {

	 		@Override
	 		public void onReceive(Context context, Intent intent) {
	 			// Redraws only while MainActivity.isactivity equals "0". Each of the six download
	 			// actions just calls notifyDataSetChanged so the rows reread the shared Appinfo
	 			// objects, and any other action is ignored.
	 			if(MainActivity.isactivity.equals("0")){
	 				if (intent.getAction().equals("com.huiwan.download.failure")) {
	 					mMappAdapter.notifyDataSetChanged();
	 					LogUtils.i("ranking_FAILUREDOWNLOAD");
	 				}else if (intent.getAction().equals("com.huiwan.download.onloading")) {
	 					mMappAdapter.notifyDataSetChanged();
	 					LogUtils.i("ranking_ONLOADINGDOWNLOAD");
	 				}else if (intent.getAction().equals("com.huiwan.download.start")) {
	 					mMappAdapter.notifyDataSetChanged();
	 					LogUtils.i("ranking_STARTDOWNLOAD");
	 				}else if (intent.getAction().equals("com.huiwan.download.stop")) {
	 					mMappAdapter.notifyDataSetChanged();
	 					LogUtils.i("ranking_STOPDOWNLOAD");
	 				}else if (intent.getAction().equals("com.huiwan.download.success")) {
	 					mMappAdapter.notifyDataSetChanged();
	 					LogUtils.i("ranking_SUCCESSDOWNLOAD");
	 				}else if (intent.getAction().equals("com.huiwan.download.waiting")) {
	 					mMappAdapter.notifyDataSetChanged();
	 					LogUtils.i("ranking_WAITINGDOWNLOAD");
	 				}
	 			}	
	 		}
	 	};
	 	// The receiver is registered in onCreateView and unregistered in onDestroyView, one per
	 	// view.
	 	Tools.registerBraodcast(context, mbroadcastReceiver);
	 	mUiHandler = new UiHandler();
		return mview;
	}
	private void initview(){
		contentLayout = (RelativeLayout) mview.findViewById(R.id.shouyerelative);
		FinalBitmap.create(context);
		gallery = (MyAdGallery) mview.findViewById(R.id.adgallery);
		
		ovalLayout = (LinearLayout) mview.findViewById(R.id.ovalLayout);
		mnewList = (ListView) mview.findViewById(R.id.game_new_list);	
		msearchLine = (LinearLayout) mview.findViewById(R.id.search_line);
		mzuixinbtn = (Button) mview.findViewById(R.id.mzuixin);
		mbiwanbtn = (Button) mview.findViewById(R.id.mbiwan);
		mztibtn = (Button) mview.findViewById(R.id.mzhuanti);
		
		// The adapter holds mGamezuixinList itself. The list must therefore be changed in place
		// (clear, add, set) rather than reassigned, or the adapter would keep drawing the old
		// list.
		mMappAdapter = new AdAppInfoAdapter(mGamezuixinList, context, 1);
		mnewList.setAdapter(mMappAdapter);
		gallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {
			
			@Override
			public void onItemClick(int curIndex) {
				// ignore repeated taps until the countdown resets bannerTapLocked
				if(!bannerTapLocked){
					bannerTapLocked = true;
				startTapLockTimer();
				MainActivity.upMaidian1("1200001", "", "", "");//打点统计
				// Banner type "1" treats jump_param as an app id and fetches its details; type "4"
				// treats it as a URL. For example, banner_type "4" with jump_param U opens
				// WebActivity with extra url=U. Other types only record the stat and set the lock.
				if(mGamebannerbeanList.get(curIndex).getBannertype().equals("1")){
					getappGameinfo(mGamebannerbeanList.get(curIndex).getBannerjump_param());					
				}else if(mGamebannerbeanList.get(curIndex).getBannertype().equals("4")){
					Intent it1=new Intent(context, WebActivity.class);
					it1.putExtra("url", mGamebannerbeanList.get(curIndex).getBannerjump_param());
					startActivity(it1);					
				}
				}
			}
		});
		msearchLine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent(context, SearchActivity.class);
				startActivity(it);
			}
		});
		mnewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent it=new Intent(context, GameDetailActivity.class);
				// The Appinfo is handed over through Constact.detailMapData keyed by its app URL,
				// and the intent carries only that URL.
				Constact.detailMapData.put(mGamezuixinList.get(position).getAppUrl(),mGamezuixinList.get(position));
				it.putExtra(Constact.TIAOZHUANAPPURL, mGamezuixinList.get(position).getAppUrl());
				startActivity(it);
			}
		});
		
		mzuixinbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent(context, LabelListActivity.class);
				// The three label buttons differ only in the category title and tag id passed on:
				// "1", "2" and "3" in turn.
				it.putExtra("cate", "最新");
				it.putExtra("tagid", "1");
				startActivity(it);
			}
		});
		
		mbiwanbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent(context, LabelListActivity.class);
				it.putExtra("cate", "必玩");
				it.putExtra("tagid", "2");
				startActivity(it);
			}
		});
		
		mztibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent(context, LabelListActivity.class);
				it.putExtra("cate", "专题");
				it.putExtra("tagid", "3");
				startActivity(it);
			}
		});
	}
	@Override
	public void onResume() {
		// urlMAP maps a package file URL to the Appinfo currently being downloaded, which is the
		// same key the list rows use through getAppUrl.
		Map<String, Appinfo> downloadingMap = DownloadService.getDownloadManager(context).urlMAP;//获取正在下载的app
		// Both must be non-empty; otherwise there is nothing to swap and only the redraw below
		// runs.
		if((mGamezuixinList.size()>0)&&(downloadingMap.size()>0)){
			// Replacing elements in place with set keeps the size unchanged, so the index loop stays valid.
			for (int i = 0; i < mGamezuixinList.size(); i++) {
				if(downloadingMap.containsKey(mGamezuixinList.get(i).getAppUrl())){//如果发现当前正在下载的app在推荐列表中
					mGamezuixinList.set(i, downloadingMap.get(mGamezuixinList.get(i).getAppUrl()));
				}
			}
		}
		Log.e("lym",  "onResume3"); 
		if(mMappAdapter != null){
			mMappAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("GameCategorieActivity");
		super.onPause();
	}
	@Override
	public void onAttach(Activity activity) {
		// Stored before onCreateView runs, since the layout setup, requests, intents and receiver
		// registration all use this context.
		context = activity;
		super.onAttach(activity);
	}
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mbroadcastReceiver);
		super.onDestroyView();
	}
	/**
	 * Returns "" whenever the key is missing or the lookup throws, so every parsed field is a
	 * non-null string. For example, an app without "score" gets "" as its star value.
	 */
	private String getJsonString(JSONObject object, String key) {
	    String s = "";
	    try {
	        s = object.getString(key);
	    } catch (Exception e) {
	    }
	    return s;
	}
	private void getshouyeGameinfo() {
		HttpConnectBase.getnewshouyeGame(context,new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("lym", "getshouyeGameinfo____onFailure"+strMsg+":"+String.valueOf(errorNo));
				// Only errorNo 0 shows the network error dialog; any other failure is only logged.
				if(errorNo==0){
					ToastUtil.showPromptDialog(MainActivity.mcontext,
							0, -1,
							R.string.network_error);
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
				Log.i("lym", "getshouyeGameinfo____onSuccess"+t);
				// The lists are cleared before parsing. On malformed JSON they keep only the
				// entries read before the exception, or stay empty.
				mGamebannerList.clear();
				mGamezuixinList.clear();
				mGamermenList.clear();
				mGamebannerbeanList.clear();
				// Looked up once per response, so apps that are already downloading keep their
				// live download object instead of getting a fresh copy.
				Map<String, Appinfo> downloadingMap = DownloadService.getDownloadManager(context).urlMAP;//获取正在下载的app
				try {					
					JSONObject jsonobject = new JSONObject(t);
					JSONArray bannerJsonArray = jsonobject.getJSONArray("BannerList");//Banner数组
					JSONArray indexDataListJsonArray = jsonobject.getJSONArray("IndexDataList");//推荐游戏数组
					// Each banner adds one URL to mGamebannerList and one bean to
					// mGamebannerbeanList, which keeps the two lists index-aligned.
					if(bannerJsonArray.length()>0){
						for (int i = 0; i < bannerJsonArray.length(); i++) {
							JSONObject object = (JSONObject) bannerJsonArray.get(i);
							mGamebannerList.add(getJsonString(object, "image_default"));
							BannerBean bb = new BannerBean();
							bb.setBannerid(getJsonString(object, "id"));
							bb.setBannername(getJsonString(object, "name"));
							bb.setBannerimg(getJsonString(object, "image_default"));
							bb.setBannertype(getJsonString(object, "banner_type"));
							bb.setBannerjump_param(getJsonString(object, "jump_param"));
							mGamebannerbeanList.add(bb);
						}
					}
					// Only the first two groups are read, and both append to the same list. For
					// example, groups of 4 and 6 apps give 10 rows; a third group is ignored.
					if (indexDataListJsonArray.length()>0) {
						JSONObject datajsonobject = (JSONObject) indexDataListJsonArray.get(0);
						JSONArray appListJsonArray = datajsonobject.getJSONArray("appList");	
						for (int j = 0; j < appListJsonArray.length(); j++) {
							JSONObject object = (JSONObject) appListJsonArray.get(j);
							String appUrl = getJsonString(object, "package_file");
							// Reusing the download manager's object makes the row show that
							// download's progress, which the broadcast redraws then pick up.
							if(downloadingMap.containsKey(appUrl)){
								mGamezuixinList.add(downloadingMap.get(appUrl));
							}else{
								Appinfo ai = new Appinfo();
								ai.setAppUrl(getJsonString(object, "package_file"));
								ai.setAppIcon(getJsonString(object, "image_default"));
								ai.setAppName(getJsonString(object, "name"));
								ai.setmAppa(getJsonString(object, "brief"));
								ai.setAppIntroduce(getJsonString(object, "intro"));
								ai.setAppPackageName(getJsonString(object, "package_name"));
								String str = getJsonString(object, "image_file");
								// Screenshots missing from the list (fewer than five) stay null.
								String[] arr = Arrays.copyOf(str.split(","), 5);
								ai.setAppSrc1(arr[0]);
								ai.setAppSrc2(arr[1]);
								ai.setAppSrc3(arr[2]);
								ai.setmAppSrc4(arr[3]);
								ai.setmAppSrc5(arr[4]);
								ai.setmAppstar(getJsonString(object, "score"));
								ai.setAppId(getJsonString(object, "app_id"));
								ai.setAppSize(getJsonString(object, "app_size"));
								ai.setmAppVersion(getJsonString(object, "app_version"));
								ai.setCat_nama(getJsonString(object, "cat_name"));
								ai.setCat_id(getJsonString(object, "cat_id"));
								ai.setLast_modify(getJsonString(object, "last_modify"));
								ai.setDownload_num(getJsonString(object, "download_num"));
								ai.setGuanjianzi(getJsonString(object, "meta_keywords"));
								ai.setSource(getJsonString(object, "source"));
								mGamezuixinList.add(ai);
							}
						}
					}
					// Same parsing as the first group. A missing "appList" here throws
					// JSONException, which still leads to the message in the catch block.
					if (indexDataListJsonArray.length()>1) {
						JSONObject datajsonobject = (JSONObject) indexDataListJsonArray.get(1);
						JSONArray appListJsonArray = datajsonobject.getJSONArray("appList");	
						for (int j = 0; j < appListJsonArray.length(); j++) {
							JSONObject object = (JSONObject) appListJsonArray.get(j);
							String appUrl = getJsonString(object, "package_file");
							if(downloadingMap.containsKey(appUrl)){
								mGamezuixinList.add(downloadingMap.get(appUrl));
							}else{
								Appinfo ai = new Appinfo();
								ai.setAppUrl(getJsonString(object, "package_file"));
								ai.setAppIcon(getJsonString(object, "image_default"));
								ai.setAppName(getJsonString(object, "name"));
								ai.setmAppa(getJsonString(object, "brief"));
								ai.setAppIntroduce(getJsonString(object, "intro"));
								ai.setAppPackageName(getJsonString(object, "package_name"));
								String str = getJsonString(object, "image_file");
								// split keeps at most the first five entries after padding or
								// truncation. An empty image_file splits to one empty string,
								// giving "" followed by four nulls.
								String[] arr = Arrays.copyOf(str.split(","), 5);
								ai.setAppSrc1(arr[0]);
								ai.setAppSrc2(arr[1]);
								ai.setAppSrc3(arr[2]);
								ai.setmAppSrc4(arr[3]);
								ai.setmAppSrc5(arr[4]);
								ai.setmAppstar(getJsonString(object, "score"));
								ai.setAppId(getJsonString(object, "app_id"));
								ai.setAppSize(getJsonString(object, "app_size"));
								ai.setmAppVersion(getJsonString(object, "app_version"));
								ai.setCat_nama(getJsonString(object, "cat_name"));
								ai.setCat_id(getJsonString(object, "cat_id"));
								ai.setLast_modify(getJsonString(object, "last_modify"));
								ai.setDownload_num(getJsonString(object, "download_num"));
								ai.setGuanjianzi(getJsonString(object, "meta_keywords"));
								ai.setSource(getJsonString(object, "source"));
								mGamezuixinList.add(ai);
							}
						}
					}
					// Runs the UI refresh through mHandler so the adapter and gallery are touched
					// only after all four lists have been rebuilt. If parsing throws, the message
					// is sent too, so they show what was read.
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}

		});		

	}
	private void getappGameinfo(String appid) {
		HttpConnectBase.getAPPGame(context, appid,new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("lym", "getshouyeGameinfo____onFailure"+strMsg+":"+String.valueOf(errorNo));
				if(errorNo==0){
					ToastUtil.showPromptDialog(MainActivity.mcontext,
							0, -1,
							R.string.network_error);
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
				Log.i("lym", "getappGameinfo____onSuccess"+t);
				try {					
					JSONObject jsonobject = new JSONObject(t);
					JSONObject appget = jsonobject.getJSONObject("AppDet");
					// Builds a new Appinfo without consulting urlMAP, unlike the list parsing. On
					// a JSON error no message is sent and nothing opens, though the tap lock still
					// expires.
					appinfo = new Appinfo();
					appinfo.setAppUrl(getJsonString(appget, "package_file"));
					appinfo.setAppIcon(getJsonString(appget, "image_default"));
					appinfo.setAppName(getJsonString(appget, "name"));
					appinfo.setmAppa(getJsonString(appget, "brief"));
					appinfo.setAppIntroduce(getJsonString(appget, "intro"));
					appinfo.setAppPackageName(getJsonString(appget, "package_name"));
					String str = getJsonString(appget, "image_file");
					String[] arr = Arrays.copyOf(str.split(","), 5);
					appinfo.setAppSrc1(arr[0]);
					appinfo.setAppSrc2(arr[1]);
					appinfo.setAppSrc3(arr[2]);
					appinfo.setmAppSrc4(arr[3]);
					appinfo.setmAppSrc5(arr[4]);
					appinfo.setmAppstar(getJsonString(appget, "score"));
					appinfo.setAppId(getJsonString(appget, "app_id"));
					appinfo.setAppSize(getJsonString(appget, "app_size"));
					appinfo.setmAppVersion(getJsonString(appget, "app_version"));
					appinfo.setCat_nama(getJsonString(appget, "cat_name"));
					appinfo.setCat_id(getJsonString(appget, "cat_id"));
					appinfo.setLast_modify(getJsonString(appget, "last_modify"));
					appinfo.setDownload_num(getJsonString(appget, "download_num"));
					appinfo.setGuanjianzi(getJsonString(appget, "meta_keywords"));
					appinfo.setSource(getJsonString(appget, "source"));
					mHandler.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});		

	}
	/**
	 * Runs on the thread that created the fragment. What 1 refreshes the home page; what 2 opens
	 * the detail screen for appinfo.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mMappAdapter.notifyDataSetChanged();
				// Restarts the gallery with the freshly filled URL list, a 3000 ms interval and
				// the focused and normal dot drawables for ovalLayout.
				gallery.start(context,mGamebannerList,3000,ovalLayout,
						R.drawable.dot_focused, R.drawable.dot_normal);
				// The content is shown here, so it becomes visible once a response, even a partly
				// parsed one, has been applied.
				contentLayout.setVisibility(View.VISIBLE);	
				break;
			case 2:
				// Same handover as a list tap: the Appinfo goes into Constact.detailMapData under
				// its URL, and the URL is passed as the extra.
				Intent it = new Intent(context, GameDetailActivity.class);
				Constact.detailMapData.put(appinfo.getAppUrl(),appinfo);
				it.putExtra(Constact.TIAOZHUANAPPURL,appinfo.getAppUrl());
				startActivity(it);	
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Message 2 reloads the home-page data, and other what values are ignored. Other code reaches
	 * it through getUiHandler.
	 */
	class UiHandler extends Handler{
		public UiHandler(){}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				getshouyeGameinfo();
				break;
			}
		}
	}
	/**
	 * Counts down the given time, and only onFinish matters: it releases bannerTapLocked. Ticks do
	 * nothing.
	 */
	class ExitAppCount extends CountDownTimer {

		public ExitAppCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			bannerTapLocked =false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	/**
	 * Called only when a tap finds the lock clear, so this path never has two timers running at
	 * once.
	 */
	private void startTapLockTimer() {
		new ExitAppCount(3000, 1000).start();
	}
	/**
	 * Returns null until onCreateView has run once.
	 */
	public static Handler getUiHandler(){
		return mUiHandler;
	}
}
