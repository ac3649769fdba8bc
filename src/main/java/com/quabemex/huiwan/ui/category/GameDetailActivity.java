/*
 * Shows one game's details and drives its download, install and launch from two buttons. onCreate
 * picks the game by the URL in the intent: the download manager's entry if it has one, otherwise
 * the shared detail map. initview fills the views and wires the plain button, which starts,
 * installs or opens the game, and the round progress button, which resumes or stops the download
 * according to its HttpHandler state. A receiver registered in onCreate and unregistered in
 * onDestroy relabels the buttons on download broadcasts for this URL. onResume re-chooses the
 * visible button and starts a 100 ms timer whose total onPause reports and resets.
 */
package com.quabemex.huiwan.ui.category;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.util.Tools;
import com.quabemex.huiwan.view.MyProgress;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏详情页面Activity
 * 
 */
public class GameDetailActivity extends Activity {
	/**
	 * Set to this activity in onCreate and used as the context for views, the adapter, image
	 * loading and intents.
	 */
	Context context;
	private LinearLayout show_pic_linear;// 展示图片的布局
	/**
	 * Shared by the gallery adapter, the screenshot strip and the big-image activity, which
	 * receives this same list as its extra.
	 */
	private List<String> mimgsList = new ArrayList<String>(); // 游戏详情大图集合
	private ImageView mgamedetail_top_appicon;// 游戏图片
	private TextView mgamedetail_top_desc, mgamedetail_top_appcate,
			mgamedetail_top_appversion, mgamedetail_top_appsize,
			mgamedetail_toptext, mgamedetail_top_appname, mgamedetail_top_gamename,
			mgamedetail_top_appdown;// 游戏信息
	private TextView mgame_xiaobian, mgame_guanjianzi; // 游戏小编，关键字
	private TextView mgamedetail_cate, mgamedetail_v;// 游戏类别，版本

	private Gallery mgamedetail_gallery; // 游戏展示图片
	private ImageAdapter mgamedetail_gallery_adapter;// 游戏展示图片适配器
	private RelativeLayout mtitle;
	private RatingBar mgamedetail_topstar; // 标题上的游戏星级

	private Button mgamedetail_downbtn;// 游戏详情下载按钮
	MyProgress probtn; // 带有进度的圆形按钮
	private Appinfo mgameinfo; // 游戏实体类

	private TextView mgengxinshijian, mlaiyuan;
	private Timer mTimer;
	private int prograss = 0; // 下载进度的百分比
	private int screenWidth, screenHeight;// 分辨率
	private String Tag = "GameDetailActivity";
	/**
	 * Written from the Timer thread every 100 ms and read on the UI thread when reporting, hence
	 * volatile.
	 */
	private volatile int stayMillis = 0; // 页面停留时长（毫秒）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamedetail);
		context = this;
		// The URL is the key into both maps below, so one of them must hold an entry for it;
		// otherwise mgameinfo stays null and initview cannot fill the page.
		String appUrl = getIntent().getStringExtra(
				Constact.TIAOZHUANAPPURL);
		
		// The download manager's entry is preferred, so a game already queued shows the progress
		// and state the manager keeps for it.
		if (DownloadService
		.getDownloadManager(this).urlMAP.containsKey(appUrl)) {
			mgameinfo = DownloadService.getDownloadManager(this).urlMAP.get(appUrl);
			
		} else {
			mgameinfo = Constact.detailMapData.get(appUrl);
		}
		
		// The raw pixel size is kept only for showScreenshots, which picks fixed thumbnail sizes
		// by exact resolution.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// The views are bound before the receiver is built and registered, because its callbacks
		// write to probtn and mgamedetail_downbtn.
		initview();

		mbroadcastReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				/**
				 * 上面的文件地址加入到下载管理器中后，需要注册广播进行监听该地址的下载状态
				 */
				if (intent.getStringExtra("appdownloadurl").equals(mgameinfo.getAppUrl())) {
					if (intent.getAction().equals("com.huiwan.download.failure")) {
						probtn.setText("失败");
						LogUtils.i("detail_FAILUREDOWNLOAD");
					}else if (intent.getAction().equals("com.huiwan.download.onloading")) {
						probtn.setText("暂停");
						/**
		                 * 计算文件下载进度百分比
		                 */
		                if (mgameinfo.getFileLength()>0) {
		                	// The percentage comes from mgameinfo's own progress and length, not
		                	// from the intent, and is skipped while either is 0; for example
		                	// 2500000 of 10000000 bytes gives 25.
		                	if (mgameinfo.getProgress()>0) {
		                		probtn.setProgress((int)(mgameinfo.getProgress()*100/mgameinfo.getFileLength()));
							}
		                
		                }
		               
		               LogUtils.i("detail_getProgress:"+mgameinfo.getProgress()); 
		               LogUtils.i("detail_getFileLength:"+mgameinfo.getFileLength());
		                LogUtils.i("detail_ONLOADINGDOWNLOAD");
					}else if (intent.getAction().equals("com.huiwan.download.start")) {
						probtn.setText("暂停");
						LogUtils.i("detail_STARTDOWNLOAD");
					}else if (intent.getAction().equals("com.huiwan.download.stop")) {
						probtn.setText("下载");
						LogUtils.i("detail_STOPDOWNLOAD");
					}else if (intent.getAction().equals("com.huiwan.download.success")) {
						// On success the package name and save path are stored, and the progress
						// button gives way to the plain button labelled for install.
						PreferenceUtils.setInstallPkgInfo(mgameinfo.getAppPackageName(), mgameinfo.getFileSavePath());
						mgamedetail_downbtn.setText("安装");
						mgamedetail_downbtn.setVisibility(View.VISIBLE);
						probtn.setVisibility(View.GONE);
						
						
						LogUtils.i("detail_SUCCESSDOWNLOAD");
					}else if (intent.getAction().equals("com.huiwan.download.waiting")) {
						probtn.setText("等待");
						LogUtils.i("detail_WAITINGDOWNLOAD");
					}
				}
				
							}
		};
		Tools.registerBraodcast(this, mbroadcastReceiver);
	}

	private void initview() {
		mtitle = (RelativeLayout) findViewById(R.id.title);
		mgamedetail_topstar = (RatingBar) findViewById(R.id.gamedetail_top_ratingBar);// 标题上的游戏星级
		mgamedetail_gallery = (Gallery) findViewById(R.id.gamedetail_center_gallery);
		mgamedetail_top_appname = (TextView) findViewById(R.id.gamedetail_toptext);
		mgamedetail_top_appicon = (ImageView) findViewById(R.id.gamedetail_top_img);// 游戏图片
		mgamedetail_top_appcate = (TextView) findViewById(R.id.gamedetail_top_catetext);
		mgamedetail_top_appversion = (TextView) findViewById(R.id.gamedetail_top_appversion);
		mgamedetail_top_appsize = (TextView) findViewById(R.id.gamedetail_top_appsize);
		mgamedetail_top_desc = (TextView) findViewById(R.id.gamedetail_bottom_desc);
		mgamedetail_downbtn = (Button) findViewById(R.id.gamedetail_bottom_down);
		show_pic_linear = (LinearLayout) findViewById(R.id.show_pic_linaerlayout);

		mgamedetail_top_gamename = (TextView) findViewById(R.id.gamedetail_top_appname);
		mgamedetail_top_appdown = (TextView) findViewById(R.id.gamedetail_top_appdown);
		mgamedetail_cate = (TextView) findViewById(R.id.gamedetail_cate);
		mgamedetail_v = (TextView) findViewById(R.id.gamedetail_v);

		mgame_xiaobian = (TextView) findViewById(R.id.gamedetail_bottom_desc1);
		probtn = (MyProgress) findViewById(R.id.progid);
		mgame_guanjianzi = (TextView) findViewById(R.id.game_guanjianzi);
		mgengxinshijian = (TextView) findViewById(R.id.gamedetail_gengxinshijian);
		mlaiyuan = (TextView) findViewById(R.id.gamedetail_laiyuan);

		// The progress button starts with the same download-and-size label as the plain button,
		// but stays hidden until a download begins.
		probtn.setText("下载" + mgameinfo.getAppSize() + "MB");
		// 游戏详情下面图片赋值
		mgamedetail_gallery_adapter = new ImageAdapter(context);
		mgamedetail_gallery.setAdapter(mgamedetail_gallery_adapter);

		// The gallery opens on its third item rather than the first.
		mgamedetail_gallery.setSelection(2);

		// 标题显示游戏评星
		if (mgameinfo.getmAppstar().equals("")) {
			mgamedetail_topstar.setRating((float) 2.5);
		} else {
			mgamedetail_topstar.setRating(Float.parseFloat(mgameinfo
					.getmAppstar()));
		}

		// 显示游戏图标
		BitmapUtils bt = new BitmapUtils(context);
		// BitmapUtils loads the icon from its URL into the view without blocking this method.
		bt.display(mgamedetail_top_appicon, mgameinfo.getAppIcon());

		mgame_guanjianzi.setText(mgameinfo.getGuanjianzi());
		// The stored modification time is turned into a yyyy-MM-dd date by TimeStampUnixDate.
		mgengxinshijian.setText("更新时间："
				+ TimeStampUnixDate(mgameinfo.getLast_modify(), "yyyy-MM-dd"));
		mlaiyuan.setText("来源: " + mgameinfo.getSource());
		mgame_xiaobian.setText(mgameinfo.getmAppa());

		mgamedetail_top_appcate.setText("类       型:" + mgameinfo.getCat_nama());
		mgamedetail_top_appsize.setText("游戏大小:" + mgameinfo.getAppSize());
		mgamedetail_top_appversion.setText("游戏版本:" + mgameinfo.getmAppVersion());
		mgamedetail_top_gamename.setText(mgameinfo.getAppName());

		mgamedetail_top_appdown.setText(mgameinfo.getDownload_num()+"人已下载");
		mgamedetail_cate.setText("软件类别："+mgameinfo.getCat_nama());
		mgamedetail_v.setText("版本号：  "+mgameinfo.getmAppVersion());
		mgamedetail_top_appname.setText(mgameinfo.getAppName());

		// 游戏底部描述
		mgamedetail_top_desc.setText(mgameinfo.getAppIntroduce());

		// The five screenshot getters are added and the ones the game lacks, left null by the list
		// parsers, are dropped, so the list holds only the screenshots the game has.
		mimgsList.add(mgameinfo.getAppSrc1());
		mimgsList.add(mgameinfo.getAppSrc2());
		mimgsList.add(mgameinfo.getAppSrc3());
		mimgsList.add(mgameinfo.getmAppSrc4());
		mimgsList.add(mgameinfo.getmAppSrc5());
		mimgsList.removeAll(Collections.singleton(null));
		// The adapter reads mimgsList directly, so it must be told once the list is filled.
		mgamedetail_gallery_adapter.notifyDataSetChanged();
		// 创建展示图片
		showScreenshots();

		mgamedetail_downbtn.setText("下载" + mgameinfo.getAppSize() + "MB");
		// Any recorded progress means a download exists, so the plain button is hidden here;
		// onResume then decides which button shows.
		if (mgameinfo.getProgress()>0) {
			mgamedetail_downbtn.setVisibility(View.GONE);
		}else {
			mgamedetail_downbtn.setVisibility(View.VISIBLE);
		}
		
		probtn.setVisibility(View.GONE);

		// 游戏下载按钮监听
		mgamedetail_downbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// A true result means a new download was queued: a toast is shown, the stay
					// time so far is reported with the page tag, and the progress button replaces
					// the plain one.
					if (DownloadService.getDownloadManager(context).addNewDownload(mgameinfo)) {
						Toast.makeText(context, R.string.game_down_yiyou,Toast.LENGTH_LONG).show();
						MainActivity.upMaidian1("1100003", Tag, stayMillis+"", "");
						// 游戏下载
						mgamedetail_downbtn.setVisibility(View.GONE);
						probtn.setVisibility(View.VISIBLE);
					}else if (!Tools.isExistApp(mgameinfo.getAppPackageName())&&mgameinfo.getState()==HttpHandler.State.SUCCESS){
						File file = new File(mgameinfo.getFileSavePath());
						if (file.exists()) {
							Tools.installApk(getApplicationContext(), file);
						}else {
							// The callbacks are empty; the page learns of progress only from the
							// broadcasts the receiver handles.
							DownloadService.getDownloadManager(context).resumeDownload(mgameinfo, new RequestCallBack<File>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									
								}

								@Override
								public void onSuccess(ResponseInfo<File> arg0) {
									
								}
							});
							
							// 游戏下载
							mgamedetail_downbtn.setVisibility(View.GONE);
							probtn.setVisibility(View.VISIBLE);
						}
						
					}else if(Tools.isExistApp(mgameinfo.getAppPackageName())&&mgameinfo.getState()==HttpHandler.State.SUCCESS){
						startApp(mgameinfo.getAppPackageName());
					}
				} catch (DbException e) {
					// Failures from the download manager are only logged, and the buttons stay as
					// they were.
					LogUtils.e(e.getMessage(), e);
				}
			}
		});

		// 带有进度的圆形按钮点击事件
		probtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The click acts on the current download state: CANCELLED and FAILURE resume,
				// LOADING stops, and the other states only log.
				HttpHandler.State state = mgameinfo.getState();
				Log.i("liym", "mgameinfo===>"+mgameinfo.getState());
				switch (state) {
				case CANCELLED:
					try {
						DownloadService.getDownloadManager(context).resumeDownload(mgameinfo, new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								
							}
						});
						// Message 2 makes the handler label the button 暂停; message 1 below labels
						// it 继续.
						mUIHandler.sendEmptyMessage(2);
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				case SUCCESS:
					LogUtils.i("detail___success");
					break;
				case FAILURE:
					try {
						DownloadService.getDownloadManager(context).resumeDownload(mgameinfo, new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								
							}
						});
						mUIHandler.sendEmptyMessage(2);
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				case LOADING:
					/**
					 * 如果是已经在下载状态下的，需要停止下载
					 */
					try {
						DownloadService.getDownloadManager(context).stopDownload(mgameinfo);
						mUIHandler.sendEmptyMessage(1);
					} catch (DbException e) {
						e.printStackTrace();
					}
					

					break;
				case STARTED:
					LogUtils.i("detail___started");
					break;
				case WAITING:
					LogUtils.i("detail___waiting");
					break;
				default:
					LogUtils.i("detail___default");
					break;
				}

			}
		});
	}
	
	
	  @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Unregistering here keeps the receiver from writing to this activity's views after it
	    	// is destroyed.
	    	LocalBroadcastManager.getInstance(GameDetailActivity.this).unregisterReceiver(mbroadcastReceiver);
	    }

	/**
	 * Created on the main thread when the activity is built, so its messages change labels on the
	 * UI thread.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				probtn.setText("继续");
				break;
			case 2:
				probtn.setText("暂停");
				break;
			default:
				break;
			}
		}

	};

	private BroadcastReceiver mbroadcastReceiver;

	/**
	 * Its View parameter fits an android:onClick handler; it simply closes the page.
	 */
	public void finish(View v) {
		finish();
	}
	  //时间转变
		public String TimeStampUnixDate(String timestampString,String formats) {
		  	SimpleDateFormat format = new SimpleDateFormat(formats);
		  	String d = format.format(new Long(timestampString));
			try {
				format.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    
		    return d;   
		} 
	  
	  
	/** 根据图片地址生成展示图片 **/
	private void showScreenshots() {

		// Builds one thumbnail per screenshot URL, each opening the full-size viewer at its own
		// position.
		int shownum = mimgsList.size();
		Log.i("density", "shownum _is:" + shownum);
		// 如果数量等于0，则默认为1 生成一个图片
		if (shownum == 0)
			shownum = 1;

		// The strip is rebuilt only when its child count differs from the wanted count, so a
		// second call with the same list adds no duplicates.
		if (show_pic_linear.getChildCount() != shownum) {

			for (int i = 1; i <= shownum; i++) {
				// Copied into a final local so the click listener opens the viewer at this image's
				// zero-based position.
				final int index = i - 1;
				ImageView show_image = new ImageView(context);

				LinearLayout.LayoutParams params;
				// Thumbnail sizes are fixed pixels for a few exact resolutions; any other size,
				// such as 720 by 1280, gets 240 by 400.
				if (screenWidth == 1080 && screenHeight == 1776) {
					params = new LinearLayout.LayoutParams(350, 550);
				} else if (screenWidth == 1080 && screenHeight == 1920) {
					params = new LinearLayout.LayoutParams(370, 580);
				} else if (screenWidth == 720 && screenHeight == 1184) {
					params = new LinearLayout.LayoutParams(200,  380);
				} else if (screenWidth == 540 && screenHeight == 960) {
					params = new LinearLayout.LayoutParams(180, 330);
				} else if (screenWidth == 480 && screenHeight == 800) {
					params = new LinearLayout.LayoutParams(180,  330);
				} else if (screenWidth == 480 && screenHeight == 854) {
					params = new LinearLayout.LayoutParams(180,  330);
				} else {
					params = new LinearLayout.LayoutParams(240, 400);
				}

				// Margins of 10 left and right and 5 top and bottom space the thumbnails apart.
				params.setMargins(10, 5, 10, 5);

				show_image.setLayoutParams(params);

				// 缩略图的图片
				final StringBuffer bigImageUrl = new StringBuffer(
						mimgsList.get(i - 1));

				// 设置图片链接
				show_image.setTag(bigImageUrl.toString());

				// 增加点击事件
				show_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click reports an event with the game id, then opens
						// GameDetailBigimgActivity with the whole list and this index, with no
						// transition animation.
						MainActivity.upMaidian1("1110006","", "", mgameinfo.getAppId());
						Intent intent = new Intent(context,
								GameDetailBigimgActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("imgslist",
								(Serializable) mimgsList);
						bundle.putInt("pos", index);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(0, 0);

					}
				});

				// 将图片添加到线性表中
				show_pic_linear.addView(show_image, i - 1);

				BitmapUtils bt = new BitmapUtils(context);
				bt.display(show_image, bigImageUrl.toString());

				show_image.setVisibility(ImageView.VISIBLE);
			}
		}

	}

	/**
	 * 游戏下面的展示图片适配器
	 * 
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context ctx) {
			context = ctx;
		}

		@Override
		public int getCount() {
			return mimgsList.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position; the URL is read from mimgsList in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// Each call builds a new view and starts a new load; the recycled view argument is not
			// reused.
			ImageView imageView = new ImageView(context);
			BitmapUtils bt = new BitmapUtils(context);
			bt.display(imageView, mimgsList.get(position));
			// FIT_XY stretches every screenshot to the fixed 200 by 310 cell whatever its aspect
			// ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(200, 310));
			return imageView;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// A new timer starts each time the page comes forward; onPause cancels it.
		setTimerTask();
		// The plain button's label is chosen first: install when a finished file exists, download
		// again when it is gone, open when the package is installed.
		if (!Tools.isExistApp(mgameinfo.getAppPackageName())&&mgameinfo.getState()==HttpHandler.State.SUCCESS) {
			File file = new File(mgameinfo.getFileSavePath());
			if (file.exists()) {
				mgamedetail_downbtn.setText(R.string.game_install);
			}else {
				mgamedetail_downbtn.setText("下载" + mgameinfo.getAppSize() + "MB");
			}
			
		}else if (Tools.isExistApp(mgameinfo.getAppPackageName())) {
			mgamedetail_downbtn.setText(R.string.game_open);
		}
		// Visibility follows progress: with none only the plain button shows; with some the
		// progress button shows, labelled by state, and in STARTED, WAITING or SUCCESS below 100
		// percent it keeps its current label.
		if (mgameinfo.getProgress()>0) {
			mgamedetail_downbtn.setVisibility(View.GONE);
			probtn.setVisibility(View.VISIBLE);
			// As in the receiver, the percentage is only worked out once the file length is known;
			// 100 means the file is complete and the plain button returns.
			if (mgameinfo.getFileLength()>0 && (int)(mgameinfo.getProgress()*100/mgameinfo.getFileLength()) == 100) {
				mgamedetail_downbtn.setVisibility(View.VISIBLE);
				probtn.setVisibility(View.GONE);
			}else if (mgameinfo.getState()==HttpHandler.State.LOADING) {
				probtn.setText("暂停");
				mgamedetail_downbtn.setVisibility(View.GONE);
				probtn.setVisibility(View.VISIBLE);
			}else if (mgameinfo.getState()==HttpHandler.State.CANCELLED) {
				probtn.setText("继续");
				mgamedetail_downbtn.setVisibility(View.GONE);
				probtn.setVisibility(View.VISIBLE);
			}else if (mgameinfo.getState()==HttpHandler.State.FAILURE) {
				probtn.setText("继续");
				mgamedetail_downbtn.setVisibility(View.GONE);
				probtn.setVisibility(View.VISIBLE);
			}
		}else {
			mgamedetail_downbtn.setVisibility(View.VISIBLE);
			probtn.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The timer is stopped before the stay time is reported, and the count is reset so the
		// next visit starts from 0.
		mTimer.cancel();
		MainActivity.upMaidian1("1100002",Tag, stayMillis+"", "");
		stayMillis = 0;
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void setTimerTask() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each tick adds 100, so the count is visible time rounded down to 100 ms; a 3.05
				// second stay reports 3000.
				stayMillis = stayMillis + 100;
			}
		}, 100, 100);

	}
	
	private void startApp(String pkgName) {
		// Launch only when the package is known to the package manager; a package without a
		// launcher activity has no launch intent, and then nothing is opened.
		if (isPackageExist(getApplicationContext(), pkgName)) {
			Intent in = getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(pkgName);
			if (in == null) {
				return;
			}
			// A SecurityException from startActivity is swallowed, so a refused launch opens
			// nothing and shows nothing.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(in);
			} catch (SecurityException e) {

			}
		}
	}
	/**
	 * Returns false for a null or empty name; otherwise true when the package manager finds the
	 * package, including, through GET_UNINSTALLED_PACKAGES, one uninstalled with its data kept.
	 */
	public boolean isPackageExist(Context context, String packageName) {
		boolean bRet = false;
		if (packageName != null && !"".equals(packageName)) {
			try {
				context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				bRet = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return bRet;
	}
}
