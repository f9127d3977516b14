/*
 * Holds one lazily created instance that sets an activity's window to a translucent pixel format,
 * with a soft keyboard that starts hidden and resizes the layout when shown; a null activity is
 * ignored.
 */
package com.example.xyx.window;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.WindowManager;

public class WindowConfigurator {
    private static WindowConfigurator instance;

    public static WindowConfigurator getInstance() {
        if (instance == null) {
            synchronized (WindowConfigurator.class) {
                if (instance == null) {
                    instance = new WindowConfigurator();
                }
            }
        }
        return instance;
    }
    
    public void configureWindow(Activity activity) {
        if (activity != null) {
            activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
