package com.example.xyx.activity;

import portal.PortalServer;

/**
 * The tests' application: the portal's stand-in server runs on this machine before any screen
 * reads AppConfig, so every address of the app points at it.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        PortalServer.startLocal();
        super.onCreate();
    }
}
