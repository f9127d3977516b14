/*
 * Tests the payment paths: web links that ask the portal for a WeChat or Alipay order, WeChat's
 * answer screen, and the confirm-pay screen. Each test logs a user in and builds
 * Activity_LecturersTD, whose WebViewClient receives the links. Outcomes are read from toasts,
 * which may only appear after polling. PortalServer.received lists the form posts the app made, so
 * the tests check what was sent as well as what was shown.
 */
package com.example.xyx.payutil;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.example.xyx.activity.Activity_LecturersTD;
import com.example.xyx.activity.MyApplication;
import com.example.xyx.common.AppConfig;
import com.example.xyx.model.UserAccount;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import portal.PortalServer;
import xyx.example.com.myapplication.R;
import xyx.example.com.myapplication.wxapi.WXPayEntryActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Rebuilt before each test by login.
     */
    private Activity_LecturersTD screen;

    @Before
    public void login() {
        MyApplication.getHelper().saveUser(new UserAccount("1", "", "王老师", "王老师", "13800000001", "teacher01"));
        MyApplication.getHelper().setLogin(true);
        screen = Robolectric.buildActivity(Activity_LecturersTD.class).setup().get();
    }

    /** Runs the action and waits for the toast it leads to. */
    static String toastAfter(Runnable action) throws InterruptedException {
        // Counting toasts before the action lets the loop tell a new toast from one left by an
        // earlier step.
        int shown = ShadowToast.shownToastCount();
        action.run();
        // Polls up to 500 times with 10 ms sleeps. On timeout it returns the latest older toast
        // text, or none, and the caller's assertion fails.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String tapLink(String page) throws InterruptedException {
        WebView view = (WebView) screen.webView.getView();
        // The full portal address is passed, so the screen decides by path and query just as for a
        // tapped link.
        return toastAfter(() -> shadowOf(view).getWebViewClient()
                .shouldOverrideUrlLoading(view, AppConfig.baseUrl + page));
    }

    @Test
    public void weChatLinkAsksServerThenFailsWithoutWeChat_refusedOrderShowsServerText() throws Exception {
        // Index1.aspx with an OrderNO takes the WeChat path; the test expects the server to be
        // asked first and then the missing-client toast.
        assertEquals("未安装微信客户端！", tapLink("/Pages/Index1.aspx?OrderNO=XY1001"));
        PortalServer.Req req = PortalServer.received("/ashx/Services_App.ashx").stream()
                .filter(r -> "WxPayOrder".equals(r.form.get("action"))).reduce((a, b) -> b).get();
        assertEquals("XY1001", req.form.get("OrderNo"));
        assertEquals("2", req.form.get("Attach"));
        // XY%261001%3D is URL-encoded XY&1001=, which the next check expects to be sent decoded as
        // OrderNo. The server's refusal text becomes the toast.
        assertEquals("订单不存在", tapLink("/Pages/Index1.aspx?OrderNO=XY%261001%3D&From=app"));
        List<PortalServer.Req> sent = PortalServer.received("/ashx/Services_App.ashx");
        assertEquals("XY&1001=", sent.get(sent.size() - 1).form.get("OrderNo"));
        // XY1002 is answered as already paid, and the server's text is shown unchanged.
        assertEquals("订单已支付", tapLink("/Pages/Index1.aspx?OrderNO=XY1002"));
    }

    @Test
    public void weChatAnswersReachTheScreen() throws Exception {
        // Codes are paired by index with the toast each should produce. Each round uses a fresh
        // entry screen, which must finish after answering.
        int[] codes = {0, -2, -1, -4};
        String[] messages = {"支付成功", "用户已取消支付！", "支付过程发生错误！", "用户已拒绝支付！"};
        for (int i = 0; i < codes.length; i++) {
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            assertEquals(messages[i], toastAfter(() -> entry.onResp(resp)));
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void aliPayLinkGetsServerOrder_unpaidReportsFailure() throws Exception {
        assertEquals("订单支付失败！", tapLink("/Pages/Index2.aspx?OrderNO=XY1001"));
        assertEquals("订单已支付", tapLink("/Pages/Index2.aspx?OrderNO=XY1002"));
    }

    @Test
    public void aliPayTestSetSuccessReportsPaid() throws Exception {
        // Reflection sets PayTask's static nextResultStatus to 9000 before the tap, and the test
        // expects the paid toast.
        java.lang.reflect.Field next = PayTask.class.getDeclaredField("nextResultStatus");
        next.setAccessible(true);
        next.set(null, "9000");
        assertEquals("支付成功！", tapLink("/Pages/Index2.aspx?OrderNO=XY1001"));
    }

    @Test
    public void confirmScreenNeedsAChoiceThenSubmits() throws Exception {
        OnlineConfirmPayActivity pay = Robolectric.buildActivity(OnlineConfirmPayActivity.class).setup().get();
        ImageView weChat = pay.findViewById(R.id.ivWeChat), aliPay = pay.findViewById(R.id.ivAilPay);
        // Paying before a method is chosen should only show a toast.
        assertEquals("请选择支付方式", toastAfter(() -> pay.findViewById(R.id.tv_pay).performClick()));
        pay.findViewById(R.id.layoutWeChat).performClick();
        assertTrue(weChat.isSelected());
        // Selection is exclusive: choosing the other method clears the first.
        aliPay.performClick();
        assertTrue(aliPay.isSelected());
        assertFalse(weChat.isSelected());
        // the screen submits its "003" request; the server's refusal text shows
        assertEquals("请输入手机号", toastAfter(() -> pay.findViewById(R.id.tv_pay).performClick()));
        // The list holds every post to this path; the newest is the one just submitted.
        List<PortalServer.Req> sent = PortalServer.received("/api/XYX_Service.ashx");
        assertEquals("003", sent.get(sent.size() - 1).form.get("action"));
    }
}
