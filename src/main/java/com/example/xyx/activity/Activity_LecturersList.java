/*
 * Shows the lecturer list in an X5WebView, loaded with the current user ID added to
 * lecturersListUrl. Each navigation is checked in order. The index URL finishes the activity, and
 * a Live.aspx link under baseUrl opens PolyvPlayerActivity with CourseID and TeacherID from the
 * query string. Links ending in a media or document extension open a DownloadPrompt, and every
 * other URL loads in the same view.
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
import com.example.xyx.common.DownloadPrompt;
import com.example.xyx.common.UiUtils;
import com.example.xyx.view.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import xyx.example.com.myapplication.R;

public class Activity_LecturersList extends Activity {
    public X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecturerslist);
        initWebView();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        ActivityStack.getInstance().putActivity("Activity_LecturersList",this);
        webView=findViewById(R.id.id_mywebview);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // Full-screen settings go first; enableLiteWndVideo after loadUrl sends the final set with
        // standardFullScreen off.
        enablePageVideo();
        webView.setWebChromeClient(new CustomWebChromeClient(this,webView));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains(AppConfig.indexUrl)){
                    finish();
                    return true;
                }else if(url.contains(AppConfig.baseUrl + "/Pages/Live.aspx")){
                    Intent intent=new Intent(Activity_LecturersList.this,PolyvPlayerActivity.class);
                    // Missing parameters arrive as "", since getQueryParam returns "" when no pair
                    // matches.
                    intent.putExtra("CourseID",getQueryParam(url,"CourseID"));
                    intent.putExtra("TeacherID",getQueryParam(url,"TeacherID"));
                    startActivity(intent);
                    return true;
                }else if(url.toLowerCase().endsWith(".mp4")||url.toLowerCase().endsWith(".mp3")
                    ||url.toLowerCase().endsWith(".doc")||url.toLowerCase().endsWith(".txt")
                    ||url.toLowerCase().endsWith(".docx")){
                    // Falls through to return true, so the page stays put while the prompt is
                    // shown.
                    new DownloadPrompt(Activity_LecturersList.this,url).confirmDownload();
                }else{
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                UiUtils.showLoading(Activity_LecturersList.this,"正在加载");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                UiUtils.dismissLoading();
            }
        });
        // Appended with "&", so lecturersListUrl is expected to carry a query string already.
        webView.loadUrl(AppConfig.lecturersListUrl+"&UserID="+MyApplication.getHelper().getUser().userId);
        enableLiteWndVideo();
    }
    private void enablePageVideo() {
        Log.i("jsToAndroid", "enablePageVideoFunc happend!");
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("standardFullScreen", true);
            bundle.putBoolean("supportLiteWnd", true);
            bundle.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle);
        }
    }
    private void enableLiteWndVideo() {
        Log.i("jsToAndroid", "enableLiteWndFunc happend!");
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("standardFullScreen", false);
            bundle.putBoolean("supportLiteWnd", true);
            bundle.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle);
        }
    }
    /**
     * Reads the value after the first "name=" pair following "?"; "a?CourseID=3&x=1" with
     * "CourseID" returns "3", and an absent name returns "".
     */
    public static String getQueryParam(String url,String name){
        String value="";
        String params=url.substring(url.indexOf("?")+1);
        String[] paramArr=params.split("&");
        for(int i=0; i<paramArr.length; i++){
            if(paramArr[i].startsWith(name+"=")){
                value=paramArr[i].replace(name+"=","");
                break;
            }
        }
        return value;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through page history first and finishes the screen only at the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
