/*
 * Serves as the launch screen and gates entry on privacy consent stored as "FIRST" in the
 * "SHARE_APP_TAG" preferences. If the flag is true, toMainTask is posted to open Activity_Index
 * after 2500 ms. Otherwise the consent layout is shown: agreeing stores the flag and opens
 * Activity_Index at once, while disagreeing just finishes. The agreement and privacy links open
 * Activity_RegisterXY with webtype "1" or "2". onDestroy removes any pending toMainTask.
 */
package com.example.xyx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xyx.common.UiUtils;

import xyx.example.com.myapplication.R;

public class Activity_Start extends Activity {
    SharedPreferences prefs;
    private LinearLayout privacyLayout;
    private TextView agreementText, privacyText, agreeButton, disagreeButton;
    /**
     * Holds the stored "FIRST" flag, where true means consent was already given. It is read only
     * in initViews.
     */
    Boolean privacyAgreed = false;
    /**
     * Created during field initialization with no Looper argument, so it posts to the thread that
     * constructs the activity.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Here requestWindowFeature runs after super.onCreate but still before setContentView,
        // which is the order the window requires.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        //全屏显示
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView( R.layout.activity_start );
        initViews();
    }
    private void initViews() {
        privacyLayout = (LinearLayout) findViewById( R.id.linyinsi );
        agreementText = (TextView) findViewById( R.id.tv_xieyi );
        privacyText = (TextView) findViewById( R.id.tv_yinsi );
        agreeButton = (TextView) findViewById( R.id.id_agree );
        disagreeButton = (TextView) findViewById( R.id.tv_unagree );
        agreementText.setOnClickListener( clickListener );
        privacyText.setOnClickListener( clickListener );
        agreeButton.setOnClickListener( clickListener );
        disagreeButton.setOnClickListener( clickListener );

        prefs = getSharedPreferences( "SHARE_APP_TAG", MODE_PRIVATE );
        // Without a stored value this defaults to false, so a first launch shows the consent
        // layout.
        privacyAgreed = prefs.getBoolean( "FIRST", false );
        UiUtils.logInfo( "是否第一次"+privacyAgreed );
        if (privacyAgreed) {
            //不显示隐私协议界面
            handler.postDelayed( toMainTask, 2500 );
        } else {
            privacyLayout.setVisibility( View.VISIBLE );
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_xieyi://用户协议webview
                    openWebPage( 1 );
                    break;
                case R.id.tv_yinsi://隐私协议webview
                    openWebPage( 2 );
                    break;
                case R.id.id_agree://同意
                    // commit() writes the flag synchronously before leaving, so the next launch
                    // skips the consent screen.
                    prefs.edit().putBoolean( "FIRST", true ).commit();
                    Intent intent = new Intent();
                    intent.setClass( Activity_Start.this, Activity_Index.class );
                    startActivity( intent );
                    finish();
                    break;
                case R.id.tv_unagree:
                    // Disagreeing stores nothing, so the consent layout appears again on the next
                    // launch.
                    finish();
                    break;
            }
        }
    };

    private void openWebPage(int webType) {
        // Builds the same "webtype" extra as openWebPage in Activity_Register, and
        // Activity_RegisterXY reads it.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString( "webtype", String.valueOf( webType ) );
        intent.putExtras( bundle );
        intent.setClass( this, Activity_RegisterXY.class );
        startActivity( intent );
    }

    //延迟进入主页
    Runnable toMainTask = new Runnable() {
        @Override
        public void run() {
            // Performs the same navigation as the agree button but writes nothing to the
            // preferences.
            Intent intent = new Intent();
            intent.setClass( Activity_Start.this, Activity_Index.class );
            startActivity( intent );
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops a pending toMainTask from opening Activity_Index after this
        // screen is gone, e.g. when Back is pressed during the 2500 ms delay.
        handler.removeCallbacks( toMainTask );
        super.onDestroy();
    }
}
