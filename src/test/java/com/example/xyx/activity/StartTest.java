/*
 * Drives the launch screen under Robolectric. On the first launch the privacy panel shows, and
 * agreeing stores a FIRST flag in the SHARE_APP_TAG preferences and opens the index. A second
 * launch in the same test finds that flag and waits out the splash delay instead. The second test
 * follows both agreement links and the disagree button, then opens the agreement screen once for
 * each webtype value and checks the page and title it picks.
 */
package com.example.xyx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.xyx.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import xyx.example.com.myapplication.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Pops the most recent activity intent the screen started; each call consumes it, so two reads
     * in a row return different intents.
     */
    private Intent next(Activity_Start activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsPrivacyPanelAndAgreeOpensIndex() {
        Activity_Start activity = Robolectric.setupActivity(Activity_Start.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linyinsi).getVisibility());
        activity.findViewById(R.id.id_agree).performClick();
        assertEquals(Activity_Index.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Preferences live in the test's application, which is why the later launch below sees the
        // flag that agreeing wrote.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("SHARE_APP_TAG", Context.MODE_PRIVATE).getBoolean("FIRST", false));

        // A later launch skips the panel and opens the index after the splash delay.
        Activity_Start later = Robolectric.setupActivity(Activity_Start.class);
        assertEquals(View.GONE, later.findViewById(R.id.linyinsi).getVisibility());
        // Advances 2500 ms of virtual main-looper time so the delayed start can run; without
        // advancing the looper no intent would be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Activity_Index.class.getName(), next(later).getComponent().getClassName());
    }

    @Test
    public void disagreeClosesAndLinksOpenTheAgreementPages() {
        Activity_Start activity = Robolectric.setupActivity(Activity_Start.class);
        activity.findViewById(R.id.tv_xieyi).performClick();
        Intent agreement = next(activity);
        assertEquals(Activity_RegisterXY.class.getName(), agreement.getComponent().getClassName());
        assertEquals("1", agreement.getStringExtra("webtype"));
        activity.findViewById(R.id.tv_yinsi).performClick();
        assertEquals("2", next(activity).getStringExtra("webtype"));
        activity.findViewById(R.id.tv_unagree).performClick();
        assertTrue(activity.isFinishing());

        // Each row pairs a webtype extra with the address and title the agreement screen should
        // choose for it.
        for (String[] page : new String[][]{{"1", AppConfig.regContentUrl, "注册协议"}, {"2", AppConfig.personalContentUrl, "隐私政策"}}) {
            ActivityController<Activity_RegisterXY> xy = Robolectric.buildActivity(Activity_RegisterXY.class,
                    new Intent().putExtra("webtype", page[0])).setup();
            // loaded, shared with WebScreensTest, reads the last URL handed to the screen's
            // underlying system WebView.
            assertEquals(page[1], WebScreensTest.loaded(xy.get()));
            assertEquals(page[2], ((TextView) xy.get().findViewById(R.id.tvtitle)).getText().toString());
            // Destroying each controller ends that screen before the next webtype value is tried.
            xy.destroy();
        }
    }
}
