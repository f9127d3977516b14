/*
 * Declares success and failure callbacks, each given a result map and a pay type number.
 */
package com.example.xyx.payutil;

import java.util.HashMap;

/**
 * 支付回调接口
 */
public interface PayCallback {
    void onSuccess(HashMap<String, Object> result, Integer payType);
    void onFailure(HashMap<String, Object> result, Integer payType);
}
