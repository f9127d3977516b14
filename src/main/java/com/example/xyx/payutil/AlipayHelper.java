/*
 * Runs an Alipay payment off the calling thread and turns the SDK's result map into a PayCallback
 * call. pay starts a new thread that makes the blocking PayTask.payV2 call with the order string
 * and posts the result as message 1 to resultHandler. That Handler runs on the looper of the
 * thread that built this helper. A callback must be set before the result arrives, since the
 * handler calls it without a null check.
 */
package com.example.xyx.payutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付的帮助类
 */
public class AlipayHelper {

    private Activity activity;
    private PayCallback callback;
    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public AlipayHelper(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    HashMap<String, Object> resultHashMap = new HashMap<>();
                    // Only resultStatus 9000 counts as success. Every other status, unknown ones
                    // included, goes to onFailure with the message chosen here, and every call
                    // passes 1 as the pay type. A missing resultStatus key throws here.
                    if (result.get("resultStatus").equals("9000")) {
                        resultHashMap.put("Message", "支付成功！");
                        callback.onSuccess(resultHashMap, 1);
                    } else if (result.get("resultStatus").equals("8000")) {
                        resultHashMap.put("Message", "订单正在处理中！");
                        callback.onFailure(resultHashMap, 1);
                    } else if (result.get("resultStatus").equals("4000")) {
                        resultHashMap.put("Message", "订单支付失败！");
                        callback.onFailure(resultHashMap, 1);
                    } else if (result.get("resultStatus").equals("5000")) {
                        resultHashMap.put("Message", "订单已支付，请勿重复支付！");
                        callback.onFailure(resultHashMap, 1);
                    } else if (result.get("resultStatus").equals("6001")) {
                        resultHashMap.put("Message", "取消支付！");
                        callback.onFailure(resultHashMap, 1);
                    } else if (result.get("resultStatus").equals("6002")) {
                        resultHashMap.put("Message", "网络连接出错！");
                        callback.onFailure(resultHashMap, 1);
                    } else {
                        resultHashMap.put("Message", "支付出错，请联系管理员！");
                        callback.onFailure(resultHashMap, 1);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(activity);
                Log.i("支付宝支付参数orderInfo：", orderInfo);
                // This blocking call is why the work runs on payThread instead of the caller's
                // thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("支付宝支付结果result：", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
