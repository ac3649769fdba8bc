/*
 * Settings screen that switches push and the stored delete option, shows the installed version
 * name, opens the about and feedback screens and runs a manual update check. The check sends the
 * installed version code to the server and keeps the reply in static HttpConnectBase fields. If
 * the reply's version is higher, the user is offered a download, which empties the local folder
 * and hands one url-to-file entry to UpdataService. A Timer started in onResume counts time on
 * screen in 100 ms steps, and onPause stops it, reports the total through MainActivity.upMaidian1
 * and resets it.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.updata.UpdataService;
import com.quabemex.huiwan.util.NetworkUtils;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.util.ToastUtil;
import com.quabemex.huiwan.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

	/**
	 * Set when the activity is constructed, so inner listeners and callbacks can use the activity
	 * as their context.
	 */
	private Context mContext = this;
	private ToggleButton mPushTogBtn;
	private ToggleButton mDeleteTogBtn;
	private View mTitleBackground;
	private String Tag = "SettingActivity";
	/**
	 * Written by the timer thread and read on the main thread, hence volatile; 3 s on screen gives
	 * about 3000 after 30 ticks.
	 */
	private volatile int stayMillis = 0;  //页面停留时长(毫秒)
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingactivity_layout);
		initview();
		
	}

	public void AboutUs(View view) {
		// 关于汇玩
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		
	}

	public void feedback(View view) {
		// 反馈
		
		
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
		
	}

	public void Finish(View view) {
		this.finish();
		
	}

	public void CheckUpdate(View view) {
		// 检查更新
		MainActivity.upMaidian1("1110012", Tag, stayMillis + "", "");
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			// Passing true makes every outcome show a dialog; with false the reply is only stored.
			upAppUpinfo(true, Tools.getCurrentVersionCode(mContext) + "");
		} else {
			ToastUtil.showPromptDialog(this, 0, R.string.dlg_title1, R.string.network_error);
		}
		
	}
	
	private void upAppUpinfo(boolean isClick, String ver) {
		Log.i("mira", "ver===" + ver);
		// The reply is kept in static fields, so it outlives this screen and is read again when
		// the user confirms the download.
		HttpConnectBase.getAppUpInfo("com.quabemex.huiwan", ver, "android", android.os.Build.VERSION.RELEASE, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("tomr", "upAppUpinfo____onFailure" + error.getExceptionCode() + ":" + msg);
				// A 404 shows the same type 1 dialog as a reply with no newer version; any other
				// failure shows the type 2 dialog, and nothing is shown unless isClick is true.
				if (error.getExceptionCode() == 404 && isClick) {
					ToastUtil.showPromptDialog(SettingActivity.this, 1, R.string.dlg_title2, R.string.dlg_content1);
				} else if(isClick){
					ToastUtil.showPromptDialog(SettingActivity.this, 2, R.string.dlg_title2, R.string.dlg_content2);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonobject = new JSONObject(responseInfo.result);
					HttpConnectBase.sAppDurl = jsonobject.getString("url");
					HttpConnectBase.sAppVersion = jsonobject.getString("ver");
					HttpConnectBase.sAppIn = jsonobject.getString("intro");
					HttpConnectBase.sVName = jsonobject.getString("vname");
					// Keeps the reply's name for the file name that downApp builds; until a reply
					// is read, the default stays.
					vnameString = HttpConnectBase.sVName;
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be read is a failed check, not a reason to reuse an
					// earlier reply's version and url.
					if (isClick) {
						ToastUtil.showPromptDialog(SettingActivity.this, 2, R.string.dlg_title2, R.string.dlg_content2);
					}
					return;
				}
				
				 Log.i("tomr", "upAppUpinfo____onSuccess______result:" + responseInfo.result);
				if (isClick) {
					if (HttpConnectBase.sAppVersion != null && !HttpConnectBase.sAppVersion.equals("")) {
						// The server's ver is parsed as an integer and compared with the installed
						// code: "12" against code 11 offers the download, while "11" or lower
						// shows the prompt.
						if (Integer.valueOf(HttpConnectBase.sAppVersion) > Tools.getCurrentVersionCode(mContext)) {
							ToastUtil.showChooseDialog(SettingActivity.this, HttpConnectBase.sAppIn, new ToastUtil.MyRequestCallBack<String>() {

								@Override
								public void onClickOk() {
									// Reads the url when the user confirms, so it comes from the
									// latest reply that was read successfully.
									downApp(mContext, HttpConnectBase.sAppDurl);
								}

								@Override
								public void onClickNo() {
									
								}

							});
						} else {
							ToastUtil.showPromptDialog(SettingActivity.this, 1, R.string.dlg_title2, R.string.dlg_content1);
						}
					}
				} else {
					if (HttpConnectBase.sAppVersion != null && !HttpConnectBase.sAppVersion.equals("")) {
						if (Integer.valueOf(HttpConnectBase.sAppVersion) > Tools.getCurrentVersionCode(mContext)) {
						}
					}
				}
			}

		});
	}

	private String vnameString = "huiwan.apk";

	/**
	 * The download folder; downApp deletes it and then recreates it before each download.
	 */
	String local = Environment.getExternalStorageDirectory() + "/huiwan/";

	private void downApp(Context context, String url) {
		if (url != null && !url.equals("")) {
			// Removes earlier downloads so that the new file is the folder's only content.
			deleteDir();
			File extDir = new File(local);
			if (!extDir.exists()) {
				// mkdir creates one level only, and the exists check that follows catches a create
				// that failed.
				extDir.mkdir();
			}
			if (extDir.exists()) {
				// Clearing first leaves this url as the map's only entry when the service starts.
				UpdataService.values.clear();
				Log.i("janek", "url=" + url);
				// getName drops any path part of the name, so "a/b" becomes "b" and the file is
				// written as local + "b.apk".
				String apkName = new File(vnameString).getName();
				UpdataService.values.put(url, local + apkName + ".apk");
				Log.i("janek", "local=" + local + apkName + ".apk");
				Intent intent = new Intent(mContext, UpdataService.class);
				startService(intent);
			} else {
				ToastUtil.showPromptDialog(SettingActivity.this, 2, "", "SD卡状态异常");
			}
		}
	}

	public void deleteDir() {
		deleteDir(new File(local));
	}

	// 递归删除目录及其内容
	private void deleteDir(File dir) {
		// A missing path or a plain file leaves nothing to delete.
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		if (dir.listFiles() != null) {
			// Files are deleted directly and subfolders recursively, so the folder is empty by the
			// final delete; a failed delete is ignored.
			for (File file : dir.listFiles()) {
				if (file.exists() && file.isFile()) {
					file.delete();
				} else if (file.exists() && file.isDirectory()) {
					deleteDir(file);
				}
			}
		}
		dir.delete();
	}
	
	private void initview(){
		TextView ver = (TextView)findViewById(R.id.clear_text);
		// An error while reading the version name is only logged, and the text view keeps its
		// layout text.
		try {
			ver.setText("当前版本  "+Tools.getVersionName(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mPushTogBtn = (ToggleButton)this.findViewById(R.id.push_togbtn);
		// The saved value is set before the listener is attached, so loading it neither stops nor
		// resumes push.
		mPushTogBtn.setChecked(PreferenceUtils.getPush(SettingActivity.this));
		mPushTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferenceUtils.setPush(mContext, true);
					JPushInterface.resumePush(mContext);
					
				}else{
					PreferenceUtils.setPush(mContext, false);
					JPushInterface.stopPush(mContext);
					
				}
			}
		});
		mDeleteTogBtn = (ToggleButton)findViewById(R.id.delete_togbtn);
		mDeleteTogBtn.setChecked(PreferenceUtils.getDelete(this));
		mDeleteTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferenceUtils.setDelete(mContext, true);
				}else{
					PreferenceUtils.setDelete(mContext, false);
				}
			}
		});
		mTitleBackground = (RelativeLayout)findViewById(R.id.title_layout);
		// Only the R string is checked for emptiness; all three stored strings are then parsed as
		// integers for the title colour.
		if (PreferenceUtils.getRGBIMgR().length() > 0) {
			mTitleBackground.setBackgroundColor(Color.rgb(
					Integer.valueOf(PreferenceUtils.getRGBIMgR()),
					Integer.valueOf(PreferenceUtils.getRGBIMgG()),
					Integer.valueOf(PreferenceUtils.getRGBIMgB())));
		}
		
	}
	
	@Override
	protected void onResume() {
		// A new Timer is built on every resume because a cancelled Timer cannot be scheduled
		// again.
		setTimerTask();			//启动定时器
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Counting stops before the total is reported, and the reset after it makes the next visit
		// start from zero.
		mTimer.cancel();		//停止定时器
		MainActivity.upMaidian1("1110009", Tag, stayMillis + "", "");
		stayMillis = 0;
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void setTimerTask(){  
        //得到一个Timer实例  
        mTimer = new Timer();  
        // The first tick comes after 100 ms and then every 100 ms on the Timer's own thread, so
        // the count is rounded down to whole steps.
        mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				stayMillis = stayMillis + 100;
			}
		}, 100, 100);
	}
}
