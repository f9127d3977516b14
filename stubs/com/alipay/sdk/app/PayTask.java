// Stand-in for Alipay's PayTask (billing SDK, not served here): no Alipay to pay with, so every
// order is answered unpaid (resultStatus 4000); only a test, setting nextResultStatus itself, may
// set another answer, for one payment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String nextResultStatus;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextResultStatus != null ? nextResultStatus : "4000";
        nextResultStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
