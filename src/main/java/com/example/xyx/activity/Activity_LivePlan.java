/*
 * Shows the live-plan page in an X5 web view for the current user, with State=1, and intercepts
 * navigation. The index URL closes the activity, and live pages open the native player with
 * CourseID and TeacherID. The bean page replaces this screen, and every other link loads in the
 * same view and is logged. Video parameters are sent to the web kernel before and after the first
 * load, and Back walks the web history before closing.
 */
package com.example.xyx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

public class Activity_LivePlan extends Activity {

    public X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_liveplan);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // Registers this instance in the shared ActivityStack under the key "Activity_LivePlan".
        ActivityStack.getInstance().putActivity("Activity_LivePlan", this);

        webView = (X5WebView) findViewById(R.id.id_mywebview);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // This full-screen call is later overridden by enableLiteWindowVideo after loadUrl, so the
        // last parameters sent have full screen off and lite window on.
        enableFullScreenVideo();

        //视频全屏
        webView.setWebChromeClient(new CustomWebChromeClient(this,webView));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // The first matching branch wins, so the index URL takes priority over the live
                // and bean pages.
                if (url.contains(AppConfig.indexUrl)) {
                    finish();
                } else if (url.contains("Pages/Live.aspx")) {
                    Intent intent = new Intent(Activity_LivePlan.this, PolyvPlayerActivity.class);
                    // Missing parameters come through as empty strings, never null.
                    intent.putExtra("CourseID", getUrlParam(url, "CourseID"));
                    intent.putExtra("TeacherID", getUrlParam(url, "TeacherID"));
                    startActivity(intent);
                } else if (url.contains("Pages/ByBean.aspx")) {
                    Intent intent = new Intent();
                    intent.setClass(Activity_LivePlan.this, Activity_ByBean.class);
                    // The bean screen is started and this activity finishes, so Back from there
                    // does not return here.
                    startActivity(intent);
                    finish();
                } else {
                    webView.loadUrl(url);
                    UiUtils.logInfo("Url" + url);
                }

                // Returning true stops the view from navigating by itself; only the explicit
                // loadUrl calls load pages.
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // A loading dialog appears on each page start and is dismissed in onPageFinished.
                UiUtils.showLoading(Activity_LivePlan.this, "正在加载");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                UiUtils.dismissLoading();
            }

        });
        // The start URL carries the user id and a fixed State=1 parameter.
        webView.loadUrl( AppConfig.livePlanUrl + "?UserID=" + MyApplication.getHelper().getUser().userId + "&State=1" );

        enableLiteWindowVideo();
    }

    //声明webview支持全屏播放并传递到webview内核
    private void enableFullScreenVideo() {
        Log.i("jsToAndroid", "enablePageVideoFunc happend!");
        // No parameters are sent when the X5 extension is null.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", true);

            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    //声明webview支持小窗播放并传递到webview内核
    private void enableLiteWindowVideo()
    {
        Log.i("jsToAndroid", "enableLiteWndFunc happend!");
        if (webView.getX5WebViewExtension() != null)
        {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", true);

            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    //getUrlParam
    public static String getUrlParam(String url, String param) {
        // Example: "a?CourseID=7&TeacherID=3" with "TeacherID" gives "3". Without a "?", indexOf
        // returns -1, so the whole URL is split. An absent parameter yields "".
        url = url.substring(url.indexOf("?") + 1);
        String str = "";
        String[] params = url.split("&");
        for (String p : params) {
            if (p.startsWith(param + "=")) {
                 str = p.replace(param+"=", "");  //获取有效参数
                 break;
             }
         }
        return str;
    }

    //Back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page while history exists, and finishes the activity
        // otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
                return false;
            } else {
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
