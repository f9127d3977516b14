/*
 * Starts a WeChat payment for one order: launch() shows a loading dialog and posts the order
 * number and attach value to the services URL through the app's Volley queue. On Status 1 the
 * returned Data fields are copied into a PayReq and sent through the WeChat API; any other status,
 * a network error, a missing WeChat app or a refused request goes to onFailure with code 2 and a
 * Message. setCallback() must be called before launch(), since fail() uses the callback directly.
 */
package com.example.xyx.payutil;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.xyx.activity.MyApplication;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.UiUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付：向服务器请求订单的微信支付参数并调起微信，结果由WXPayEntryActivity广播
 */
public class PayLauncher {

    // 与WXPayEntryActivity相同的AppID
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private Activity activity;
    private String orderNo;
    private int attach;
    private PayCallback callback;

    public PayLauncher(Activity activity, String orderNo, int attach) {
        this.activity = activity;
        this.orderNo = orderNo;
        this.attach = attach;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public void launch() {
        UiUtils.showLoading(activity, "正在打开微信！");
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.servicesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UiUtils.dismissLoading();
                try {
                    JSONObject json = new JSONObject(response);
                    // Status 1 means the server returned pay parameters; otherwise its SuccessStr
                    // text becomes the failure message.
                    if (json.getInt("Status") == 1) {
                        sendPayReq(json.getJSONObject("Data"));
                    } else {
                        fail(json.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.dismissLoading();
                fail("请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "WxPayOrder");
                params.put("OrderNo", orderNo);
                params.put("Attach", String.valueOf(attach));
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private void sendPayReq(JSONObject data) throws Exception {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            fail("未安装微信客户端！");
            return;
        }
        api.registerApp(WECHAT_APP_ID);
        PayReq req = new PayReq();
        req.appId = data.getString("appid");
        req.partnerId = data.getString("partnerid");
        req.prepayId = data.getString("prepayid");
        req.packageValue = data.getString("package");
        req.nonceStr = data.getString("noncestr");
        req.timeStamp = data.getString("timestamp");
        req.sign = data.getString("sign");
        // false means WeChat could not be opened; true only means the request was handed over, not
        // that payment succeeded.
        if (!api.sendReq(req)) {
            fail("微信支付调起失败！");
        }
    }

    private void fail(String message) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("Message", message);
        // Code 2 is passed for every failure raised in this class.
        callback.onFailure(result, 2);
    }
}
