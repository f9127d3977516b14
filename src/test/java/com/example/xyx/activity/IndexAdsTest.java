/*
 * Tests the ad carousel on Activity_Index. It checks the ads the portal sends, the automatic page
 * turn, what tapping an ad opens, and the default image used when the server has no ads or
 * refuses. The screen's private pageViews and adImagePaths lists are read through reflection. The
 * last test points AppConfig.apiUrl at a local HttpServer whose answer can be changed between
 * screens, then restores the URL.
 */
package com.example.xyx.activity;

import static com.example.xyx.activity.AccountsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.xyx.common.AppConfig;
import com.example.xyx.model.UserAccount;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import xyx.example.com.myapplication.R;

@RunWith(RobolectricTestRunner.class)
public class IndexAdsTest {
    /**
     * The image used when the server gives no ads. It becomes the first entry of adImagePaths.
     */
    private static final String DEFAULT_AD = "https://www.assets.example/Resources_App/Images/index_nav1.png";

    /**
     * The cast is unchecked. The caller's element type must match what the field really holds, or
     * a ClassCastException comes later, when an element is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> field(Activity_Index index, String name) throws Exception {
        Field field = Activity_Index.class.getDeclaredField(name);
        field.setAccessible(true);
        return (List<T>) field.get(index);
    }

    private static List<ImageView> pages(Activity_Index index) throws Exception {
        return field(index, "pageViews");
    }

    /**
     * Clears earlier started activities so later getNextStartedActivity calls see only what the ad
     * clicks start. Then it waits until the ad pages are built.
     */
    private static Activity_Index openIndex() throws Exception {
        Activity_Index index = Robolectric.setupActivity(Activity_Index.class);
        shadowOf(index).clearNextStartedActivities();
        waitFor(() -> {
            try {
                return !pages(index).isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return index;
    }

    @Test
    public void showsTheServersAdsAndTurnsToTheNextAtTheInterval() throws Exception {
        Activity_Index index = openIndex();
        // The last ad, both ads, then the first ad again, so the carousel can wrap around.
        assertEquals(4, pages(index).size());
        Fragment carousel = index.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        // The ViewPager is the first child of the carousel fragment's root view.
        ViewPager pager = (ViewPager) ((ViewGroup) carousel.getView()).getChildAt(0);
        // Position 0 holds the copy of the last ad, so the carousel starts on 1, the first real
        // ad.
        assertEquals(1, pager.getCurrentItem());
        // Advancing the looper clock by 5000 ms runs the timed page change once, from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void tappingACourseAdOpensItsDetailWhenLoggedInAndALinkAdOpensTheBrowser() throws Exception {
        Activity_Index index = openIndex();
        // Page 1 is the first real ad, a course ad. Without a login it only shows a toast.
        pages(index).get(1).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        MyApplication.getHelper().saveUser(new UserAccount("7", "", "", "", "13800000009", "pw"));
        MyApplication.getHelper().setLogin(true);
        // After logging in, the same tap opens the course detail with CourseType 1 and the ad's
        // target id "12".
        pages(index).get(1).performClick();
        Intent detail = shadowOf(index).getNextStartedActivity();
        assertEquals(Activity_CourseDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("CourseType", 0));
        assertEquals("12", detail.getStringExtra("AdJump"));

        // Page 2 is a link ad and opens the browser with ACTION_VIEW.
        pages(index).get(2).performClick();
        Intent browser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());
    }

    @Test
    public void showsTheDefaultImageWhenTheServerHasNoAdsOrRefuses() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back into apiUrl. The
        // one-element array lets the handler's reply be changed between the two screens.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] answer = {"{\"Status\":1,\"SuccessStr\":\"\",\"Data\":[]}"};
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String apiUrl = AppConfig.apiUrl;
        AppConfig.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        try {
            Activity_Index empty = openIndex();
            // No ads gives 3 pages: the default image plus its two wrap-around copies at each end.
            assertEquals(3, pages(empty).size());
            assertEquals(DEFAULT_AD, field(empty, "adImagePaths").get(0));
            // Status 0 also falls back to the default image, and the server's SuccessStr is shown
            // as a toast.
            answer[0] = "{\"Status\":0,\"SuccessStr\":\"暂无广告\",\"Data\":[]}";
            Activity_Index refused = openIndex();
            assertEquals(DEFAULT_AD, field(refused, "adImagePaths").get(0));
            assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally, so other tests keep using the original API address even after a
            // failure.
            AppConfig.apiUrl = apiUrl;
            server.stop(0);
        }
    }
}
