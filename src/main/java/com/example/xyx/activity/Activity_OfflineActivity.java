/*
 * Shows the offline activity page in an X5 WebView, loaded with the logged-in user's id. Every
 * link is loaded in the same view except URLs containing indexUrl, which close the screen. A
 * loading indicator spans each page load, and Back walks the web history before closing, following
 * the same pattern as the member center screen.
 */
package com.example.xyx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.example.xyx.common.ActivityStack;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.CustomWebChromeClient;
import com.example.xyx.common.UiUtils;
import com.example.xyx.view.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import xyx.example.com.myapplication.R;

/**
 * 类描述: 线下活动页面
 */
public class Activity_OfflineActivity extends Activity {
    public X5WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offlineactivity);
        initWebView();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Registered under its class name so that ActivityStack calls such as finishOthers can
        // close this screen.
        ActivityStack.getInstance().putActivity("Activity_OfflineActivity",this);
        webView = (X5WebView) findViewById(R.id.id_mywebview);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);//設置webview的滾動模式
        // Video settings go to setVideoParams before the load and again after it through
        // enableLiteWindowVideo; the later call sets standardFullScreen to false.
        enableFullScreenVideo();
        webView.setWebChromeClient(new CustomWebChromeClient(this,webView));
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if(url.contains(AppConfig.indexUrl)){
                    finish();
                }else {
                    webView.loadUrl(url);
                }
                // Returning true in both branches keeps the WebView from navigating on its own.
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                UiUtils.showLoading(Activity_OfflineActivity.this,"正在加载");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                UiUtils.dismissLoading();
            }
        });
        // getUser() is read without a login check, so this screen expects a stored user.
        webView.loadUrl(AppConfig.offlineActivityUrl+"?UserID="+ MyApplication.getHelper().getUser().userId);
        enableLiteWindowVideo();
    }

    private void enableFullScreenVideo(){
        Log.i("jsToAndroid", "enablePageVideoFunc happend!");
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", true);
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams",
                    data);
        }
    }

    private void enableLiteWindowVideo() {
        Log.i("jsToAndroid", "enableLiteWndFunc happend!");
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", true);
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams",
                    data);
        }
    }

    //拦截键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //如果当前网页可后退，则后退
            if(webView.canGoBack()) {
                webView.goBack();
                // Returning false after goBack keeps super from also handling Back, so the
                // activity stays open while the page has history.
                return false;
            }
            //否则关闭Activity
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
