/*
 * Drives the account screens end to end against the PortalServer: login, registration with an SMS
 * code, password reset, the login-gated menu, logout and the double back press to exit. Server
 * answers come back asynchronously, so each check goes through waitFor. waitFor idles the main
 * looper and polls a condition until the answer has been handled. Login state lives in
 * MyApplication's helper and outlasts a single activity. That is why a fresh Activity_Index can
 * log in again from the saved user.
 */
package com.example.xyx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.xyx.common.AppConfig;
import com.example.xyx.view.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import portal.PortalServer;
import xyx.example.com.myapplication.R;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /** Idles the main looper until the server's answer has been handled. */
    static void waitFor(BooleanSupplier done) {
        // Tries up to 250 times with a 20 ms sleep, about 5 s in all. Each round runs whatever the
        // network callbacks have posted to the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more after the loop, so a timeout fails with a clear
        // message instead of letting a later assertion fail for no visible reason.
        assertTrue("no answer in time", done.getAsBoolean());
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void toastIs(String text) {
        // Compares against the latest toast only, so an earlier toast with the same text cannot
        // satisfy a later check once a newer toast has replaced it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each call builds a new Activity_Index, so a login always starts from a freshly created
     * screen.
     */
    private Activity_Index login(String phone, String password) {
        Activity_Index index = Robolectric.setupActivity(Activity_Index.class);
        type(index, R.id.id_loginphone, phone);
        type(index, R.id.id_loginpwd, password);
        index.findViewById(R.id.id_login).performClick();
        return index;
    }

    private static boolean visible(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginChecksFieldsAndShowsACompleteProfile() {
        // With both fields empty, the phone number is reported first. Filling only the phone then
        // moves the check on to the password.
        Activity_Index index = login("", "");
        toastIs("请输入登陆账号！");
        type(index, R.id.id_loginphone, "13800000001");
        index.findViewById(R.id.id_login).performClick();
        toastIs("请输入登陆密码！");

        index = login("13800000001", "wrong");
        toastIs("手机号或密码错误");
        // A refused login must leave the helper logged out.
        assertFalse(MyApplication.getHelper().isLogin());

        Activity_Index teacher = login("13800000001", "teacher01");
        // Waits for both the detail panel and the bean count, because the profile and the beans
        // arrive as separate answers.
        waitFor(() -> visible(teacher, R.id.id_detail4) && text(teacher, R.id.bluebean).equals("30"));
        assertTrue(text(teacher, R.id.username).startsWith("欢迎王老师"));
        assertTrue(visible(teacher, R.id.id_userinfo_linearlayout));
        assertFalse(visible(teacher, R.id.id_login_linearlayout));
        assertTrue(visible(teacher, R.id.id_headimage_js));
        assertEquals("120", text(teacher, R.id.greenbean));
        assertEquals("1", MyApplication.getHelper().getUser().userId);

        // Coming back from a menu screen asks again for the beans and the teachers.
        int asked = PortalServer.received("/api/").size();
        shadowOf(teacher).clearNextStartedActivities();
        teacher.findViewById(R.id.id_liveplan).performClick();
        // Delivers a result for the menu screen that was just started, the same way returning from
        // it would.
        shadowOf(teacher).receiveResult(shadowOf(teacher).getNextStartedActivity(), 0, null);
        waitFor(() -> PortalServer.received("/api/").size() >= asked + 2);

        // The saved login logs in again on the next start.
        Activity_Index again = Robolectric.setupActivity(Activity_Index.class);
        // Nothing is clicked on this new activity, so only the saved login can bring up the user
        // panel.
        waitFor(() -> visible(again, R.id.id_userinfo_linearlayout));
    }

    @Test
    public void registerThenLoginShowsTheShortPanel() {
        Activity_Register register = Robolectric.setupActivity(Activity_Register.class);
        // The checks run in order: username, password match, then the agreement box. Each click
        // stops at the first rule that fails.
        register.findViewById(R.id.id_register).performClick();
        toastIs("请输入用户名！");
        type(register, R.id.id_registrusername, "新学员");
        type(register, R.id.id_registrphone, "13900000002");
        type(register, R.id.id_registrpwd, "secret1");
        type(register, R.id.id_registrpwdre, "secret2");
        register.findViewById(R.id.id_register).performClick();
        toastIs("两次输入密码不一致！");
        type(register, R.id.id_registrpwdre, "secret1");
        register.findViewById(R.id.id_register).performClick();
        toastIs("同意协议后可注册！");

        register.findViewById(R.id.id_getcode).performClick();
        waitFor(() -> PortalServer.lastCode("13900000002") != null);
        ((CheckBox) register.findViewById(R.id.id_isagree)).setChecked(true);
        // Picks whichever of "000000" and "111111" differs from the code the server actually sent,
        // so the wrong-code path is taken every time.
        type(register, R.id.id_registrcode, "000000".equals(PortalServer.lastCode("13900000002")) ? "111111" : "000000");
        register.findViewById(R.id.id_register).performClick();
        toastIs("验证码错误");

        type(register, R.id.id_registrcode, PortalServer.lastCode("13900000002"));
        register.findViewById(R.id.id_register).performClick();
        // Registration success is shown as a ConfirmDialog rather than a toast.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(success.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        // The negative button leads to the member center with the new user's id, then finishes the
        // register screen. Ids above 1 come from the server for new users.
        success.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent memberCenter = shadowOf(register).getNextStartedActivity();
        assertEquals(Activity_MemberCenter.class.getName(), memberCenter.getComponent().getClassName());
        assertTrue(memberCenter.getIntExtra("UserID", 0) > 1);
        assertTrue(register.isFinishing());

        Activity_Index index = login("13900000002", "secret1");
        // A newly registered user gets the short panel (id_user_linearlayout), not the full
        // profile panel.
        waitFor(() -> visible(index, R.id.id_user_linearlayout));
        assertEquals("欢迎", text(index, R.id.id_user_name));
        assertFalse(visible(index, R.id.id_userinfo_linearlayout));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        Activity_ForgetPassword forget = Robolectric.setupActivity(Activity_ForgetPassword.class);
        type(forget, R.id.id_registrphone, "13800000002");
        forget.findViewById(R.id.id_getcode).performClick();
        waitFor(() -> PortalServer.lastCode("13800000002") != null);
        // The reset uses the code the server recorded for this phone number.
        type(forget, R.id.id_registrcode, PortalServer.lastCode("13800000002"));
        type(forget, R.id.id_registrpwd, "new");
        type(forget, R.id.id_registrpwdre, "new");
        forget.findViewById(R.id.id_forgetpsw).performClick();
        toastIs("密码修改成功！请重新登陆");
        assertTrue(forget.isFinishing());

        // After the reset the old password is rejected and only the new one works.
        login("13800000002", "student02");
        toastIs("手机号或密码错误");
        Activity_Index index = login("13800000002", "new");
        waitFor(() -> visible(index, R.id.id_user_linearlayout));
    }

    @Test
    public void menuNeedsALoginAndLogoutReturnsToTheIndex() {
        Activity_Index index = Robolectric.setupActivity(Activity_Index.class);
        shadowOf(index).clearNextStartedActivities();
        // While logged out, a menu click shows a toast and starts no activity.
        index.findViewById(R.id.id_liveplan).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(index).getNextStartedActivity());

        Activity_Index teacher = login("13800000001", "teacher01");
        waitFor(() -> MyApplication.getHelper().isLogin());
        shadowOf(teacher).clearNextStartedActivities();
        // The two arrays are matched by index: each menu entry must open the screen at the same
        // position.
        int[] menu = {R.id.id_liveplan, R.id.id_currencymarketing, R.id.id_industrycurriculum, R.id.id_membercenter,
                R.id.id_lecturerstd, R.id.id_offlineactivity, R.id.id_addstudygroup, R.id.id_feedbacksuggestion,
                R.id.id_resourcesearch};
        Class<?>[] screens = {Activity_LivePlan.class, Activity_CurrencyMarketing.class, Activity_IndustryCurriculum.class,
                Activity_MemberCenter.class, Activity_LecturersTD.class, Activity_OfflineActivity.class,
                Activity_AddStudyGroup.class, Activity_FeedbackSuggestion.class, Activity_ResourceSearch.class};
        for (int i = 0; i < menu.length; i++) {
            teacher.findViewById(menu[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(teacher).getNextStartedActivity().getComponent().getClassName());
        }

        Activity_OfflineActivity screen = Robolectric.setupActivity(Activity_OfflineActivity.class);
        // The exit dialog can be raised from any screen. Confirming it clears the user and the
        // login flag, then sends the user back to Activity_Index.
        AppConfig.showExitDialog(screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.getHelper().isLogin());
        assertNull(MyApplication.getHelper().getUser());
        assertEquals(Activity_Index.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backTwiceExits() {
        Activity_Index index = Robolectric.setupActivity(Activity_Index.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only warns. The activity keeps running.
        assertTrue(index.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        SecurityManager previous = System.getSecurityManager();
        // Swaps in a security manager so that the second press's System.exit throws instead of
        // stopping the test JVM. checkPermission is a no-op so that every other permission check,
        // including restoring the previous manager, still passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back press exits");
        } catch (SecurityException expected) {
            // The message shows that exit was called with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restores the previous manager even when the assertions fail, so later tests are not
            // blocked from exiting.
            System.setSecurityManager(previous);
        }
        assertTrue(index.isFinishing());
    }
}
