/*
 * Loads the URL from the "url" extra; setting a plain WebViewClient keeps link navigation inside
 * this WebView instead of handing it to another app.
 */
package com.quabemex.huiwan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quabemex.huiwan.R;

/**
 * 网页: 在 WebView 中打开 extra "url", 页面内的链接也在此打开。
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewactivity_layout);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
