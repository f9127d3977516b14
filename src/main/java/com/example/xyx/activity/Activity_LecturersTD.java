/*
 * Shows the lecturers page in an X5 web view for the logged-in user and turns selected link clicks
 * into native actions: closing on the index URL, starting an order payment, asking the server for
 * an Alipay order, opening the bean purchase screen, launching the live player or offering a file
 * download. Both payment routes report to the shared payCallback, which shows the message as a
 * toast. A receiver registered in onCreate and unregistered in onDestroy passes "PayResult"
 * broadcasts to that same callback.
 */
package com.example.xyx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.xyx.common.ActivityStack;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.CustomWebChromeClient;
import com.example.xyx.common.DownloadPrompt;
import com.example.xyx.common.UiUtils;
import com.example.xyx.payutil.AlipayHelper;
import com.example.xyx.payutil.PayCallback;
import com.example.xyx.payutil.PayLauncher;
import com.example.xyx.view.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import xyx.example.com.myapplication.R;

public class Activity_LecturersTD extends Activity {

    public X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The title bar is removed above this line because window features must be requested
        // before setContentView adds content.
        this.setContentView(R.layout.activity_lecturerstd);
        initWebView();

        // Registered once per instance and paired with the unregisterReceiver call in onDestroy.
        registerPayReceiver();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        ActivityStack.getInstance().putActivity("Activity_LecturersTD", this);

        webView = (X5WebView) findViewById(R.id.id_mywebview);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // Video parameters are sent twice: full screen here, before the first load, then lite
        // window after loadUrl. The last parameters sent have standardFullScreen false and
        // supportLiteWnd true.
        enableFullScreenVideo();

        //视频全屏
        webView.setWebChromeClient(new CustomWebChromeClient(this,webView));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // Branches are tested in order and the first match wins, so a URL containing
                // indexUrl closes the activity even if it also matches a payment or download
                // pattern.
                if (url.contains(AppConfig.indexUrl)) {
                    finish();
                } else if (url.contains("/Pages/Index1.aspx?OrderNO=")) {
                    // Index1 pages go to PayLauncher, while Index2 pages below ask the server for
                    // an Alipay order string first; both read the OrderNO query value.
                    String orderNo = UiUtils.parseUrlParams(url).get("OrderNO");
                    startPayment(orderNo);
                } else if (url.contains("/Pages/Index2.aspx?OrderNO=")) {
                    String orderNo = UiUtils.parseUrlParams(url).get("OrderNO");
                    requestAliPayOrder(orderNo);
                } else if (url.contains("Pages/ByBean.aspx")) {
                    Intent intent = new Intent();
                    intent.setClass(Activity_LecturersTD.this, Activity_ByBean.class);
                    startActivityForResult(intent, 1);
                } else if (url.contains(AppConfig.baseUrl + "/Pages/Live.aspx")) {  //打开直播
                    Intent intent = new Intent(Activity_LecturersTD.this, PolyvPlayerActivity.class);
                    // getUrlParam returns an empty string when the parameter is absent, so the
                    // player always receives non-null extras.
                    intent.putExtra("CourseID", getUrlParam(url, "CourseID"));
                    intent.putExtra("TeacherID", getUrlParam(url, "TeacherID"));
                    startActivity(intent);
                } else if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".mp3") ||
                           url.toLowerCase().endsWith(".doc") || url.toLowerCase().endsWith(".txt") ||
                           url.toLowerCase().endsWith(".docx"))
                {  //下载文件
                    new DownloadPrompt(Activity_LecturersTD.this, url).confirmDownload();
                } else {
                    // Any other link loads in this same view, so browsing stays inside the
                    // activity.
                    webView.loadUrl(url);
                }

                // Returning true for every URL means the view never navigates by itself; only the
                // explicit loadUrl above does.
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // A loading dialog appears on each page start and is dismissed in onPageFinished.
                UiUtils.showLoading(Activity_LecturersTD.this, "正在加载");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                UiUtils.dismissLoading();
            }

        });
        // The start page carries the current user's id as the UserID query parameter.
        webView.loadUrl( AppConfig.lecturersTDUrl + "?UserID=" + MyApplication.getHelper().getUser().userId );

        enableLiteWindowVideo();
    }

    //声明webview支持全屏播放并传递到webview内核
    private void enableFullScreenVideo() {
        // Nothing is sent when the X5 extension is null.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);

            data.putBoolean("supportLiteWnd", true);

            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    //声明webview支持小窗播放并传递到webview内核
    private void enableLiteWindowVideo() {
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);

            data.putBoolean("supportLiteWnd", true);

            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    //getUrlParam
    public static String getUrlParam(String url, String param) {
        // Worked example: "x/Live.aspx?CourseID=5&TeacherID=9" with "CourseID" becomes
        // "CourseID=5&TeacherID=9", then segment "CourseID=5", then "5". With no "?", indexOf
        // gives -1 and the whole URL is scanned. The trailing "=" in the prefix stops "ID" from
        // matching "CourseID=". The value is not URL-decoded.
        url = url.substring(url.indexOf("?") + 1);
        String str = "";
        String[] params = url.split("&");
        for (String p : params) {
            if (p.startsWith(param + "=")) {
                str = p.replace(param + "=", "");  //获取有效参数
                break;
            }
        }
        return str;
    }

    //Back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web history, and closes the activity only when no earlier
        // page exists.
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



    /**
     * 发起支付
     */
    private void startPayment(String orderNo) {
        // The same code 2 is sent as Attach in the Alipay request and passed to the callbacks.
        PayLauncher payLauncher = new PayLauncher(this, orderNo, 2);
        payLauncher.setCallback(payCallback);
        payLauncher.launch();
    }


    /**
     * 向服务器请求支付宝订单并调起支付
     */
    private void requestAliPayOrder(String orderNo) {
        // This dialog is dismissed by both the success and the error listener.
        UiUtils.showLoading(this, "正在打开支付宝！");

        StringRequest request = new StringRequest(Request.Method.POST,
                AppConfig.servicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so malformed JSON leaves no
                            // dialog open; the exception is only printed.
                            UiUtils.dismissLoading();
                            JSONObject json = new JSONObject(response);
                            // Only Status 1 passes Data to the Alipay helper; any other status
                            // shows SuccessStr as a toast.
                            if (json.getInt("Status") == 1) {
                                if (json.getInt("Status") > 0) {
                                    AlipayHelper aliPay = new AlipayHelper(Activity_LecturersTD.this);
                                    aliPay.setCallback(payCallback);
                                    aliPay.pay(json.getString("Data"));
                                }
                            } else {
                                UiUtils.showToast(Activity_LecturersTD.this, json.getString("SuccessStr"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        UiUtils.dismissLoading();
                        UiUtils.showToast(Activity_LecturersTD.this, "请求失败，请检查网络状态后重试！");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // These are sent as POST form fields.
                Map<String, String> params = new HashMap<>();
                params.put("action", "AliPayOrder");
                params.put("OrderNo", orderNo);
                params.put("Attach", "2");
                return params;
            }
        };
        MyApplication.getRequestQueue().add(request);
    }

    /**
     * 注册广播接收器
     */
    public void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PayResult");
        // The flag overload exists from Android 13; RECEIVER_NOT_EXPORTED blocks broadcasts from
        // other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }

    /**
     * 接收支付结果的广播接收者
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("PayResult".equals(intent.getAction())) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                // A missing Status extra defaults to 0 and counts as a failure; any positive value
                // counts as success.
                int status = intent.getIntExtra("Status", 0);
                if (status > 0) {
                    map.put("Message", intent.getStringExtra("Message"));
                    payCallback.onSuccess(map, 2);
                } else {
                    map.put("Message", intent.getStringExtra("Message"));
                    payCallback.onFailure(map, 2);
                }
            }
        }
    };

    /**
     * 支付结果回调
     */
    private PayCallback payCallback = new PayCallback() {
        @Override
        public void onSuccess(HashMap<String, Object> map, Integer code) {
            Toast.makeText(Activity_LecturersTD.this, map.get("Message").toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(HashMap<String, Object> map, Integer code) {
            // String concatenation shows a missing Message as the text "null".
            Toast.makeText(Activity_LecturersTD.this, "" + map.get("Message"), Toast.LENGTH_SHORT).show();
        }
    };



    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, matching the registration made in
        // onCreate.
        if (payResultReceiver != null) unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }


}
