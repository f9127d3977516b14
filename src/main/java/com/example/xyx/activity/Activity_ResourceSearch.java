/*
 * Hosts the web-based resource search in an X5WebView, loading AppConfig.resourceSearchUrl with
 * the current user's id. A custom WebViewClient decides each navigation, in order. URLs containing
 * indexUrl close the screen. Live.aspx pages open PolyvPlayerActivity with CourseID and TeacherID
 * taken from the query by getQueryParam. Links to .mp4, .mp3, .doc, .txt or .docx files ask for
 * storage permissions, then confirm through a dialog, and then open DownLoadActivity. Every other
 * URL loads in the same view. The Back key steps back through the web history before closing the
 * screen.
 */
package com.example.xyx.activity;

import android.Manifest;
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
import com.example.xyx.view.ConfirmDialog;
import com.example.xyx.view.X5WebView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xyx.download.DownLoadActivity;

import io.reactivex.functions.Consumer;

import xyx.example.com.myapplication.R;

public class Activity_ResourceSearch extends Activity {

    public X5WebView webView;
    RxPermissions permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resourcesearch);
        // Must be created before initViews, because the download branch of the WebViewClient uses
        // it.
        permissionHelper = new RxPermissions(this);
        initViews();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initViews() {
        ActivityStack.getInstance().putActivity("Activity_ResourceSearch",this);
        webView = (X5WebView)findViewById(R.id.id_mywebview);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        enablePageVideo();
        webView.setWebChromeClient(new CustomWebChromeClient(Activity_ResourceSearch.this,webView));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                // This check comes first, so a URL containing indexUrl closes the screen even if
                // it also matches a later rule. contains() matches the prefix anywhere in the URL,
                // not only as an exact match.
                if (url.contains(AppConfig.indexUrl)) {
                    finish();
                    return true;
                }
                if (url.contains(AppConfig.baseUrl + "/Pages/Live.aspx")){
                    Intent intent = new Intent(Activity_ResourceSearch.this, PolyvPlayerActivity.class);
                    // getQueryParam returns "" for a missing parameter, so the player can receive
                    // empty CourseID or TeacherID strings.
                    intent.putExtra("CourseID", getQueryParam(url, "CourseID"));
                    intent.putExtra("TeacherID", getQueryParam(url, "TeacherID"));
                    startActivity(intent);
                    return true;
                }
                // The match is on the lowercased ending, so "A.MP4" matches, while "a.mp4?x=1"
                // does not and falls through to loadUrl.
                if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".mp3") ||
                        url.toLowerCase().endsWith(".doc") ||
                        url.toLowerCase().endsWith(".txt")||
                        url.toLowerCase().endsWith(".docx")) {
                    // RxPermissions asks for both permissions and emits a single Boolean that is
                    // true only when both are granted.
                    permissionHelper
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    handlePermission(granted);
                                }
                                public void handlePermission(Boolean granted) {
                                    if (granted) {
                                        showDownloadDialog(url);
                                    } else {
                                        // 权限被拒绝
                                        UiUtils.showToast(Activity_ResourceSearch.this, "所需要的权限未授权");
                                    }
                                }

                            });
                    // Returning true stops the web view from navigating to the file itself; the
                    // download, if any, happens after the permission result and the dialog.
                    return true;
                }
                // Other URLs are loaded explicitly in this view and marked as handled, so
                // navigation never leaves the app.
                webView.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Each page start shows the loading indicator, and onPageFinished dismisses it.
                UiUtils.showLoading(Activity_ResourceSearch.this,"正在加载");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                UiUtils.dismissLoading();
            }

        });
        // The current user's id is appended as the UserID query parameter.
        webView.loadUrl(AppConfig.resourceSearchUrl + "?UserID=" + MyApplication.getHelper().getUser().userId);
        enableLiteWnd();
    }

    public void showDownloadDialog(final String url) {
        //弹窗
        final ConfirmDialog dialog = new ConfirmDialog(this,"确定下载该文件吗？","确定","取消",1);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onFirstButtonClick() {
                // The dialog is dismissed before DownLoadActivity starts; the chosen URL travels
                // in the "url" extra.
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass( Activity_ResourceSearch.this, DownLoadActivity.class );//要下载，需跳转到下载界面
                intent.putExtra("url",url);
                startActivity(intent);
            }
            @Override
            public void onSecondButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
            }
        });

    }
    private void enablePageVideo() {
        Log.i("jsToAndroid", "enablePageVideoFunc happend!");
        // This and enableLiteWnd send the same keys and differ only in standardFullScreen; both
        // are skipped when the X5 extension is null.
        if (null != webView.getX5WebViewExtension()) {
            Bundle data = new Bundle();
            //true表示标准全屏，false表示X5全屏
            data.putBoolean("standardFullScreen", true);
            //true表示启动小视频浮窗、false表示禁用小视频浮窗
            data.putBoolean("supportLiteWnd", true);
            //全屏播放策略
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

    }
    private void enableLiteWnd() {
        Log.i("jsToAndroid", "enableLiteWndFunc happend!");
        if (null != webView.getX5WebViewExtension()) {
            Bundle data = new Bundle();
            //true表示标准全屏，false表示X5全屏
            data.putBoolean("standardFullScreen", false);
            //true表示启动小视频浮窗、false表示禁用小视频浮窗
            data.putBoolean("supportLiteWnd", true);
            //全屏播放策略
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

    }
    /**
     * Example: "Live.aspx?CourseID=12&TeacherID=7" with "TeacherID" gives "7". Without "?",
     * indexOf returns -1 and the whole URL is split. The first segment starting with paramName
     * and "=" wins, and "" is returned when none does.
     */
    public static String getQueryParam(String url, String paramName) {
        String paramValue = "";
        int queryIndex = url.indexOf("?");
        String queryString = url.substring(queryIndex + 1);
        String[] queryParams = queryString.split("&");
        for (String param : queryParams) {
            if (param.startsWith(paramName + "=")) {
                // replace() removes every copy of the prefix in the segment, not just the first.
                // For example, "a=a=1" with paramName "a" gives "1".
                paramValue = param.replace(paramName + "=", "");
                break;
            }
        }
        return paramValue;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//返回键优先让网页后退
        // Only ACTION_DOWN of Back is handled. When canGoBack() is true, this returns false without
        // calling super; otherwise the activity finishes and super still receives the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack())
            {
                webView.goBack();
                return false;
            }
            else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // Destroys the X5 web view before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
