/*
 * Shows either the registration agreement or the privacy policy in an X5WebView, chosen by the
 * "webtype" string extra. The value "1" loads AppConfig.regContentUrl and "2" loads
 * AppConfig.personalContentUrl, and each sets a matching title. Video parameters are sent to the
 * X5 extension twice: once before the page loads with standardFullScreen true, and once after with
 * false. Leaving the screen destroys the web view and clears cookies through the shared X5
 * CookieManager.
 */
package com.example.xyx.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xyx.common.AppConfig;
import com.example.xyx.common.CustomWebChromeClient;
import com.example.xyx.common.UiUtils;
import com.example.xyx.view.X5WebView;
import com.tencent.smtt.sdk.CookieManager;

import xyx.example.com.myapplication.R;

/*
*注册协议、隐私政策网页。
 */
public class Activity_RegisterXY extends Activity {
    private X5WebView webView;
    private TextView titleText;
    private LinearLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_registerxy );
        initViews();
    }

    private void initViews() {
        // Requires the starting intent to carry a "webtype" string, as openWebPage in
        // Activity_Register and Activity_Start does. Any value other than "1" or "2" loads no page
        // and leaves the title as set in the layout.
        String type = getIntent().getExtras().getString( "webtype" );
        UiUtils.logInfo( "webtype" + type );
        titleText = (TextView) findViewById( R.id.tvtitle );
        backButton = (LinearLayout) findViewById( R.id.id_fanhui );
        backButton.setOnClickListener(backClickListener);
        webView = (X5WebView) findViewById( R.id.id_mywebview );
        getWindow().setFormat( PixelFormat.TRANSLUCENT );
        webView.getView().setOverScrollMode( View.OVER_SCROLL_ALWAYS );
        // Called before the WebChromeClient is set and the URL is loaded. enableLiteWnd() later
        // sends the same keys with standardFullScreen false.
        enablePageVideo();
        webView.setWebChromeClient( new CustomWebChromeClient( this ,webView) );
        if (type.equals( "1" )) {
            webView.loadUrl( AppConfig.regContentUrl );
            titleText.setText( "注册协议" );
        } else if (type.equals( "2" )) {
            webView.loadUrl( AppConfig.personalContentUrl );
            titleText.setText( "隐私政策" );
        }
        enableLiteWnd();
    }
    private void enableLiteWnd() {
        Log.i( "jsToAndroid", "enableLiteWndFunc happend!" );
        // Both video helpers do nothing when getX5WebViewExtension() returns null.
        if (null != webView.getX5WebViewExtension()) {
            Bundle data = new Bundle();
            //true表示标准全屏，false表示X5全屏
            data.putBoolean("standardFullScreen", false);
            //true表示启动小视频浮窗、false表示禁用小视频浮窗
            data.putBoolean("supportLiteWnd", true);
            //全屏播放策略
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod( "setVideoParams", data );
        }
    }
    private void enablePageVideo() {
        Log.i( "jsToAndroid", "enablePageVideoFunc happend!" );
        if (null != webView.getX5WebViewExtension()) {
            Bundle data = new Bundle();
            //true表示标准全屏，false表示X5全屏
            data.putBoolean("standardFullScreen", true);
            //true表示启动小视频浮窗、false表示禁用小视频浮窗
            data.putBoolean("supportLiteWnd", true);
            //全屏播放策略
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod( "setVideoParams", data );
        }
    }
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only backButton uses this listener, so the id check always matches it and the screen
            // closes.
            switch (view.getId()) {
                case R.id.id_fanhui:
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The null check lets onDestroy run even if initViews never assigned the web view.
            webView.destroy();
        }
        // These calls clear cookies on the shared CookieManager instance, not only on this page's
        // view.
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        super.onDestroy();
    }
}
