/*
 * Shows a payment page built from an HTML string passed in the "pay_online" extra, in a WebView
 * placed as a header of the inherited xlistView. A progress bar follows loading until it reaches
 * 100. Every link is loaded in the same WebView. A URL ending in "from=app" also sets four refresh
 * flags in Constants and finishes the activity.
 */
package com.calvotec.shzw.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.Constants;
import com.calvotec.shzw.MyLog;
import com.calvotec.shzw.R;

public class PayWebActivity extends BaseActivity {

    private String payPage;

    private WebView webView;
    private ProgressBar web_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(this).inflate(R.layout.pay_web, null);
        // The extra holds page markup, not a URL.
        payPage = getIntent().getStringExtra("pay_online");

        title.setText("付款");

        xlistView.addHeaderView(view);

        web_progress = (ProgressBar) view.findViewById(R.id.web_progress);
        webView = (WebView) view.findViewById(R.id.pay_web);

        // Markup is loaded from the string with no base URL, so nothing is fetched for the first
        // page.
        webView.loadDataWithBaseURL(null, payPage, "text/html", "utf-8", null);

        webView.setWebViewClient(new MyWebViewClient());

        webView.setWebChromeClient(new MyWebChromeClient());

        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The window progress scale runs from 0 to 10000, so newProgress 100 maps to 10000.
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            web_progress.setVisibility(View.VISIBLE);
            web_progress.setProgress(newProgress);
            if (newProgress >= 100) {
                web_progress.setVisibility(View.GONE);
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyLog.setLog("shouldOverrideUrlLoading--------" + url);
            // The refresh flags are shared static state, presumably read by other screens once
            // this one closes.
            if (url.endsWith("from=app")) {
                Constants.is_refresh0 = true;
                Constants.is_refresh1 = true;
                Constants.is_refresh4 = true;
                Constants.is_refresh_detail = true;
                finish();
            }
            // Returning true after loading the URL here keeps navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyLog.setLog("onPageStarted--------" + url);
            super.onPageStarted(view, url, favicon);
        }
    }
}
