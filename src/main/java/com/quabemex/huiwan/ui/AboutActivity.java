/*
 * Runs the About screen: it tints the title bar from stored RGB values, silently asks the server
 * for the latest version code on create, and offers a share chooser and a manual update check. The
 * manual check fills shared static fields of HttpConnectBase from the reply and shows a dialog. On
 * confirmation it clears the local download folder and hands one url-to-path pair to
 * UpdataService. A timer started in onResume counts time on screen in 100 ms steps, and onPause
 * reports that count and resets it.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity {
	private View mTitleBackground;// 主标题View
	private TextView mVerText;
	private Context mContext = AboutActivity.this;
	private Timer mTimer;
	private String Tag = "AboutActivity";
	/**
	 * volatile because the timer thread writes it and the main thread reads it in onPause.
	 */
	private volatile int stayMillis = 0;
	private String vnameString = "huiwan.apk";
	
	/**
	 * Computed once when the activity is created; all downloads and deletions below work inside
	 * this folder.
	 */
	String local = Environment.getExternalStorageDirectory()+"/huiwan/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutactivity_layout);
		mVerText = (TextView) findViewById(R.id.ver_text);
		mTitleBackground = (RelativeLayout)findViewById(R.id.title_layout);
		// 主标题区域切换背景色
		if(PreferenceUtils.getRGBIMgR().length()>0){
			// The three stored color strings are parsed with Integer.valueOf, so they must hold
			// decimal numbers. The color is set only when the red value is non-empty.
			mTitleBackground.setBackgroundColor(Color.rgb(Integer.valueOf(PreferenceUtils.getRGBIMgR()), Integer.valueOf(PreferenceUtils.getRGBIMgG()), Integer.valueOf(PreferenceUtils.getRGBIMgB())));
		}
		
		// 静默检查更新
		HideCheckUpdates();
	}
	
	private void initShare() {
	}

	/**
	 * Sends the app name and version name as plain text through a system chooser.
	 */
	public void ShareFriend(View v){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + Tools.getVersionName(mContext));
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	}

	/**
	 * 隐式检查更新
	 */
  	private void HideCheckUpdates() {
    	if (NetworkUtils.isNetworkAvailable(mContext)) {
    		String versionCode = String.valueOf(Tools.getCurrentVersionCode(mContext));
    		HttpConnectBase.getAppUpInfo("com.quabemex.huiwan", versionCode, "android", "4.0", new RequestCallBack<String>() {
    			@Override
    			public void onFailure(HttpException arg0, String arg1) {
    			}    
    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				try {
    					JSONObject  jsonobject = new JSONObject(responseInfo.result);
    					// Written to the shared static field, so other code reading
    					// HttpConnectBase.sAppVersion sees the value from this reply.
    					HttpConnectBase.sAppVersion = jsonobject.getString("ver");    //服务器的版本号
    				} catch (JSONException e) {
    					e.printStackTrace();
    					return;
    				}
    			    // The server version is parsed as an int and compared with the installed
    			    // version code. For example, ver 12 against installed 11 changes the label,
    			    // while 11 or lower leaves it as is.
    			    if(HttpConnectBase.sAppVersion != null && !HttpConnectBase.sAppVersion.equals("") && Integer.valueOf(HttpConnectBase.sAppVersion)> Tools.getCurrentVersionCode(mContext)) {
    			    	// 在版本检测按钮上显示有更新
    			    	mVerText.setText("有新版本");
    			    }
    			}
    		});
    	}
	}
	
    /**
     * 显示指定更新
     * @param v
     */
	public void CheckForUpdates(View v) {
		if (NetworkUtils.isNetworkAvailable(mContext)) {
        	String versionCode = String.valueOf(Tools.getCurrentVersionCode(mContext));
        	upAppUpinfo(true, versionCode);
        } else {
        	ToastUtil.showPromptDialog(this, 0, R.string.dlg_title1, R.string.network_error);
        }
	}
	
	/**
	 * 服务器获取应用更新信息
	 * @param isClick
	 * 		true:显示更新对话框
	 * 		false:隐式更新
	 * @param versionCode
	 */
	private void upAppUpinfo(final boolean isClick, String versionCode){
		 Log.i("qi", "ver==="+versionCode);
		 HttpConnectBase.getAppUpInfo("com.quabemex.huiwan",versionCode,"android","4.0",new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i("liym", "upAppUpinfo____onFailure"+error.getExceptionCode()+":"+msg);

					// A 404 gives the same dialog as an up-to-date result further down; any other
					// failure gives the general error dialog.
					if(error.getExceptionCode()==404 && isClick ==true){
					 	ToastUtil.showPromptDialog(MainActivity.mcontext, 1, R.string.dlg_title2, R.string.dlg_content1);
					}else if(isClick ==true){
						ToastUtil.showPromptDialog(MainActivity.mcontext, 2, R.string.dlg_title2, R.string.dlg_content2);
					}

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					JSONObject  jsonobject;
					try {
						jsonobject = new JSONObject(responseInfo.result);
						HttpConnectBase.sAppDurl= jsonobject.getString("url");        //从服务器获取相应的下载路径
						HttpConnectBase.sAppVersion = jsonobject.getString("ver");    //服务器的版本号
						HttpConnectBase.sAppIn = jsonobject.getString("intro");    //返回版本介绍
						HttpConnectBase.sVName = jsonobject.getString("vname");    // 返回版本名称
						// The server's version name becomes the base of the saved file name used
						// by downApp.
						vnameString = HttpConnectBase.sVName;
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that cannot be read is a failed check, not a reason to reuse an
						// earlier reply's version and url.
						if (isClick) {
							ToastUtil.showPromptDialog(MainActivity.mcontext, 2, R.string.dlg_title2, R.string.dlg_content2);
						}
						return;
					}
					Log.i("liym", "upAppUpinfo____onSuccess______result:"+responseInfo.result);

				    if (isClick) {     //显示更新
			         	if(HttpConnectBase.sAppVersion != null && !HttpConnectBase.sAppVersion.equals("")) {
			        	  // Only a strictly higher server version offers the download; an equal or
			        	  // lower one shows the up-to-date dialog.
			        	  if(Integer.valueOf(HttpConnectBase.sAppVersion) > Tools.getCurrentVersionCode(mContext)){
			        		  ToastUtil.showChooseDialog(AboutActivity.this, HttpConnectBase.sAppIn ,new ToastUtil.MyRequestCallBack<String>() {  
					                @Override
					                public void onClickOk() {        //下载新版本的安装包
					                    downApp(MainActivity.mcontext,HttpConnectBase.sAppDurl);
					                }

					                @Override
					                public void onClickNo() {
					                }
					            });
			        	  }else{
		        		    ToastUtil.showPromptDialog(MainActivity.mcontext, 1, R.string.dlg_title2, R.string.dlg_content1);
			        	  }
			        	}
				    } else {                                     //隐式获取信息  
				      if(HttpConnectBase.sAppVersion != null && !HttpConnectBase.sAppVersion.equals("") ) {
				    	  if(Integer.valueOf(HttpConnectBase.sAppVersion) > Tools.getCurrentVersionCode(mContext)){
				    	  }
				      }
				    }
				}
			});
	}

	private void downApp(Context context,String durl) {
		if(durl!=null && !durl.equals("")) {
			
			    // Removes the whole download folder and its contents first, so after the download
			    // the new package is the only file in it.
			    deleteDir();
                File extDir = new File(local);
       		    if(!extDir.exists()){
				     extDir.mkdir();
			    }
				
			   if(extDir.exists()){
                 // A server-supplied name such as ../x would resolve outside the folder, and in
                 // that case nothing is downloaded.
                 if (!isInsideDir(extDir, new File(local+vnameString+".apk"))) {
                     return;
                 }
                 // UpdataService.values is a static map shared with the service, and clearing it
                 // first leaves only this url and path in it.
                 UpdataService.values.clear();
				 Log.i("xiaodan", "url="+durl);
				 UpdataService.values.put(durl, local+vnameString+".apk");
				 Log.i("xiaodan", "local="+local+vnameString+".apk");
	    		 Intent intent = new Intent(mContext, UpdataService.class);
	   	         startService(intent);	
			  }else{
	   		     /*SD卡状态异常*/
			      ToastUtil.showPromptDialog(this, 2 , "",
	     				  "SD卡状态异常");
				}
        }
			
	}

	private boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling folder with the same prefix from passing. For
			// example, /sdcard/huiwan2/a.apk does not start with /sdcard/huiwan/.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

    /**
     * 删除目录下文件
     */
	public void deleteDir() {
		deleteDir(new File(local));
	}

	private void deleteDir(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		if(dir.listFiles() != null){
			for (File file : dir.listFiles()) {
				if (file.exists() && file.isFile())
					file.delete();
				else if (file.exists() && file.isDirectory())
					deleteDir(file); // 递规的方式删除文件夹
			}
		}
		// Runs after the loop because File.delete removes a directory only once it is empty.
		dir.delete();// 删除目录本身
	}
	
    /**
     * 退出关于页面
     */
    public void Finish(View v){
    	finish();
    }
    
	 @Override
	protected void onResume() {
		// A new Timer is made on each resume and onPause cancels it, so one timer runs while the
		// screen is shown.
		setTimerTask();
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mTimer.cancel();
		// Reports stay time in ms, counted by 100 ms ticks after a 100 ms delay, so 2.35 s on
		// screen reports 2300.
		MainActivity.upMaidian1("1110011",Tag,stayMillis+"","");
		stayMillis = 0;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	private void setTimerTask() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				stayMillis = stayMillis +100;
			}
		}, 100, 100);
	}
}
