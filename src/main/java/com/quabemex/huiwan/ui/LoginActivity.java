/*
 * Login screen that binds a phone number by SMS verification code and saves the session it gets
 * back. init picks the layout from the stored phone number, and the input watchers keep the number
 * to digits and the code to six characters. Asking for a code starts a 115-second countdown on the
 * get-code button and sends the request; binding sends number and code, then stores token, uid and
 * time and closes the screen. Separately, a Timer running from onResume to onPause counts time on
 * screen and reports it on pause.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.ContextUtil;
import com.quabemex.huiwan.util.EntryptLocalUser;
import com.quabemex.huiwan.util.NetworkUtils;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.util.ToastUtil;
import com.quabemex.huiwan.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText bindmno;
	private EditText etKey;
	private TextView mPhoneNum;
	private Button mExitbtn;
	private Button mLoginbtn;
	private LinearLayout mGetKeyPrompt;
	private LinearLayout mUnLogin;
	private LinearLayout mLoginFinish;
	private TextView mTvKeyPhoneNum;
	private TextView mBtnGetKey;
	private TextView mTvInvoteNum;
	private TimeCount mTime;
	private RelativeLayout mTitleBackground;
	private Context mContext;
	private Timer mTimer;
	private boolean mIsTimeing=true;
	/**
	 * Expected number of digits, set to 11 in onCreate; every length check in the watchers and
	 * click handlers compares against it.
	 */
	private int mPhoneNumLength;
	private String Tag = "LoginActivity";
	/**
	 * Written by the Timer thread every 100 ms and read and reset on the main thread in onPause;
	 * volatile makes each write visible across the two threads.
	 */
	private volatile int stayMillis = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The Android rule is that window features must be requested before setContentView, so
		// this has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐去标题栏
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loginactivity_layout);
		mPhoneNumLength = 11;
		// 115,000 ms in total with 1,000 ms ticks, so the button counts down in whole seconds from
		// about 115.
		mTime = new TimeCount(1000*115, 1000);
		// mContext has to be set before init, which reads the stored phone number through it.
		mContext=this;
		init();
		addEtListener();
	}

	private void init() {
		mUnLogin = (LinearLayout) findViewById(R.id.un_login);
		mLoginFinish = (LinearLayout) findViewById(R.id.login_finish);
		// An empty stored number selects the not-logged-in layout; any other value selects the
		// logged-in one. The code only makes the chosen layout visible.
		String num = PreferenceUtils.getLoginPhonenum(mContext);
		if (num.equals("")) {
			mUnLogin.setVisibility(View.VISIBLE);
		} else {
			mLoginFinish.setVisibility(View.VISIBLE);
			mPhoneNum = (TextView) findViewById(R.id.phone_num);
			// Only 11-character numbers are masked, e.g. "12345678901" becomes "123" + "****" +
			// "8901" = "123****8901"; other lengths are shown unchanged.
			if (num.length()==11) {
				num=num.substring(0, 3)+"****"+num.substring(7, 11);
			}
			mPhoneNum.setText(num);
		}

		bindmno = (EditText) findViewById(R.id.bind_mno);
		etKey = (EditText) findViewById(R.id.bind_mno_key);
		mGetKeyPrompt = (LinearLayout) findViewById(R.id.getkey_prompt_layout);
		// Hidden until a get-code request succeeds, when it shows which number the code was sent
		// to.
		mGetKeyPrompt.setVisibility(View.GONE);
		mTvKeyPhoneNum = (TextView) findViewById(R.id.tv_bind_getkey_phone);
		mBtnGetKey = (TextView) findViewById(R.id.btn_getKey);

		mTitleBackground = (RelativeLayout) findViewById(R.id.login_title_bg);
		mExitbtn = (Button) findViewById(R.id.exit_btn);
		mLoginbtn = (Button) findViewById(R.id.button_login);
	}

	private void addEtListener() {
		bindmno.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String teltext = bindmno.getText().toString();
				if (hasFocus) {
					// Puts the cursor at the end of the existing text whenever the field gains
					// focus.
					bindmno.setSelection(teltext.length());
					bindmno.setCursorVisible(true);
				}

			}
		});

		bindmno.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String teltext = bindmno.getText().toString();
				// Every non-digit is dropped, wherever it was typed or pasted. setText fires this
				// watcher again with the cleaned text, so the cursor goes to the end of what is left.
				if (teltext.trim().length() > 0 && !Tools.isNO(teltext)) {
					// 输入非数字时的处理
					bindmno.setText(teltext.replaceAll("[^0-9]", ""));
					bindmno.setSelection(bindmno.getText().length());
					ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,
							R.string.bind_error_no);
				} else if (teltext.trim().length() > mPhoneNumLength) {
					// 输入超过11位时的处理
					bindmno.setText(teltext.substring(0, mPhoneNumLength));
					bindmno.setSelection(bindmno.getText().length());
					if (mPhoneNumLength == 11) {
						ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,
								R.string.bind_error11);
					}
				} else if (teltext.trim().length() == mPhoneNumLength
						&& !Tools.isMobileNO(teltext)) {
					// A full-length entry that fails Tools.isMobileNO is left in place; only a
					// prompt is shown.
					ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,
							R.string.bind_error);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String teltext = etKey.getText().toString();
				if (hasFocus) {
					etKey.setSelection(teltext.length());
					etKey.setCursorVisible(true);
				}

			}
		});

		// Limits the code field to six characters: when the text grows past six, the character
		// just before the cursor (the one just entered) is removed and the cursor restored.
		etKey.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Only a reference is kept, so by afterTextChanged temp reflects the text after
				// the edit.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = etKey.getSelectionStart();
				selectionEnd = etKey.getSelectionEnd();
				if (temp.length()  > 6) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					etKey.setText(s);
					etKey.setSelection(tempSelection);
				}
			}
		});
	}

	/**
	 * Layout click handler; the keyboard is hidden before the screen closes.
	 */
	public void finish(View view) {
		clearEtFocus();
		finish();
	}

	public void exitlogin(View view) {
		// Clearing the stored number makes the next init show the not-logged-in layout.
		PreferenceUtils.setLoginPhonenum(LoginActivity.this, "");
		finish();
	}

	public void clickMno(View view) {
		// Requesting focus also runs the focus listener, which moves the cursor to the end.
		bindmno.requestFocus();
	}

	public void clickMnoKey(View view) {
		etKey.requestFocus();
	}

	private void clearEtFocus() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses bindmno's window token; both fields share the window, so this hides the keyboard
		// whichever field had focus.
		imm.hideSoftInputFromWindow(bindmno.getApplicationWindowToken(), 0);
		bindmno.clearFocus();
		etKey.clearFocus();
	}

	/**
	 * 获取校验码
	 * 
	 * @param view
	 */
	public void getMnokeyClick(View view) {
		// Checks run in order: empty number, then length and Tools.isMobileNO, then network. Each
		// failure shows its own prompt, and the keyboard is hidden in every case.
		if (bindmno.getText().toString() != null
				&& !bindmno.getText().toString().equals("")) {
			if (bindmno.getText().toString().trim().length() == mPhoneNumLength
					&& Tools.isMobileNO(bindmno.getText().toString())) {
				// 判断网络是否可用
				if (NetworkUtils.isNetworkAvailable(mContext)) {
					getsendcheck(bindmno.getText().toString().trim());
				} else {
					ToastUtil.showPromptDialog(LoginActivity.this,0, -1, R.string.network_error);
				}
			} else {
				ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,R.string.phonenum_error);
			}
		} else {
			ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,R.string.phonenum_no);
		}
		clearEtFocus();
	}

	/**
	 * 绑定手机号
	 * 
	 */
	public void bindMno(View view) {
		clearEtFocus();
		// Checks run number first, then code presence, then code length of exactly 6, then
		// network; only when all pass is the bind request sent.
		String teltext = bindmno.getText().toString();
		if (teltext.trim().length() == mPhoneNumLength
				&& Tools.isMobileNO(teltext)) {
			String keyString = etKey.getText().toString();
			if (keyString != null && !keyString.equals("")) {
				if (keyString.length() == 6) {
					// 判断网络是否可用
					if (NetworkUtils.isNetworkAvailable(mContext)) {
						// The last argument, icode, is always sent as an empty string from here.
						bindPhone(view,teltext,keyString,"");
					} else {
						ToastUtil.showPromptDialog(LoginActivity.this,0, -1, R.string.network_error);
					}
				} else {
					ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,R.string.key_error);
				}
			} else {
				ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,R.string.key_no);
			}
		} else if (teltext.trim().length() < mPhoneNumLength
				|| !Tools.isMobileNO(teltext)) {
			// Reached when the number is short or fails Tools.isMobileNO; an empty field gets
			// phonenum_no and anything else gets bind_error.
			if (teltext.trim().length() == 0 || teltext.equals("")) {
				ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,R.string.phonenum_no);
			} else {
				ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,R.string.bind_error);
			}
		}
	}
	
	private void getsendcheck(String phonenum){
		mIsTimeing=true;
		// The countdown starts before the request and keeps running if it fails, so the button
		// stays disabled for the full period either way.
		mTime.start();
		HttpConnectBase.getsendCheck(phonenum,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Log.i("liym",
						"sendCheck____onFailure"
								+ exception.getExceptionCode()
								+ ":" + message);
				ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,R.string.bind_getkey_error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("liym",
						"sendCheck____onSuccess______result:"
								+ response.result);
				mGetKeyPrompt.setVisibility(View.VISIBLE);
				// Shows the number as it is in the field when the response arrives, which may
				// differ from the one sent if it was edited meanwhile.
				mTvKeyPhoneNum.setText(bindmno.getText().toString().trim());
				ToastUtil.showPromptDialog(LoginActivity.this, 1, -1,R.string.bind_getkey_right);
			}
		});
	}
	
	private void bindPhone(View view,final String phone,final String checknum,String icode){
		HttpConnectBase.getbindPhone(phone,checknum, icode, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Log.i("liym",
						"bindPhone____onFailure"
								+ exception.getExceptionCode()
								+ ":" + message);
				// The HttpException code picks the message: three specific codes each have their
				// own text, and any other failure gets bind_resulterror.
				if (exception.getExceptionCode()==406) {
					ToastUtil.showPromptDialog(LoginActivity.this, 2, "","验证码错误");
				} else if (exception.getExceptionCode()==409) {
					ToastUtil.showPromptDialog(LoginActivity.this, 2, "","用户已经绑定过手机");
				} else if (exception.getExceptionCode()==419) {
					ToastUtil.showPromptDialog(LoginActivity.this, 2, "","验证码已过期");
				} else {
					ToastUtil.showPromptDialog(LoginActivity.this, 2, -1,R.string.bind_resulterror);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("liym", "bindPhone____onSuccess");
				ToastUtil.showPromptDialog(LoginActivity.this, 1, -1,R.string.bind_success);
				// If any key is missing, the JSONException skips the remaining stores here, but
				// the phone number is still saved and the screen still closes.
				try {
					JSONObject jsonobject = new JSONObject(response.result);
					HttpConnectBase.sAtok = jsonobject.getString("atok");
					HttpConnectBase.sUserID = jsonobject.getString("uid");
					// The token is stored through the ContextUtil instance, while the uid uses
					// this activity's context.
					PreferenceUtils.setAtok(ContextUtil.getInstance(), HttpConnectBase.sAtok);
					PreferenceUtils.setUid(mContext, HttpConnectBase.sUserID);
					String atoktime = jsonobject.getString("time");
					PreferenceUtils.setAtokTime(atoktime);
					EntryptLocalUser.writeSDFile(HttpConnectBase.sUserID,
							HttpConnectBase.sAtok, atoktime,Constact.NORMALUSER);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PreferenceUtils.setLoginPhonenum(mContext, phone);
				ToastUtil.showPromptDialog(LoginActivity.this, 1, "","登陆成功！");
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// onPause cancels the Timer, and a cancelled java.util.Timer cannot be rescheduled, so
		// each resume creates a new one.
		setTimerTask();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A running get-code countdown would keep updating this screen's views after it is gone.
		mTime.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mTimer.cancel();
		// The stay time is reported and then reset, so each visible period is counted on its own.
		MainActivity.upMaidian1("", Tag, stayMillis + "", "");
		stayMillis = 0;
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void setTimerTask() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each tick adds 100 after an initial 100 ms delay; a 2.5-second visit gives 25
				// ticks, reported as about 2500.
				stayMillis = stayMillis + 100;
			}
		}, 100, 100);
	}
	
	/**
	 * Drives the get-code button. onTick disables the button and shows the remaining whole
	 * seconds; onFinish re-enables it and changes its label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mBtnGetKey.setText(R.string.password_agin_set);
			mIsTimeing = false;
			mBtnGetKey.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mBtnGetKey.setClickable(false);
			// Integer division truncates, e.g. 59,800 ms remaining shows "59 秒".
			mBtnGetKey.setText(millisUntilFinished / 1000 + " 秒");
		}
	}
}
