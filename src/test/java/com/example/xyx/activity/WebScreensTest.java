/*
 * Checks the app's web screens through their X5WebView, reached as the underlying system WebView
 * so Robolectric's shadow can record loads and expose the page's WebViewClient. A logged-in user
 * is saved before each test. open builds a screen with fixed TeacherID, CourseType and AdJump
 * extras, and follow imitates a tapped link by calling shouldOverrideUrlLoading directly. The
 * tests check the address each screen loads for user 7 and which links stay in the page, close the
 * screen or start the player, the exchange screen, the dialler or a logout. They also check how
 * back is shared between page history and the screen, and how a full-screen video swaps places
 * with the page.
 */
package com.example.xyx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.xyx.common.AppConfig;
import com.example.xyx.common.CustomWebChromeClient;
import com.example.xyx.model.UserAccount;
import com.example.xyx.view.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import xyx.example.com.myapplication.R;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * A portal page that none of the screens treats specially, so following it is expected to load
     * it in place and keep the screen open.
     */
    private static final String OTHER = AppConfig.baseUrl + "/Pages/Other.aspx?ID=3";

    @Before
    public void logIn() {
        // Saved before every test, so each screen builds its address with UserID=7.
        MyApplication.getHelper().saveUser(new UserAccount("7", "", "nick", "name", "13800000009", "pw"));
        MyApplication.getHelper().setLogin(true);
    }

    private Activity open(Class<? extends Activity> screen) {
        // Every screen gets the same extras. The expected addresses below show TeacherID 4
        // reaching the lecturer detail page, and AdJump 12 reaching the course detail page as
        // CourseID.
        Intent intent = new Intent().putExtra("TeacherID", 4).putExtra("CourseType", 1).putExtra("AdJump", "12");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static android.webkit.WebView systemView(Activity activity) {
        // getView returns the X5 view's inner view; these tests cast it to a plain
        // android.webkit.WebView so they can use its shadow.
        return (android.webkit.WebView) ((X5WebView) activity.findViewById(R.id.id_mywebview)).getView();
    }

    static void follow(Activity activity, String url) {
        android.webkit.WebView view = systemView(activity);
        // Calls the client as the WebView would for a tapped link; whatever the client does (load,
        // start a screen, finish) is what the tests then inspect.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    static String loaded(Activity activity) {
        return shadowOf(systemView(activity)).getLastLoadedUrl();
    }

    @Test
    public void eachScreenLoadsItsPageForTheUserAndItsIndexLinkClosesIt() {
        // Each row holds a screen class and the exact address it should load first. Some base
        // addresses already carry a query, so for those the user id is appended with & rather than
        // ?.
        Object[][] screens = {
                {Activity_LivePlan.class, AppConfig.livePlanUrl + "?UserID=7&State=1"},
                {Activity_CurrencyMarketing.class, AppConfig.currencyMarketingUrl + "?UserID=7&State=2"},
                {Activity_IndustryCurriculum.class, AppConfig.industryCurriculumUrl + "?UserID=7&State=3"},
                {Activity_MemberCenter.class, AppConfig.memberCenterUrl + "?IsApp=1&UserID=7"},
                {Activity_LecturersTD.class, AppConfig.lecturersTDUrl + "?UserID=7"},
                {Activity_LecturersList.class, AppConfig.lecturersListUrl + "&UserID=7"},
                {Activity_LecturersDetail.class, AppConfig.lecturersDetailUrl + "&UserID=7&TeacherID=4"},
                {Activity_OfflineActivity.class, AppConfig.offlineActivityUrl + "?UserID=7"},
                {Activity_FeedbackSuggestion.class, AppConfig.feedbackSuggestionUrl + "?UserID=7"},
                {Activity_ResourceSearch.class, AppConfig.resourceSearchUrl + "?UserID=7"},
                {Activity_ByBean.class, AppConfig.byBeanUrl + "&UserID=7"},
                {Activity_AddStudyGroup.class, AppConfig.addStudyGroupUrl + "?UserID=7"},
                {Activity_CourseDetail.class, AppConfig.liveDetailUrl + "&UserID=7&CourseID=12"},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) screen[0]);
            // The class name serves as the assertion message, so a failure names the screen.
            assertEquals(screen[0].toString(), screen[1], loaded(activity));
            follow(activity, OTHER);
            assertEquals(screen[0].toString(), OTHER, loaded(activity));
            assertFalse(activity.isFinishing());
            // Following the index address is expected to close the screen rather than load the
            // page.
            follow(activity, AppConfig.indexUrl);
            assertTrue(screen[0].toString(), activity.isFinishing());
        }
    }

    @Test
    public void liveAndExchangeLinksOpenTheirScreens() {
        // Screens expected to pass a Live.aspx link to the player, copying its CourseID and
        // TeacherID as string extras.
        Class<?>[] liveScreens = {Activity_LivePlan.class, Activity_LecturersTD.class, Activity_LecturersList.class,
                Activity_LecturersDetail.class, Activity_ResourceSearch.class, Activity_MemberCenter.class};
        for (Class<?> screen : liveScreens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) screen);
            // For example, CourseID=12 and TeacherID=5 in this link should come back as the extras
            // "12" and "5".
            follow(activity, AppConfig.baseUrl + "/Pages/Live.aspx?CourseID=12&TeacherID=5");
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getName(), PolyvPlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals("12", player.getStringExtra("CourseID"));
            assertEquals("5", player.getStringExtra("TeacherID"));
        }
        // From these screens, a ByBean.aspx link should open Activity_ByBean rather than load in
        // the page.
        Class<?>[] exchangeScreens = {Activity_LivePlan.class, Activity_LecturersTD.class,
                Activity_CurrencyMarketing.class, Activity_IndustryCurriculum.class, Activity_MemberCenter.class};
        for (Class<?> screen : exchangeScreens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) screen);
            follow(activity, AppConfig.baseUrl + "/Pages/ByBean.aspx?IsApp=1");
            assertEquals(screen.getName(), Activity_ByBean.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void memberCenterLinksOpenTheDownloadsAndLogOut() {
        Activity activity = open(Activity_MemberCenter.class);
        follow(activity, AppConfig.myDownloadUrl);
        assertEquals(Activity_MyDownLoad.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // MemberCenter1.aspx acts as the logout link: the test expects the login flag cleared, the
        // index started and the screen finished.
        follow(activity, AppConfig.baseUrl + "/Pages/MemberCenter1.aspx");
        assertFalse(MyApplication.getHelper().isLogin());
        assertEquals(Activity_Index.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void telLinkOpensTheDialler() {
        Activity activity = open(Activity_FeedbackSuggestion.class);
        // A tel: address should become a started intent carrying the same data string, not a page
        // load.
        follow(activity, "tel:4001234567");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void backGoesBackInThePageHistoryThenClosesTheScreen() {
        Activity activity = open(Activity_OfflineActivity.class);
        follow(activity, OTHER);
        ShadowWebView web = shadowOf(systemView(activity));
        // The shadow controls canGoBack. With true, one back press should call goBack once and
        // keep the screen open.
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(1, web.getGoBackInvocations());
        // With no history left, the same key press should finish the screen.
        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenVideoTakesThePageFrameAndGivesItBack() {
        Activity activity = open(Activity_OfflineActivity.class);
        X5WebView page = activity.findViewById(R.id.id_mywebview);
        ViewGroup frame = (ViewGroup) page.getParent();
        // The chrome client is built here against the page rather than taken from the screen, so
        // only its own view swapping is exercised.
        CustomWebChromeClient chrome = new CustomWebChromeClient(activity, page);
        View video = new FrameLayout(activity);
        final boolean[] hidden = {false};
        // The callback flag shows whether onHideCustomView notified the caller.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(video, frame.getChildAt(0));
        // The page leaves its frame while the video takes index 0, and it returns to that same
        // index once the video is hidden.
        assertEquals(null, page.getParent());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(page, frame.getChildAt(0));
    }
}
