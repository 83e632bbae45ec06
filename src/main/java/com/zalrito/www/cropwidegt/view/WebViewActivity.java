/*
 * Shows one web page whose URL arrives as an intent extra built by newIntent. onCreate inflates
 * the layout, makes the toolbar's back icon finish the activity, turns on JavaScript, zoom, file
 * access and geolocation, and then loads the URL. An inner WebChromeClient forwards each page-load
 * progress update to the loading bar, so the bar tracks the page as it loads.
 */
package com.zalrito.www.cropwidegt.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalrito.www.cropwidegt.BaseActivity;
import com.zalrito.www.cropwidegt.R;
import com.zalrito.www.cropwidegt.view.progress.LoadingProgressBar;

/**
 * 通用WebViewActivity
 */
public class WebViewActivity extends BaseActivity {

    /**
     * newIntent writes the URL under this key and onCreate reads it back, so both must use the
     * same constant.
     */
    public static final String WEBVIEW_URL_KEY = "url_key";

    private WebView mWebView;
    private LoadingProgressBar mLoadingView;
    private Toolbar mToolBar;

    /**
     * Builds the launch intent for this activity. If a caller starts the activity some other way
     * without this extra, getStringExtra yields null for the URL.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WEBVIEW_URL_KEY, url);
        return intent;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview_layout);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setNavigationIcon(R.mipmap.ic_toolbar_back_white);

        mWebView = (WebView) findViewById(R.id.webView);
        mLoadingView = (LoadingProgressBar) findViewById(R.id.webview_loadingview);

        String url = getIntent().getStringExtra(WEBVIEW_URL_KEY);
        Log.e("ryze","webview url "+url);
        mWebView.setHorizontalScrollbarOverlay(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets the bar's maximum to 100 to match the 0 to 100 scale that onProgressChanged
        // reports.
        mLoadingView.setMax_progress(100L);


        // The client is set before loadUrl so that progress from the very first load reaches the
        // bar.
        mWebView.setWebChromeClient(new AppWebChromeClient());
        mWebView.loadUrl(url);


    }


    /**
     * This is a non-static inner class so it can reach the enclosing activity's mLoadingView. It
     * therefore lives only as long as that activity instance.
     */
    public class AppWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mLoadingView.setProgress(newProgress);
        }
    }
}
