/*
 * Searches a remote game catalog and shows the matches, with a panel of hot-keyword buttons as
 * shortcuts. On each resume it fetches the hot tags over HTTP. The success callback fills
 * mHotKeywordList and posts message 2 to mHandler, which shows the panel and writes the first nine
 * tags onto the buttons. Typing a query and pressing search, or tapping a tag button, calls
 * getSearchGameinfo. Its callback parses the reply into mAppSearchList, the same list the adapter
 * was built on, and posts message 1 to swap the panel for the result list. Download broadcasts
 * refresh the adapter, and a timer counts time on screen, which is reported with an analytics
 * event on pause.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.adapter.AdAppInfoAdapter;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.ui.category.GameDetailActivity;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.NetworkUtils;
import com.quabemex.huiwan.util.ToastUtil;
import com.quabemex.huiwan.util.Tools;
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

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private int[] mTextid = {R.id.hot_app_1, R.id.hot_app_2, R.id.hot_app_3,
			R.id.hot_app_4, R.id.hot_app_5, R.id.hot_app_6, R.id.hot_app_7,
			R.id.hot_app_8, R.id.hot_app_9, };
	/**
	 * Message code that loadData attaches when it posts to mUIHandler.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private EditText msearch_text;
	private LinearLayout mHotPanel;
	private AdAppInfoAdapter mMappAdapter;// 每个app数据显示
	private ListView mListView;

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created during field initialisation on the main thread, so its messages run there. The HTTP
	 * callbacks post code 1 when mAppSearchList has new results and code 2 when mHotKeywordList
	 * has new tags.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				viewVisible();
				// The list passed back is the same object the adapter was constructed with, now
				// refilled in place by getSearchGameinfo.
				mMappAdapter.setmData(mAppSearchList);
				break;
			case 2:
				mHotPanel.setVisibility(View.VISIBLE);
				// This takes positions 0 to 8, so the tag reply must have held at least nine
				// strings.
				loadHotList();
				break;

			default:
				break;
			}
		}

	};

	private List<Appinfo> mAppSearchList = new ArrayList<Appinfo>();
	private LinearLayout search_title;
	private List<String> mHotKeywordList = new ArrayList<String>();// 热门搜索list
	private Button mhot1,mhot2,mhot3,mhot4,mhot5,mhot6,mhot7,mhot8,mhot9,mhot10;
	private ImageView mclose_view;
	private String msize = "";
	private String Tag = "SearchActivity";
	/**
	 * Incremented on the Timer thread and read or reset on the UI thread in onPause and the click
	 * handlers; volatile makes each thread see the other's writes.
	 */
	private volatile int stayMillis = 0;

	  private BroadcastReceiver mbroadcastReceiver;
	  private Context mcontext;
	  private TextView mhuanyipi;
	  private Button mhot1btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, otherwise the
		// framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mcontext = this;
		setContentView(R.layout.search_layout);
		
		initview();
		loadHot();
		// Each of the six download actions only refreshes the adapter so that rows redraw with the
		// current download state; any other action is ignored.
		mbroadcastReceiver = new BroadcastReceiver() {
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
		 // This receiver is registered here, and onDestroy unregisters it.
		 Tools.registerBraodcast(mcontext, mbroadcastReceiver);
	}
	
	@Override
	protected void onPause() {
		// Stops counting, reports the time accumulated since the last resume, then resets it, so
		// each resume-to-pause span is reported on its own. For example, 3 seconds on screen is
		// sent as "3000".
		mTimer.cancel();
		MainActivity.upMaidian1("1100017", Tag,
				stayMillis + "", "");
		stayMillis = 0;
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The tags are fetched again on every resume; with no network a prompt dialog is shown
		// instead.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			getHotKeywords();
		} else {
			ToastUtil.showPromptDialog(SearchActivity.this, 0,-1,R.string.network_error);
		}
		// 用下载管理器中的最新状态替换列表中的对应条目
		Map<String, Appinfo> downloads = DownloadService.getDownloadManager(mcontext).urlMAP;
		// Entries are matched by getAppUrl. A result whose URL is in the download manager's map is
		// replaced by that map's object, and any other result keeps its search-result object.
		if(mAppSearchList.size() > 0 && downloads.size() > 0)
		{
			for(int i = 0 ; i < mAppSearchList.size() ; i++)
			{
				if(downloads.containsKey(mAppSearchList.get(i).getAppUrl()))
				{
					mAppSearchList.set(i, downloads.get(mAppSearchList.get(i).getAppUrl()));
				}
			}
		}
		// This is paired with mTimer.cancel in onPause, so only one counting timer runs while the
		// screen is resumed.
		setTimerTask();
		MobclickAgent.onResume(this);
		super.onResume();
	}
	 @Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mbroadcastReceiver);
		super.onDestroy();
	}
	 
	private Timer mTimer ;
	/**
	 * stayMillis counts milliseconds in steps of 100, starting 100 ms after resume. For example, 3
	 * seconds on screen gives about 3000. It runs on the timer thread, not the UI thread.
	 */
	private void setTimerTask(){
		// A new Timer is made on each resume because a cancelled java.util.Timer cannot schedule
		// again.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				stayMillis += 100;
			}
		}, 100, 100);
	}

	/**
	 * Binds the nine tag buttons and routes their taps to this activity's onClick, which searches
	 * with the button's text.
	 */
	private void loadHot() {
		mhot1 = (Button)findViewById(R.id.hot_app_1);
		mhot2 = (Button)findViewById(R.id.hot_app_2);
		mhot3 = (Button)findViewById(R.id.hot_app_3);
		mhot4 = (Button)findViewById(R.id.hot_app_4);
		mhot5 = (Button)findViewById(R.id.hot_app_5);
		mhot6 = (Button)findViewById(R.id.hot_app_6);
		mhot7 = (Button)findViewById(R.id.hot_app_7);
		mhot8 = (Button)findViewById(R.id.hot_app_8);
		mhot9 = (Button)findViewById(R.id.hot_app_9);
		mhot1.setOnClickListener(this);
		mhot2.setOnClickListener(this);
		mhot3.setOnClickListener(this);
		mhot4.setOnClickListener(this);
		mhot5.setOnClickListener(this);
		mhot6.setOnClickListener(this);
		mhot7.setOnClickListener(this);
		mhot8.setOnClickListener(this);
		mhot9.setOnClickListener(this);
		mhot1btn = (Button)findViewById(R.id.hot_app_1);
	}
	/**
	 * Called only from mHandler message 2, after the tag reply has been parsed.
	 */
	private void loadHotList()
	{
		// This needs at least nine tags in mHotKeywordList. Positions 0 to 8 fill the nine buttons.
		mhot1.setText(mHotKeywordList.get(0).toString());
		mhot2.setText(mHotKeywordList.get(1).toString());
		mhot3.setText(mHotKeywordList.get(2).toString());
		mhot4.setText(mHotKeywordList.get(3).toString());
		mhot5.setText(mHotKeywordList.get(4).toString());
		mhot6.setText(mHotKeywordList.get(5).toString());
		mhot7.setText(mHotKeywordList.get(6).toString());
		mhot8.setText(mHotKeywordList.get(7).toString());
		mhot9.setText(mHotKeywordList.get(8).toString());
	}
	private void initview() {
		msearch_text = (EditText) findViewById(R.id.search_edit);
		mHotPanel = (LinearLayout) findViewById(R.id.hot_search);
		mhuanyipi = (TextView)findViewById(R.id.huanyipi);
		mListView = (ListView) findViewById(R.id.search_app_list);
		mListView.setOnItemClickListener(this);
		search_title = (LinearLayout) findViewById(R.id.search_title);

		// The adapter keeps mAppSearchList itself, so clearing and adding to that list in place
		// changes what it shows.
		mMappAdapter = new AdAppInfoAdapter(mAppSearchList, this);
		mListView.setAdapter(mMappAdapter);
		// Tapping this view fetches a new set of tags. With no network it does nothing, whereas
		// onResume shows a dialog.
		mhuanyipi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					getHotKeywords();
				}else{}
			}
		});
		
	}

	/**
	 * 隐藏搜索结果，显示热门搜索
	 */
	private void viewGone() {
		mListView.setVisibility(View.GONE);
		mHotPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示搜索结果，隐藏热门搜索
	 */
	private void viewVisible() {
		mListView.setVisibility(View.VISIBLE);
		mHotPanel.setVisibility(View.GONE);
	}

	/**
	 * 开启线程加载数据
	 */
	private void loadData() {
		// After a two-second sleep on a worker thread, builds ten fixed sample entries and posts
		// them to mUIHandler as msg.obj.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				List<Appinfo> strings = new ArrayList<Appinfo>();
				Appinfo af;
				for (int i = 0; i < 10; i++) {
					af = new Appinfo();
					af.setAppIntroduce("我是测试,好玩的游戏啊");
					af.setAppName("逗你玩");
					strings.add(af);
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * The public method taking a View is the form Android requires for a handler named in a
	 * layout's android:onClick attribute; OnClickclose and OnClickSearch have the same form.
	 */
	public void Finish(View view) {
		finish();
	}

	public void OnClickclose(View view) {
		msearch_text.setText("");
	}

	// 搜索
	public void OnClickSearch(View view) {
		// Hides the soft keyboard first, whatever the outcome of the query check.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		// Trimming makes a whitespace-only query count as empty; that case shows a toast and sends
		// no request. A non-empty query is sent untrimmed, so "  abc " goes out with its spaces.
		if (msearch_text.getText().toString().trim().equals("")) {
			ToastUtil.showLong(getApplicationContext(), "不能为空");

		} else {
			// The event is logged before the network check, so it is recorded even when offline.
			MainActivity.upMaidian1("1100008", Tag, stayMillis+"", "");
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				getSearchGameinfo(msearch_text.getText().toString());
			} else {
				ToastUtil.showPromptDialog(SearchActivity.this, 0,-1,R.string.network_error);
			}
		}

		Search();
	}

	private void Search() {
	}

	/**
	 * 点击每个item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position indexes mAppSearchList directly, which matches the rows because the
		// adapter shows that list. The chosen entry is stored in Constact.detailMapData under its
		// URL, and the same URL is put in the intent under Constact.TIAOZHUANAPPURL.
		Intent it = new Intent(mcontext,GameDetailActivity.class);
		Constact.detailMapData.put(mAppSearchList.get(position).getAppUrl(), mAppSearchList.get(position));
		it.putExtra(Constact.TIAOZHUANAPPURL, mAppSearchList.get(position).getAppUrl());
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		// Handles taps on the nine tag buttons registered in loadHot. The cast to TextView holds
		// for a Button, and the button's current text becomes the query.
		MainActivity.upMaidian1("1110001", Tag, stayMillis+"", "");
		TextView choose = (TextView)v;
		String name = choose.getText().toString();
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			getSearchGameinfo(name);
		} else {
			ToastUtil.showPromptDialog(SearchActivity.this, 0,-1,R.string.network_error);
		}
	}
	/**
     * 获取搜索游戏列表
     * @param name
     */
    private void getSearchGameinfo(String name) {
    	HttpConnectBase.getserachGame(mcontext, "0", name, new AjaxCallBack<String>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("lym","getSearchGame____onFailure"+strMsg+":"+String.valueOf(errorNo));
				// Only errorNo 0 shows a dialog, and it is shown on Startapp.mcontext rather than
				// on this activity.
				if(errorNo == 0)
				{
					ToastUtil.showPromptDialog(Startapp.mcontext,0,-1,R.string.network_error);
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
			public void onSuccess(String content) {
				// The list is cleared before parsing. A reply with no games, or one that is not
				// valid JSON, therefore leaves mAppSearchList empty and posts no message 1.
				mAppSearchList.clear();
				try {
					JSONObject json = new JSONObject(content);
					JSONObject pageResult = json.getJSONObject("pageResult");
					JSONArray games = pageResult.getJSONArray("data");
					if (games.length() > 0) {
						for (int i = 0; i < games.length(); i++) {
							Appinfo ai = new Appinfo();
							JSONObject js = (JSONObject)games.get(i);
							// getJsonString turns a missing key into "", so every field of an
							// entry is set even when the server omits it.
							ai.setAppUrl(getJsonString(js,"package_file"));
							ai.setAppIcon(getJsonString(js,"image_default"));
							ai.setAppName(getJsonString(js,"name"));
							ai.setmAppa(getJsonString(js,"brief"));
							ai.setAppIntroduce(getJsonString(js,"intro"));
							ai.setAppPackageName(getJsonString(js,"package_name"));
							// For example, "a.jpg,b.jpg" splits into two items, and copyOf pads
							// them to [a.jpg, b.jpg, null, null, null]. An empty string gives [""]
							// padded with four nulls, and any items past the fifth are dropped.
							String imageurl = getJsonString(js,"image_file");
							// Screenshots missing from the list (fewer than five) stay null.
							String[] arr = Arrays.copyOf(imageurl.split(","), 5);
							ai.setAppSrc1(arr[0]);
							ai.setAppSrc2(arr[1]);
							ai.setAppSrc3(arr[2]);
							ai.setmAppSrc4(arr[3]);
							ai.setmAppSrc5(arr[4]);
							ai.setmAppstar(getJsonString(js,"score"));
							ai.setAppId(getJsonString(js,"app_id"));
							ai.setAppSize(getJsonString(js,"app_size"));
							ai.setmAppVersion(getJsonString(js,"app_version"));
							ai.setCat_nama(getJsonString(js, "cat_name"));
							ai.setCat_id(getJsonString(js, "cat_id"));
							ai.setLast_modify(getJsonString(js, "last_modify"));
							ai.setDownload_num(getJsonString(js,"download_num"));
							ai.setGuanjianzi(getJsonString(js, "meta_keywords"));
							ai.setSource(getJsonString(js, "source"));
							mAppSearchList.add(ai);
						}
						// The adapter is switched over in mHandler case 1, not inside this
						// callback.
						mHandler.sendEmptyMessage(1);
					} else {
						ToastUtil.showLong(mcontext, "未搜索到该游戏，请检查搜索关键字！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be read finds nothing either, and says so.
					ToastUtil.showLong(mcontext, "未搜索到该游戏，请检查搜索关键字！");
				}

			}
		});

	
    }
    /**
     * 搜索游戏热门标签
     */
    private void getHotKeywords()
    {
    	// Expects a top-level "KeyWordList" array of strings and copies it in order into
    	// mHotKeywordList.
    	HttpConnectBase.getsearchtags(mcontext, new AjaxCallBack<String>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("lym","getSearchCateGame____onFailure"+strMsg+":"+String.valueOf(errorNo));
				if(errorNo == 0)
				{
					// The failure dialog is shown on MainActivity.mcontext.
					ToastUtil.showPromptDialog(MainActivity.mcontext,0,-1,R.string.network_error);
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
			public void onSuccess(String content) {
				// Cleared before parsing, so a JSON error leaves no tags and posts no message 2,
				// and the buttons keep their previous text.
				mHotKeywordList.clear();
				try {

					JSONObject json = new JSONObject(content);
					JSONArray keywords = json.getJSONArray("KeyWordList");
					for (int i = 0; i < keywords.length(); i++) {
						mHotKeywordList.add(keywords.getString(i));
					}
					mHandler.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
    	
    }
    /**
     * Any exception, including a missing key, yields "". A key holding JSON null comes back as the
     * text "null", as org.json's getString does.
     */
    private String getJsonString(JSONObject object , String key)
    {
    	String value = "";
    	try{
    		value = object.getString(key);
    	}catch(Exception e)
    	{
    	}
		return value;
    	
    }
    /**
     * The result is plain String.contains, so an empty part always matches; iscontain("abc", "")
     * is true.
     */
    public static boolean iscontain(String text , String part)
    {
    	return text.contains(part);//如果主串包含模式串返回true
    	
    }
}
