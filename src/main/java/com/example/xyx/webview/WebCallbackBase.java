/*
 * Abstract base for a single no-argument action, run by invoke.
 */
package com.example.xyx.webview;

public abstract class WebCallbackBase {
    public abstract void invoke();
}
