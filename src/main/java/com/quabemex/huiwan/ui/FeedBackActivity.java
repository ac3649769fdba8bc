/*
 * Collects a feedback text and an email address, checks both, and sends them over the network,
 * while also timing how long the user stays on the screen. init wires focus listeners that swap
 * hints in and out and tints the title bar and button with a stored colour. onSubmitClick
 * validates the input and calls submitFeedback, which checks connectivity before posting and
 * closes the screen on success. onResume starts a Timer that adds 100 to stayMillis on each tick;
 * onPause cancels it, passes the total to MainActivity.upMaidian1 and resets it, so the two calls
 * must stay paired.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabemex.huiwan.R;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.util.NetworkUtils;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends Activity {
	private EditText mEtFeedBackText;
	private EditText mEtEmail;
	private Context mContext;
	private Button mBtnFeedBack;
	private View mTitleBackground;
	private Button mSubmitbtn;
	private RelativeLayout top_RelativeLayout;
	private String Tag = "FeedBackActivity";
	private Timer mTimer;
	/**
	 * Written on the Timer's background thread and read on the main thread in onPause, hence
	 * volatile.
	 */
	private volatile int stayMillis = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_feedback_layout);
		mContext = this;
		init();
	}
	
	private void init() {
		mEtFeedBackText = (EditText)findViewById(R.id.et_feedbackText);
		mEtEmail = (EditText)findViewById(R.id.et_feedbackyouxiang);
		mBtnFeedBack = (Button)findViewById(R.id.submit_btn);
		top_RelativeLayout = (RelativeLayout) findViewById(R.id.top_RelativeLayout);
		// Tapping the top area clears the hint and moves the cursor to the end of any typed text.
		top_RelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEtFeedBackText.setHint("");
				mEtFeedBackText.setSelection(mEtFeedBackText.getText().toString().length());
			}
		});
		mEtFeedBackText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEtFeedBackText.setHint("");
					mEtFeedBackText.setSelection(mEtFeedBackText.getText().toString().length());
				}else {
					// The hint comes back only when the field is left empty, so typed text is
					// never hidden behind it.
					if (mEtFeedBackText.getText().toString().equals("") ||
							mEtFeedBackText.getText().toString() == null) {
						mEtFeedBackText.setHint(getResources().getString(R.string.feedback_hite));
					}
				}
				
			}
		});
		mEtEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEtEmail.setHint("");
					mEtEmail.setSelection(mEtEmail.getText().toString().length());
				}else {
					if (mEtEmail.getText().toString().equals("") ||
							mEtEmail.getText().toString() == null) {
						mEtEmail.setHint(getResources().getString(R.string.feedback_hite_emil));
					}
				}
			}
		});
		mTitleBackground = (RelativeLayout)findViewById(R.id.title_layout);
		mSubmitbtn = (Button)findViewById(R.id.submit_btn);
		// The tint is applied only when a red component is stored; all three strings are parsed
		// with Integer.valueOf, so a non-numeric value throws NumberFormatException, and Color.rgb
		// expects each component in 0–255, for example "255","128","0".
		if (PreferenceUtils.getRGBIMgR().length() > 0) {
			mTitleBackground.setBackgroundColor(Color.rgb(
					Integer.valueOf(PreferenceUtils.getRGBIMgR()),Integer.valueOf(PreferenceUtils.getRGBIMgG()),
					Integer.valueOf(PreferenceUtils.getRGBIMgB())));
			mSubmitbtn.setBackgroundColor(Color.rgb(
					Integer.valueOf(PreferenceUtils.getRGBIMgR()),Integer.valueOf(PreferenceUtils.getRGBIMgG()),
					Integer.valueOf(PreferenceUtils.getRGBIMgB())));
		}
	}
	
	public void onSubmitClick(View view) {
		// Clearing focus first fires the focus listeners, so any empty field gets its hint back
		// before validation.
		mEtFeedBackText.clearFocus();
		mEtEmail.clearFocus();
		
		// Checks run in order: feedback text present, email present, then email format; the first
		// failure shows its prompt and nothing is sent.
		if (mEtFeedBackText.getText().toString() != null &&
				!mEtFeedBackText.getText().toString().equals("")) {
			if (mEtEmail.getText().toString() != null &&
					!mEtEmail.getText().toString().equals("")) {
				// The format is checked on the trimmed address, while the untrimmed field text is
				// what gets submitted.
				if (!isEmail(mEtEmail.getText().toString().trim())) {
					//不是正确的邮箱格式
					ToastUtil.showPromptDialog(FeedBackActivity.this, 2, -1, R.string.feedback_emil_error);
				} else {
					//正确的邮箱格式
					submitFeedback(mEtFeedBackText.getText().toString(),mEtEmail.getText().toString());
				}
			}else {
				ToastUtil.showPromptDialog(FeedBackActivity.this, 2, -1, R.string.feedback_emil_no);

			}
		}else {
			ToastUtil.showPromptDialog(FeedBackActivity.this, 2, -1, R.string.feedback_no);
		}
	}
	
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * The View parameter gives it the signature a layout click handler needs.
	 */
	public void finish(View view) {
		finish();
	}
	
	private void submitFeedback(String content, String email){
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
				ToastUtil.showPromptDialog(FeedBackActivity.this, 0, -1, R.string.network_error);
		} else {
			// Both result prompts use MainActivity.mcontext. On failure this screen stays open so
			// the user can resend; on success it finishes.
			HttpConnectBase.feedbackUrl(content,email,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i("fbdev","feedbackUrl____onFailure" +error.getExceptionCode() +":"+msg);
					ToastUtil.showPromptDialog(MainActivity.mcontext, 2, "", "提交失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("fbdev","feedbackUrl____onSuccess______result:" +responseInfo.result);
					ToastUtil.showPromptDialog(MainActivity.mcontext, 1, -1, R.string.feedback_ok);
					finish();
				}
				
			});
		}
	}
	
	@Override
	protected void onResume() {
		// A new Timer is created on every resume because onPause cancels the previous one, and a
		// cancelled Timer cannot be reused.
		setTimerTask();
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Stop the timer before reading stayMillis so the value reported below no longer grows,
		// then reset it so the next visit starts from zero.
		mTimer.cancel();
		MainActivity.upMaidian1("1110010",Tag,stayMillis+"","");
		stayMillis = 0;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	// Counts the time spent on this screen in 100 ms steps
	private void setTimerTask(){
        mTimer = new Timer();
        // The first tick comes after 100 ms and then one every 100 ms, so time is rounded down to
        // a multiple of 100: a 350 ms stay yields 300.
        mTimer.schedule(new TimerTask() {
            public void run() {
            	stayMillis += 100;
            }}, 100, 100);
    }
}
