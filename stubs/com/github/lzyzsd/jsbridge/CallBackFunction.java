// Stand-in for jsbridge's CallBackFunction (WebView JS bridge library, not served here).
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
