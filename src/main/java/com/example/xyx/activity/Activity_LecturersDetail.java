/*
 * Shows one lecturer's detail page in an X5WebView, loaded with the current user ID and a
 * TeacherID from the launching Intent. Its WebViewClient checks each navigation in order. The
 * index URL closes the screen, and a Live.aspx link under baseUrl opens PolyvPlayerActivity with
 * CourseID and TeacherID parsed by getQueryParam. Two order-number patterns pay through
 * PayLauncher or a server Alipay order request, media or document links open a DownloadPrompt, and
 * anything else loads in place. Any payment result, from a helper or the "PayResult" broadcast,
 * reaches payCallback, which toasts and closes the screen; onDestroy unregisters the receiver and
 * destroys the WebView.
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
import android.util.Log;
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

import java.util.HashMap;
import java.util.Map;

import xyx.example.com.myapplication.R;

public class Activity_LecturersDetail extends Activity {
    public X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecturersdetail);
        initWebView();
        // Registered after the web view is set up; onDestroy removes it, so the two calls must
        // stay paired.
        registerPayReceiver();
    }
    public void registerPayReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction("PayResult");
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }
    private BroadcastReceiver payResultReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("PayResult")){
                HashMap<String,Object> resultMap=new HashMap<String,Object>();
                // The Status extra defaults to 0 when absent, so a broadcast without it goes to
                // onFailure; only values above 0 count as success.
                if(intent.getIntExtra("Status", 0)>0){/**支付成功*/
                    resultMap.put("Message",intent.getStringExtra("Message"));
                    payCallback.onSuccess(resultMap,2);
                }else{/**支付失败*/
                    resultMap.put("Message",intent.getStringExtra("Message"));
                    payCallback.onFailure(resultMap,2);
                }
            }
        }
    };
    /**
     * Both outcomes toast the message and then finish the activity, so the detail page closes
     * after any payment result. onFailure joins with "", so a missing Message prints as "null".
     */
    private PayCallback payCallback=new PayCallback() {
        @Override
        public void onSuccess(HashMap<String, Object> resultMap,Integer payFrom) {
            Toast.makeText(Activity_LecturersDetail.this, resultMap.get("Message").toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
        @Override
        public void onFailure(HashMap<String, Object> resultMap,Integer payFrom) {
            Toast.makeText(Activity_LecturersDetail.this, resultMap.get("Message")+"", Toast.LENGTH_SHORT).show();
            finish();
        }
    };
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Stores this instance in ActivityStack keyed by its class name.
        ActivityStack.getInstance().putActivity("Activity_LecturersDetail",this);
        webView=findViewById(R.id.id_mywebview);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        enablePageVideo();
        webView.setWebChromeClient(new CustomWebChromeClient(this,webView));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first matching branch wins; for example, a URL containing both indexUrl and
                // Live.aspx just closes the screen.
                if(url.contains(AppConfig.indexUrl)){
                    finish();
                    return true;
                }else if(url.contains(AppConfig.baseUrl + "/Pages/Live.aspx")){
                    Intent intent=new Intent(Activity_LecturersDetail.this,PolyvPlayerActivity.class);
                    // getQueryParam returns strings, so both extras are strings. "" is sent when a
                    // parameter is absent, e.g. "?CourseID=12" sends TeacherID "".
                    intent.putExtra("CourseID",getQueryParam(url,"CourseID"));
                    intent.putExtra("TeacherID",getQueryParam(url,"TeacherID"));
                    startActivity(intent);
                    return true;
                }else  if(url.contains("/Pages/Index1.aspx?OrderNO=")){
                    String orderNo=UiUtils.parseUrlParams(url).get("OrderNO");
                    startPayment(orderNo);
                    return true;
                }else if(url.contains("/Pages/Index2.aspx?OrderNO=")){
                    /**直接调起支付宝支付*/
                    String orderNo=UiUtils.parseUrlParams(url).get("OrderNO");
                    requestAliPayOrder(orderNo);
                    return true;
                }else if(url.toLowerCase().endsWith(".mp4")||url.toLowerCase().endsWith(".mp3")
                        ||url.toLowerCase().endsWith(".doc")||url.toLowerCase().endsWith(".txt")
                        ||url.toLowerCase().endsWith(".docx")){
                    // No early return here, but control reaches the final return true, so the
                    // WebView does not navigate while the download prompt is shown.
                    new DownloadPrompt(Activity_LecturersDetail.this,url).confirmDownload();
                }else{
                   view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                UiUtils.showLoading(Activity_LecturersDetail.this,"正在加载");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                UiUtils.dismissLoading();
            }
        });
        // Parameters are appended with "&", so lecturersDetailUrl must already hold a query
        // string. TeacherID comes from an int extra and is 0 when the caller sets none.
        webView.loadUrl(AppConfig.lecturersDetailUrl+"&UserID="+MyApplication.getHelper().getUser().userId+"&TeacherID="+getIntent().getIntExtra("TeacherID",0));
        // Sent after the load starts and turns standardFullScreen off while keeping lite-window
        // support, overriding the settings from enablePageVideo.
        enableLiteWndVideo();
    }
    /**
     * Applies the video settings only when getX5WebViewExtension is non-null; otherwise the call
     * is skipped.
     */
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
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("standardFullScreen", false);
            bundle.putBoolean("supportLiteWnd", true);
            bundle.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle);
        }
    }

    /**
     * Opens the payment flow for the order with payCallback attached; the 2 matches the Attach
     * field and the receiver's payFrom.
     */
    private void startPayment(String orderNum) {
        PayLauncher payLauncher=new PayLauncher(Activity_LecturersDetail.this,orderNum,2);
        payLauncher.setCallback(payCallback);
        payLauncher.launch();
    }
    /**
     * 直接调起支付宝支付
     */
    private void requestAliPayOrder(final String orderNo) {
        // Starts a POST to servicesUrl with action AliPayOrder, OrderNo and Attach "2". Status 1
        // sends Data to AlipayHelper.pay; other statuses toast SuccessStr. A network error
        // dismisses the indicator and toasts a retry hint.
        UiUtils.showLoading(this,"正在打开支付宝！");
        StringRequest jsonRequest=new StringRequest(
                Request.Method.POST, AppConfig.servicesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissing before parsing clears the indicator even if parsing throws into
                    // the catch.
                    UiUtils.dismissLoading();
                    org.json.JSONObject responseJson =new org.json.JSONObject(response);
                    if(responseJson.getInt("Status")==1){
                        if(responseJson.getInt("Status")>0){
                            AlipayHelper helper=new AlipayHelper(Activity_LecturersDetail.this);
                            helper.setCallback(payCallback);
                            helper.pay(responseJson.getString("Data"));
                        }
                    }else{
                        UiUtils.showToast(Activity_LecturersDetail.this,responseJson.getString("SuccessStr"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.dismissLoading();
                UiUtils.showToast(Activity_LecturersDetail.this,"请求失败，请检查网络状态后重试！");
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap<>();
                params.put("action","AliPayOrder");
                params.put("OrderNo",orderNo);
                params.put("Attach","2");
                return params;
            }
        };
        MyApplication.getRequestQueue().add(jsonRequest);
    }
    /**
     * Scans the text after the first "?"; without one, indexOf gives -1, so the whole URL is
     * scanned. It splits on "&" and returns the first "name=" value, not URL-decoded, or "" when
     * none matches. For example, ("x/Live.aspx?CourseID=5&TeacherID=9", "TeacherID") returns "9".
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
        // Back steps through WebView history, and on the first page finishes the activity, still
        // passing the event on.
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
    @Override
    protected void onDestroy() {
        // The receiver is removed and the WebView destroyed before super.onDestroy runs.
        if(payResultReceiver!=null){
            unregisterReceiver(payResultReceiver);
        }
        webView.destroy();
        super.onDestroy();
    }
}
