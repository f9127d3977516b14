/*
 * Screen where the user picks Alipay or WeChat and then pays. Choosing a row sets payType to 1 or
 * 2 and toggles the two check images, and the pay button calls payWithType. That posts to
 * AppConfig.apiUrl and, on Status 1, either sends a second request or starts PayLauncher. Results
 * reach payCallback either directly from PayLauncher or through a PayResult broadcast, which the
 * receiver registered in onCreate turns into the same callback. Apart from a type 0 success, each
 * result shows a toast and finishes the screen.
 */
package com.example.xyx.payutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.xyx.activity.MyApplication;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.UiUtils;

import java.util.HashMap;
import java.util.Map;

import xyx.example.com.myapplication.R;

/**
 * 确认支付界面
 */
public class OnlineConfirmPayActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView alipayCheck;
    private ImageView wechatCheck;
    private TextView payButton;
    /**
     * 0 means nothing chosen yet, 1 means Alipay and 2 means WeChat. payWithType rejects any other
     * value.
     */
    private int payType;
    /**
     * Passed to PayLauncher in startWechatPay; nothing in this class assigns it after its empty
     * initial value.
     */
    private String orderNo = "";
    private PayCallback payCallback = new PayCallback() {
        @Override
        public void onSuccess(HashMap<String, Object> result, Integer payType){
            // A success with pay type 0 must carry TradeTime and TradeNo. These are sent to the
            // server through confirmPayment and the screen stays open. Any other type toasts the
            // Message entry and finishes.
            if (payType == 0){
                confirmPayment(result.get("TradeTime").toString(), result.get("TradeNo").toString());
            }
            else {
                Toast.makeText(OnlineConfirmPayActivity.this, result.get("Message").toString(), Toast.LENGTH_SHORT).show();
                OnlineConfirmPayActivity.this.finish();
            }
        }

        @Override
        public void onFailure(HashMap<String, Object> result, Integer payType){
            // Concatenating with an empty string shows "null" instead of throwing when Message is
            // missing.
            Toast.makeText(OnlineConfirmPayActivity.this, result.get("Message")+"", Toast.LENGTH_SHORT).show();
            OnlineConfirmPayActivity.this.finish();
        }
    };

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing Status extra reads as 0 and counts as failure. Both branches forward the
            // Message extra with pay type 2, so success toasts and closes the screen rather than
            // calling confirmPayment.
            if (intent.getAction().equals("PayResult")) {
                HashMap<String, Object> result = new HashMap<>();
                if (intent.getIntExtra("Status", 0) > 0) {
                    result.put("Message", intent.getStringExtra("Message"));
                    payCallback.onSuccess(result, 2);
                } else {
                    result.put("Message", intent.getStringExtra("Message"));
                    payCallback.onFailure(result, 2);
                }
            }
        }
    };

    /**
     * Called from initViews during onCreate and undone in onDestroy. The two must stay matched,
     * since unregistering a receiver that was never registered throws.
     */
    public void registerPayReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PayResult");
        registerReceiver(payResultReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_online_confirm_pay);
        initViews();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    private void initViews(){
        findViewById(R.id.iv_title_left).setOnClickListener(OnlineConfirmPayActivity.this);
        payButton = (TextView) findViewById(R.id.tv_pay);
        payButton.setOnClickListener(OnlineConfirmPayActivity.this);
        findViewById(R.id.layoutAliPay).setOnClickListener(this);
        findViewById(R.id.layoutWeChat).setOnClickListener(this);
        wechatCheck = (ImageView) findViewById(R.id.ivWeChat);
        alipayCheck = (ImageView) findViewById(R.id.ivAilPay);
        wechatCheck.setOnClickListener(this);
        alipayCheck.setOnClickListener(this);
        registerPayReceiver();
    }

    @Override
    public void onClick(View view){
        // Row and icon clicks share a case, so either one selects the method. The selected state
        // drives the check images.
        switch (view.getId()){
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.layoutWeChat:
            case R.id.ivWeChat:
                payType = 2;
                wechatCheck.setSelected(true);
                alipayCheck.setSelected(false);
                break;
            case R.id.layoutAliPay:
            case R.id.ivAilPay:
                payType = 1;
                alipayCheck.setSelected(true);
                wechatCheck.setSelected(false);
                break;
            case R.id.tv_pay:
                // Falls through into default, which only breaks.
                payWithType(payType);
            default:
                break;
        }
    }

    /**
     * 异步请求
     */
    private void submitPayment(final int type) {
        // Both types first hit the same endpoint with action categoryCode003. The dialog is
        // dismissed before parsing, so a malformed response or missing field only prints a stack
        // trace and the dialog still closes.
        String url = AppConfig.apiUrl;
        UiUtils.showLoading(OnlineConfirmPayActivity.this, "正在注册...");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    UiUtils.dismissLoading();
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    // Status 1 proceeds by the chosen type: 1 sends the Alipay request and 2
                    // starts PayLauncher. Any other status shows the server's SuccessStr text.
                    if (jsonObject.getInt("Status") == 1){
                        if (type == 1){
                            requestAlipayPayment();
                        }else if (type == 2){
                            startWechatPay();
                        }
                    }
                    else {
                        UiUtils.showToast(OnlineConfirmPayActivity.this, jsonObject.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.dismissLoading();
                UiUtils.showToast(OnlineConfirmPayActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", AppConfig.categoryCode003);
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private void payWithType(int type){
        // With payType still 0, the user is asked to choose a method and no request is made.
        if (type == 1 || type == 2){
            submitPayment(type);
        } else {
            Toast.makeText(OnlineConfirmPayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after a pay type 0 success. Only a Status other than 1 produces visible output, a toast
     * with SuccessStr; Status 1 just closes the loading dialog.
     */
    private void confirmPayment(String tradeTime, String tradeNo){
        String url = AppConfig.apiUrl;
        UiUtils.showLoading(OnlineConfirmPayActivity.this, "正在注册...");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    UiUtils.dismissLoading();
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    if (jsonObject.getInt("Status") != 1){
                        UiUtils.showToast(OnlineConfirmPayActivity.this, jsonObject.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.dismissLoading();
                UiUtils.showToast(OnlineConfirmPayActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", AppConfig.categoryCode003);
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private void requestAlipayPayment() {
        UiUtils.showLoading(OnlineConfirmPayActivity.this, "正在打开支付宝！");
        String url = AppConfig.apiUrl;
        // The dialog from the call above is already showing, so this call keeps that dialog and
        // its message.
        UiUtils.showLoading(OnlineConfirmPayActivity.this, "正在注册...");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    UiUtils.dismissLoading();
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    // Status 1 only closes the dialog again; any other status toasts SuccessStr.
                    if (jsonObject.getInt("Status") ==1){
                        UiUtils.dismissLoading();
                    }
                    else {
                        UiUtils.showToast(OnlineConfirmPayActivity.this, jsonObject.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.dismissLoading();
                UiUtils.showToast(OnlineConfirmPayActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", AppConfig.categoryCode003);
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private void startWechatPay(){
        PayLauncher payLauncher = new PayLauncher(OnlineConfirmPayActivity.this, orderNo, 0);
        // The callback is set before launch so it is already in place when PayLauncher runs.
        payLauncher.setCallback(payCallback);
        payLauncher.launch();
    }
}
