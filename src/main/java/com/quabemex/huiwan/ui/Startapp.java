/*
 * Shows the splash layout, then after 2000 ms starts MainActivity with all of its own extras and
 * finishes itself.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quabemex.huiwan.R;
import com.quabemex.huiwan.util.DateUtil;

/**
 * 启动页: 显示约 2 秒后进入 MainActivity, 并把自己 intent 的 extras (如 frompush) 带过去。
 */
public class Startapp extends Activity {
	public static Context mcontext;
	public static DateUtil dataUtil = new DateUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startapp);
		mcontext = this;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent it = new Intent(Startapp.this, MainActivity.class);
				// Extras are null when the app was launched without any, as from the launcher;
				// when present, values such as frompush reach MainActivity.
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					it.putExtras(extras);
				}
				startActivity(it);
				// Finishing means Back from MainActivity does not return to the splash screen.
				finish();
			}
		}, 2000);
	}
}
