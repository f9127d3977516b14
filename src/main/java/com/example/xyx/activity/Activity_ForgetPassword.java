/*
 * Resets a forgotten password with two form-encoded POSTs to AppConfig.servicesUrl. The first asks
 * the server to send a verification code to the entered phone. The second sends the phone, the
 * code and the new password. One click listener routes the back, submit and get-code buttons. An
 * accepted code request starts a 60-second countdown that disables the get-code button, and
 * onDestroy cancels that countdown.
 */
package com.example.xyx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.xyx.common.ActivityStack;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.example.xyx.window.WindowConfigurator;

import xyx.example.com.myapplication.R;

/**
 * @Description 忘记密码界面
 */
public class Activity_ForgetPassword extends Activity {
    private LinearLayout backButton;
    private TextView forgetPswButton;
    private EditText phoneInput;
    private TextView getCodeButton;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    /**
     * Taken from the application-wide queue in initViews.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgetpassword);
        WindowConfigurator.getInstance().configureWindow(this);

        initViews();
    }

    private void initViews() {
        // All fields are bound here. The listener and the request methods use them, so they must
        // not run before onCreate has called initViews.
        requestQueue = MyApplication.getRequestQueue();
        ActivityStack.getInstance().putActivity("Activity_ForgetPassword", this);
        backButton = findViewById(R.id.id_fanhui);
        backButton.setOnClickListener(clickListener);
        forgetPswButton = findViewById(R.id.id_forgetpsw);
        forgetPswButton.setOnClickListener(clickListener);
        phoneInput = findViewById(R.id.id_registrphone);
        codeInput = findViewById(R.id.id_registrcode);
        passwordInput = findViewById(R.id.id_registrpwd);
        confirmPasswordInput = findViewById(R.id.id_registrpwdre);
        getCodeButton = findViewById(R.id.id_getcode);
        getCodeButton.setOnClickListener(clickListener);
    }

    /**
     * @Description 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes by the id of the clicked view. Ids not listed do nothing.
            switch (v.getId()) {
                case R.id.id_fanhui:
                    finish(); //结束当前的Activity
                    break;
                case R.id.id_forgetpsw:
                    resetPassword();
                    break;
                case R.id.id_getcode:
                    sendVerificationCode();
                    break;
                default:
                    break;
            }
        }
    };

    private void sendVerificationCode() {
        // Only an empty field is rejected here. Spaces or a malformed number are sent to the
        // server as typed.
        if (phoneInput.getText().toString().equals("")) {
            UiUtils.showToast(this, "请输入手机号！");
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConfig.servicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("hhh", "" + response);
                        try {
                            UiUtils.dismissLoading();
                            JSONObject jsonObject = new JSONObject(response);
                            // Status above 0 counts as success here, while resetPassword accepts
                            // only Status 1. Either way the server's SuccessStr text is shown.
                            if (jsonObject.getInt("Status") > 0) {
                                // The countdown starts only after the server accepts, so a refused
                                // request leaves the button enabled for a retry.
                                countDownTimer.start();
                                UiUtils.showToast(Activity_ForgetPassword.this, jsonObject.getString("SuccessStr"));
                            } else {
                                UiUtils.showToast(Activity_ForgetPassword.this, jsonObject.getString("SuccessStr"));
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged. The loading dialog was already
                            // dismissed as the first step of the try.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.dismissLoading();
                        UiUtils.showToast(Activity_ForgetPassword.this, "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it encodes the body, so the phone field is read then
                // and not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("action", "SendMsg");
                params.put("msgtype","2");
                params.put("phoneno", phoneInput.getText().toString());
                return params;
            }
        };

        // The dialog is shown before enqueuing, so the response and error listeners always have a
        // dialog to dismiss.
        UiUtils.showLoading(this, "已发送验证码...");
        requestQueue.add(request);
    }

    private void resetPassword() {
        // The checks run in order: phone, code, password, then match. The first failure shows its
        // toast and stops. Example: phone filled and code empty gives the enter-code toast and
        // sends nothing. Password set but confirm empty fails the match check.
        if (phoneInput.getText().toString().equals("")) {
            UiUtils.showToast(this, "请输入手机号！");
            return;
        } else if (codeInput.getText().toString().equals("")) {
            UiUtils.showToast(this, "请输入验证码！");
            return;
        } else if (passwordInput.getText().toString().equals("")) {
            UiUtils.showToast(this, "请设置密码！");
            return;
        } else {
            if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                UiUtils.showToast(this, "两次输入密码不一致！");
                return;
            }
        }

        StringRequest request = new StringRequest(Request.Method.POST,
                AppConfig.servicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            UiUtils.dismissLoading();
                            JSONObject jsonObject = new JSONObject(response);
                            // Only Status 1 is success. It toasts and finishes back to the
                            // previous screen. Any other status shows the server's SuccessStr.
                            if (jsonObject.getInt("Status") == 1) {
                                UiUtils.showToast(Activity_ForgetPassword.this, "密码修改成功！请重新登陆");
                                finish();
                            } else {
                                UiUtils.showToast(Activity_ForgetPassword.this, jsonObject.getString("SuccessStr"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.dismissLoading();
                        UiUtils.showToast(Activity_ForgetPassword.this, "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", AppConfig.categoryCode003);
                params.put("Phone", phoneInput.getText().toString());
                // Read from the confirm field, which equals passwordInput once the match check
                // above has passed.
                params.put("LoginPsw", confirmPasswordInput.getText().toString());
                params.put("vcode", codeInput.getText().toString());
                // Same msgtype value as the code request in sendVerificationCode.
                params.put("msgtype","2");
                return params;
            }
        };

        // 显示“载入框”
        UiUtils.showLoading(this, "正在重设密码...");
        requestQueue.add(request);
    }

    /* 设置发送验证码按钮倒计时效果，避免短时间内频繁点击 */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        // Counts down 60000 ms in 1000 ms ticks. Each tick disables the button and shows whole
        // seconds left. For example, 45500 ms left shows 45s, because integer division drops the
        // fraction.
        @Override
        public void onTick(long millisUntilFinished) {

            getCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
            getCodeButton.setEnabled(false);
        }

        @Override
        public void onFinish() {

            // Re-enables the button and restores its label when the 60 seconds run out.
            getCodeButton.setEnabled(true);
            getCodeButton.setText("获取验证码");
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from changing the button after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
