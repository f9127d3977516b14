/*
 * Process-wide entry point: on start it stores itself, creates the single Volley request queue and
 * the user store, and initialises the image loader and xUtils. The static getters hand these out
 * to the rest of the app, so they return null until onCreate has run.
 */
package com.example.xyx.activity;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.xyx.common.UserHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static RequestQueue requestQueue;
    private static UserHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
        helper = new UserHelper(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        x.Ext.init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * An instance method that still adds to the static queue; callers reach it through
     * getInstance().
     */
    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public static UserHelper getHelper() {
        return helper;
    }
}
