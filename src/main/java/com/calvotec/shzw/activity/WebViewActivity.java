/*
 * Displays the page at the url extra in a WebView with JavaScript on; links followed inside the
 * page stay in this WebView, and the back button closes the screen.
 */
package com.calvotec.shzw.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.personal.frame.activity.BaseActivity;
import com.calvotec.shzw.R;

/**
 * 网页：显示 url 指向的页面
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.web_view);
		findViewById(R.id.back).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(android.view.View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
