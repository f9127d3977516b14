package com.example.xyx.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import portal.PortalServer;

/**
 * Plays the phone's part for the README's start command: starts the portal's stand-in, boots the
 * app from its manifest, opens the launcher's screen and prints the texts it shows.
 * Not part of the test suite (run it with -Dtest=AppHost).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AppHost {

    @Test
    public void start() {
        System.out.println("Portal stand-in: " + PortalServer.startLocal());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Launcher opens " + launcher.getComponent().getClassName());
        View screen = Robolectric.buildActivity(Activity_Start.class, launcher).setup().get()
                .getWindow().getDecorView();
        print(screen);
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
