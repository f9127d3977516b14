/*
 * Runs the registration screen, which collects a user name, phone number, SMS code and a password
 * entered twice. sendSmsCode() and register() each POST form fields to AppConfig.apiUrl through
 * the shared Volley RequestQueue. Each reads a JSON reply whose "Status" decides success and whose
 * "SuccessStr" carries the server's message. A successful code request starts a 60-second
 * countdown that keeps the code button disabled. A successful registration stores Status in userId
 * and shows a dialog that either closes the screen or opens the member center with that id. The
 * agreement and privacy links open Activity_RegisterXY with a "webtype" extra.
 */
package com.example.xyx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.UiUtils;
import com.example.xyx.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.example.xyx.window.WindowConfigurator;

import xyx.example.com.myapplication.R;

public class Activity_Register extends Activity {
    private TextView agreementText, privacyText, registerButton,getCodeButton;
    private CheckBox agreeCheckBox;
    private EditText usernameEdit, phoneEdit, codeEdit, pwdEdit, pwdRepeatEdit;
    private RequestQueue requestQueue;
    /**
     * Stays 0 until a registration reply has a positive Status. It is read only by
     * goToMemberCenter, which sends it as the "UserID" extra.
     */
    private int userId=0;
    //短信验证码计时器
    private CountDownTimer countDownTimer = new CountDownTimer( 60 * 1000 ,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // onTick runs about once a second, and integer division turns the remaining
            // milliseconds into whole seconds, e.g. 59400 ms shows 59s. The button is disabled
            // again on each tick, so it cannot resend a code during the 60-second window.
            getCodeButton.setText( "已发送(" + millisUntilFinished / 1000 + "s)" );
            getCodeButton.setEnabled( false );
        }
        @Override
        public void onFinish() {
            // Runs when the 60 seconds end, enabling the button again and restoring its original
            // label.
            getCodeButton.setEnabled( true );
            getCodeButton.setText( "获取验证码" );
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // requestWindowFeature is called before setContentView because window features must be
        // requested before content is added; calling it after setContentView throws.
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_register );
        WindowConfigurator.getInstance().configureWindow( this );
        // The views must be looked up here, after setContentView, because the listeners and both
        // request methods read these fields.
        initViews();
    }

    private void initViews() {
        // Both sendSmsCode() and register() add their requests to this one queue.
        requestQueue = MyApplication.getRequestQueue();
        agreementText = (TextView) findViewById( R.id.id_registrxiyi );
        agreementText.setOnClickListener( clickListener );
        privacyText = (TextView) findViewById( R.id.id_yisi );
        privacyText.setOnClickListener( clickListener );
        registerButton=(TextView)findViewById( R.id.id_register );
        registerButton.setOnClickListener( clickListener );
        getCodeButton = (TextView) findViewById( R.id.id_getcode );
        getCodeButton.setOnClickListener( clickListener );
        usernameEdit = (EditText) findViewById( R.id.id_registrusername );
        phoneEdit = (EditText) findViewById( R.id.id_registrphone );
        codeEdit = (EditText) findViewById( R.id.id_registrcode );
        pwdEdit = (EditText) findViewById( R.id.id_registrpwd );
        pwdRepeatEdit = (EditText) findViewById( R.id.id_registrpwdre );
        agreeCheckBox=(CheckBox)findViewById( R.id.id_isagree );
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves the four clickable views and dispatches on the view id. Any
            // other id falls through and does nothing.
            switch (view.getId()) {
                case R.id.id_registrxiyi://注册协议webview
                    openWebPage( 1 );
                    break;
                case R.id.id_yisi://隐私政策webview
                    openWebPage( 2 );
                    break;
                case R.id.id_register://注册
                    register();
                    break;
                case R.id.id_getcode://验证码
                    sendSmsCode();
                    break;
            }
        }
    };
    /**
     * The only precondition is a non-empty phone field; the number's format is not checked before
     * sending.
     */
    private void sendSmsCode()
    {
        if (phoneEdit.getText().toString().equals( "" )){
            UiUtils.showToast( this,"请输入手机号！" );
            return;
        }
        final String url = AppConfig.apiUrl; // 接口地址
        // The loading indicator shown here is dismissed in the success path and in the error
        // listener, so it closes whichever way the request ends.
        UiUtils.showLoading( this,"已发送验证码..." );
        // volley的string请求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d( "hhh",response +"" );
                        try {
                            // The indicator is dismissed before parsing, so it also closes when
                            // the JSON turns out to be invalid.
                            UiUtils.dismissLoading();
                            JSONObject jsonObject = new JSONObject(response);
                            //status>0 操作成功
                            if (jsonObject.getInt( "Status" ) > 0 ){
                                // The countdown starts only when Status is above 0. For 0 or a
                                // negative value, the server's SuccessStr is shown without
                                // blocking the button.
                                countDownTimer.start();
                                UiUtils.showToast( Activity_Register.this,jsonObject.getString( "SuccessStr" ) );
                            }else {
                                UiUtils.showToast( Activity_Register.this,jsonObject.getString( "SuccessStr" ) );
                            }
                        } catch (Exception e) {
                            // Invalid JSON or a missing "Status" or "SuccessStr" key throws
                            // JSONException, which ends here and shows the same message as a
                            // network failure.
                            e.printStackTrace();
                            UiUtils.showToast( Activity_Register.this,"请求失败，请检查网络状态后重试！" );
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UiUtils.dismissLoading();
                UiUtils.showToast( Activity_Register.this,"请求失败，请检查网络状态后重试！" );
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // 定义POST请求的参数
                Map<String, String> map = new HashMap<>();
                map.put( "action","SendMsg" );
                // register() sends the same msgtype value of 1.
                map.put( "msgtype", "1" );
                map.put( "phoneno", phoneEdit.getText().toString() );
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    private void register() {
        // The checks run in this order, and the first one that fails shows its toast and returns:
        // user name, phone, password, matching repeat, then the agreement checkbox. The SMS code
        // field is not checked here; whatever it holds is sent as vcode.
        if (usernameEdit.getText().toString().equals( "" )){
            UiUtils.showToast( this,"请输入用户名！" );
            return;
        }
        if (phoneEdit.getText().toString().equals( "" )){
            UiUtils.showToast( this,"请输入手机号！" );
            return;
        }
        if (pwdEdit.getText().toString().equals( "" )){
            UiUtils.showToast( this,"请设置密码！" );
            return;
        }
        // This is an exact string comparison, so "abc" and "abc " count as different and stop the
        // registration.
        if (!pwdEdit.getText().toString().equals( pwdRepeatEdit.getText().toString() )){
            UiUtils.showToast( this,"两次输入密码不一致！" );
            return;
        }
        if (!agreeCheckBox.isChecked()){
            UiUtils.showToast( this,"同意协议后可注册！" );
            return;
        }
        final String url = AppConfig.apiUrl; // 接口地址
        UiUtils.showLoading( this,"正在注册..." );
        // volley的string请求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            UiUtils.dismissLoading();
                            JSONObject jsonObject = new JSONObject(response);
                            //status>0 操作成功
                            if (jsonObject.getInt( "Status" ) > 0){
                                // userId takes the Status value itself. For example, a reply with
                                // Status 57 stores 57, which is later passed as the "UserID"
                                // extra.
                                userId=jsonObject.getInt( "Status" );
                                showRegisterSuccessDialog();
                            }else {
                                UiUtils.showToast( Activity_Register.this,jsonObject.getString( "SuccessStr" ) );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast( Activity_Register.this,"请求失败，请检查网络状态后重试！" );
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UiUtils.dismissLoading();
                UiUtils.showToast( Activity_Register.this,"请求失败，请检查网络状态后重试！" );
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // 定义POST请求的参数
                Map<String, String> map = new HashMap<>();
                // The action value comes from AppConfig.categoryCode002 rather than a literal like
                // the "SendMsg" used for the SMS request.
                map.put( "action", AppConfig.categoryCode002 );
                map.put( "UserName", usernameEdit.getText().toString() );
                map.put( "Phone", phoneEdit.getText().toString() );
                // The repeat field is sent as LoginPsw; the check in register() has already made
                // it equal to the first password field.
                map.put( "LoginPsw", pwdRepeatEdit.getText().toString() );
                map.put( "vcode", codeEdit.getText().toString() );
                map.put( "msgtype", "1" );
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * webType becomes the "webtype" extra as a string. 1 opens the registration agreement and 2 the
     * privacy policy, matching the string comparisons in Activity_RegisterXY.
     */
    private void openWebPage(int webType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString( "webtype", String.valueOf( webType ) );
        intent.putExtras( bundle );
        intent.setClass( this, Activity_RegisterXY.class );
        startActivity( intent );
    }
    private void goToMemberCenter(){
        // Passes userId as an int extra, then finishes so that Back from the member center does
        // not return to this form.
        Intent intent = new Intent(  );
        intent.putExtra( "UserID",userId );
        intent.setClass( this, Activity_MemberCenter.class );
        startActivity( intent );
        finish();
    }
    /**
     * onFirstButtonClick only closes this screen; onSecondButtonClick opens the member center with userId. Each one
     * dismisses the dialog after acting.
     */
    private void showRegisterSuccessDialog(){
        //弹窗
        final ConfirmDialog dialog = new ConfirmDialog( this,"恭喜你注册成功！\n完善您的资料\n方便为您提供更优质的服务","以后再说","去完善",1 );
        dialog.show();
        // The listener is set right after show(); both buttons act through it.
        dialog.setConfirmListener( new ConfirmDialog.ConfirmListener() {
            @Override
            public void onFirstButtonClick() {
                finish();
                dialog.dismiss();
            }

            @Override
            public void onSecondButtonClick() {
                goToMemberCenter();
                dialog.dismiss();
            }

            @Override
            public void onItemClick(int position) {

            }
        } );
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from updating getCodeButton after the
        // activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
