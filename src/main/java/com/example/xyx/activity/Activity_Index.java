/*
 * Runs the app's home screen: it shows a looping banner of server ads, a login form or a logged-in
 * user panel, bean balances, up to four teacher cards and a grid of feature entries. onCreate
 * starts the ad request, binds views and, when a saved login exists, refills the form and logs in
 * again. A successful login saves the user, sets userType from how complete the profile is and
 * requests bean counts; the login-record request then triggers the teacher list. Every request is
 * a Volley POST to AppConfig.apiUrl told apart by its "action" parameter, and responses fill the
 * fields (userId, userType, teacher ids) that later clicks and requests read. Screens opened with
 * request code 1 make onActivityResult reload beans, teachers and avatar; pressing back twice
 * within 2000 ms ends the process.
 */
package com.example.xyx.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.banner.cycle.view.bean.AdInfo;
import com.banner.cycle.view.util.ViewFactory;
import com.example.xyx.model.UserAccount;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.ActivityStack;
import com.example.xyx.common.UiUtils;
import com.example.xyx.view.XCRoundImageViewByXfermode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xyx.example.com.myapplication.R;

/**
 * View fields are looked up once in bindViews. The other fields carry state between the
 * asynchronous Volley callbacks, which Volley delivers on the main thread, so the handlers update
 * views directly.
 */
public class Activity_Index extends Activity {
    private LinearLayout loginLayout;                   // 登录Layout.
    private LinearLayout userInfoLayout;                // 用户头像和名字Layout.
    private LinearLayout userLayout;                    // 用户名Layout.
    private LinearLayout memberCenterLayout;            // 会员中心Layout.
    private LinearLayout detailLayout;                  // 讲师团队Layout.
    private LinearLayout detail1Layout;                 // 老师1Layout.
    private LinearLayout detail2Layout;                 // 老师2Layout.
    private LinearLayout detail3Layout;                 // 老师3Layout.
    private LinearLayout detail4Layout;                 // 老师4Layout.
    private LinearLayout moreLayout;                    // 查看更多讲师按钮Layout.
    private LinearLayout byBeanLayout;                  // 兑换Layout.
    private LinearLayout livePlanLayout;                // 实盘计划Layout.
    private LinearLayout currencyMarketingLayout;       // 货币营销Layout.
    private LinearLayout industryCurriculumLayout;      // 行业课程Layout.
    private LinearLayout memberCenterEntryLayout;       // 会员中心入口Layout.
    private LinearLayout lecturerStdLayout;             // 讲师团队Layout.
    private LinearLayout offlineActivityLayout;         // 线下活动Layout.
    private LinearLayout addStudyGroupLayout;           // 加入学习小组Layout.
    private LinearLayout feedbackSuggestionLayout;      // 反馈与意见Layout.
    private LinearLayout resourceSearchLayout;          // 资料查询Layout.

    /**
     * Its image is set after a type-2 login and again in onActivityResult; updateHeadImageBorder
     * may add a colored border.
     */
    private XCRoundImageViewByXfermode headImageView;   // 圆角头像.

    /**
     * Made visible when the login response carries a TeacherID above 0; this class never hides it
     * again.
     */
    private ImageView teacherBadgeView;                 // 老师标识View.

    private TextView greenBeanCount;                    // 绿豆数量
    private TextView blueBeanCount;                     // 蓝豆数量
    private TextView brownBeanCount;                    // 褐豆数量

    /**
     * These three are written only when userType is 1; for userType 2 the views above receive the
     * counts instead.
     */
    private TextView greenBeanCountStudent;             // 资料未完善用户的绿豆数量
    private TextView blueBeanCountStudent;              // 资料未完善用户的蓝豆数量
    private TextView brownBeanCountStudent;             // 资料未完善用户的褐豆数量

    private TextView welcomeText;                       // 登录欢迎助语
    private TextView userNameView;                      // 用户昵称

    /**
     * Filled from the saved user in bindViews and read twice: once to check for empty input, and
     * again inside getParams when Volley builds the request body.
     */
    private EditText loginPhoneInput;                   // 登录账号.
    private EditText loginPasswordInput;                // 登录密码.

    private TextView registerButton;                    // 注册.
    private TextView loginButton;                       // 登录.
    private TextView forgetPasswordButton;              // 忘记密码.

    // 循环轮播广告.
    private CycleViewPager cycleViewPager;

    // 广告url列表.
    private ArrayList<String> adImagePaths = new ArrayList<String>();

    // 广告跳转链接url列表.
    private ArrayList<String> adJumpUrls = new ArrayList<String>();

    // 广告课程类型列表
    private ArrayList<Integer> courseTypes = new ArrayList<Integer>();

    // 广告类型列表
    private ArrayList<Integer> adTypes = new ArrayList<Integer>();

    // 广告图对象列表.
    private List<ImageView> pageViews = new ArrayList<ImageView>();

    // 广告数据实体列表.
    private List<AdInfo> adItems = new ArrayList<AdInfo>();

    // 选中的老师id
    private int selectedTeacherId = 0;

    // 老师1的Id
    private int teacher1Id = 0;
    // 老师2的Id
    private int teacher2Id = 0;
    // 老师3的Id
    private int teacher3Id = 0;
    // 老师4的Id
    private int teacher4Id = 0;

    /**
     * Teacher avatar views, filled in the order of the teacher list response, indices 0 to 3.
     */
    private XCRoundImageViewByXfermode headImageView1;
    private XCRoundImageViewByXfermode headImageView2;
    private XCRoundImageViewByXfermode headImageView3;
    private XCRoundImageViewByXfermode headImageView4;

    /**
     * Teacher name views, matched to the same indices as the avatars above.
     */
    private TextView teacherName1;
    private TextView teacherName2;
    private TextView teacherName3;
    private TextView teacherName4;

    /**
     * Shared queue from MyApplication; it is set in onCreate before loadCycleAds runs, since every
     * request method adds to it.
     */
    private RequestQueue requestQueue;

    // 用户类型(1:资料未完善; 2:资料已完善)
    private int userType = 0;

    // 用户ID
    private int userId = 0;

    // 轮播图点击监听器.
    private CycleViewPager.ImageCycleViewListener cyclePageListener = new CycleViewPager.ImageCycleViewListener() {
        // Acts only while the carousel is in cycle mode. Ad type 1 needs a login and opens the
        // course detail screen for result; type 2 opens its AdJump link in whatever app handles
        // ACTION_VIEW. Any other type does nothing. The fallback image has no type set by
        // setupCycleViewPager.
        @Override
        public void onImageClick(AdInfo imageInfo, int position, View imageView) {

            // setupCycleViewPager turns cycle mode on, so after setup this check passes.
            if (cycleViewPager.isCycle()) {

                // 课程广告
                if (imageInfo.getAdType() == 1) {

                    // 登录
                    if (MyApplication.getHelper().isLogin()) {
                        // Course type and jump value travel as extras; request code 1 makes
                        // onActivityResult reload beans, teachers and avatar on return.
                        Intent intent=new Intent();
                        intent.putExtra("CourseType",imageInfo.getCourseType());
                        intent.putExtra("AdJump",imageInfo.getAdJump());
                        intent.setClass(Activity_Index.this, Activity_CourseDetail.class);
                        startActivityForResult(intent,1);
                    }else{
                        // 没登录.
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                }
                // 外部链接广告
                else if (imageInfo.getAdType() == 2){
                    // 打开浏览器.
                    Uri uri = Uri.parse(imageInfo.getAdJump());
                    // The jump string is used as given. It is not prefixed with baseUrl the way
                    // image paths are.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Built in onCreate with this activity and used only by requestLoginPermissions.
     */
    RxPermissions permissionRequester;

    /**
     * Order matters here. The no-title feature is requested before content is set, and the layout
     * is inflated before any view or fragment lookup. The ad request is queued first, but its
     * callback runs after onCreate returns, so the carousel fragment exists by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
//        隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after requestWindowFeature, because window features must be requested before any
        // content is added.
        super.onCreate(savedInstanceState);
        
        // bindViews' findViewById calls and the fragment lookup in setupCycleViewPager both depend
        // on this layout.
        setContentView(R.layout.activity_index);
        requestQueue = MyApplication.getRequestQueue();

        // Asynchronous: it only queues the request; the carousel is built later in its response
        // handler.
        loadCycleAds();

        // May start a login on its own when a saved session exists, so it must run after
        // requestQueue is set.
        bindViews();

        // The requester is tied to this activity so the permission dialog is shown over it.
        permissionRequester = new RxPermissions(this);

        // The result is only logged. No login or network step waits for these permissions.
        requestLoginPermissions();
    }

    /**
     * 请求登陆所需权限
     */
    private void requestLoginPermissions() {
        // RxPermissions asks for all three at once and emits a single Boolean that is true only
        // when every one is granted.
        permissionRequester.request(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    // A denial emits false and nothing happens; no callback handles errors on this
                    // subscription.
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // All requested permissions are granted
                            Log.i("permissions","获取" + granted);
                        }
                    }
                });
    }

    /**
     * Registers this activity in ActivityStack under the key "Activity_Index", then resolves every
     * view and attaches the one shared click listener. The automatic login at the end needs all of
     * these views, because its response handler writes to them.
     */
    private void bindViews() {
        // 添加Activity到堆栈
        ActivityStack.getInstance().putActivity("Activity_Index",this);

        // 绿豆数量
        greenBeanCount = (TextView) findViewById(R.id.greenbean);

        // 蓝豆数量
        blueBeanCount = (TextView) findViewById(R.id.bluebean);

        // 褐豆数量
        brownBeanCount = (TextView) findViewById(R.id.brownbean);

        // 登录欢迎助语
        welcomeText = (TextView) findViewById(R.id.username);

        // 老师标识View
        teacherBadgeView = (ImageView)findViewById(R.id.id_headimage_js);

        // 资料未完善用户的绿豆数量
        greenBeanCountStudent = (TextView) findViewById(R.id.greenbeana);

        // 资料未完善用户的蓝豆数量
        blueBeanCountStudent = (TextView) findViewById(R.id.bluebeana);

        // 资料未完善用户的褐豆数量
        brownBeanCountStudent = (TextView) findViewById(R.id.brownbeana);

        // 用户昵称
        userNameView = (TextView) findViewById(R.id.id_user_name);

        // 登录账号.
        loginPhoneInput = (EditText) findViewById(R.id.id_loginphone);

        // 登录密码.
        loginPasswordInput = (EditText) findViewById(R.id.id_loginpwd);

        // 注册按钮.
        registerButton = (TextView) findViewById(R.id.id_register);
        // buttonClickListener is a field declared further down with an initializer. Instance
        // initializers run at construction, so it is already set by the time onCreate calls this
        // method.
        registerButton.setOnClickListener(buttonClickListener);

        // 登录按钮.
        loginButton = (TextView) findViewById(R.id.id_login);
        loginButton.setOnClickListener(buttonClickListener);

        // 忘记密码按钮.
        forgetPasswordButton = (TextView) findViewById(R.id.id_forgetpassword);
        forgetPasswordButton.setOnClickListener(buttonClickListener);

        // 用户头像和名字Layout.
        userInfoLayout = (LinearLayout) findViewById(R.id.id_userinfo_linearlayout);

        // 用户名Layout.
        userLayout = (LinearLayout) findViewById(R.id.id_user_linearlayout);
        // The logged-in name row opens the member center through the same listener.
        userLayout.setOnClickListener(buttonClickListener);

        // 登录Layout.
        loginLayout = (LinearLayout) findViewById(R.id.id_login_linearlayout);

        // 会员中心Layout.
        memberCenterLayout = (LinearLayout) findViewById(R.id.id_membercenter_linearlayout);
        // This panel opens the member center without the login check that the grid entry uses.
        memberCenterLayout.setOnClickListener(buttonClickListener);

        // 讲师团队Layout.
        detailLayout = (LinearLayout) findViewById(R.id.id_detail);

        // 老师1Layout.
        detail1Layout = (LinearLayout) findViewById(R.id.id_detail1);
        // Each teacher card copies its stored teacher id into selectedTeacherId before opening the
        // detail screen; the id stays 0 until loadTeacherList fills it.
        detail1Layout.setOnClickListener(buttonClickListener);

        // 老师2Layout.
        detail2Layout = (LinearLayout) findViewById(R.id.id_detail2);
        detail2Layout.setOnClickListener(buttonClickListener);

        // 老师3Layout.
        detail3Layout = (LinearLayout) findViewById(R.id.id_detail3);
        detail3Layout.setOnClickListener(buttonClickListener);

        // 老师4Layout.
        detail4Layout = (LinearLayout) findViewById(R.id.id_detail4);
        detail4Layout.setOnClickListener(buttonClickListener);

        // 更多按钮Layout.
        moreLayout = (LinearLayout) findViewById(R.id.id_more);
        // Shown by loadTeacherList only when the response has a fourth teacher.
        moreLayout.setOnClickListener(buttonClickListener);

        // 兑换Layout.
        byBeanLayout = (LinearLayout) findViewById(R.id.id_bybean);
        // Made visible after a successful login; its click has no login check.
        byBeanLayout.setOnClickListener(buttonClickListener);

        // 实盘计划Layout.
        livePlanLayout = (LinearLayout) findViewById(R.id.id_liveplan);
        // This and the grid entries below check the login state in the listener and show a toast
        // instead of opening the screen when logged out.
        livePlanLayout.setOnClickListener(buttonClickListener);

        // 货币营销Layout.
        currencyMarketingLayout = (LinearLayout) findViewById(R.id.id_currencymarketing);
        currencyMarketingLayout.setOnClickListener(buttonClickListener);

        // 行业课程Layout.
        industryCurriculumLayout = (LinearLayout) findViewById(R.id.id_industrycurriculum);
        industryCurriculumLayout.setOnClickListener(buttonClickListener);

        // 会员中心入口Layout.
        memberCenterEntryLayout = (LinearLayout) findViewById(R.id.id_membercenter);
        memberCenterEntryLayout.setOnClickListener(buttonClickListener);

        // 讲师团队Layout.
        lecturerStdLayout = (LinearLayout) findViewById(R.id.id_lecturerstd);
        lecturerStdLayout.setOnClickListener(buttonClickListener);

        // 线下活动Layout.
        offlineActivityLayout = (LinearLayout) findViewById(R.id.id_offlineactivity);
        offlineActivityLayout.setOnClickListener(buttonClickListener);

        // 加入学习小组Layout.
        addStudyGroupLayout = (LinearLayout) findViewById(R.id.id_addstudygroup);
        addStudyGroupLayout.setOnClickListener(buttonClickListener);

        // 反馈与意见Layout.
        feedbackSuggestionLayout = (LinearLayout) findViewById(R.id.id_feedbacksuggestion);
        feedbackSuggestionLayout.setOnClickListener(buttonClickListener);

        // 资料查询Layout.
        resourceSearchLayout = (LinearLayout) findViewById(R.id.id_resourcesearch);
        resourceSearchLayout.setOnClickListener(buttonClickListener);

        // 用户圆角头像
        headImageView = (XCRoundImageViewByXfermode) findViewById(R.id.id_headimage);

        // 老师1圆角头像
        headImageView1 = (XCRoundImageViewByXfermode) findViewById(R.id.id_headimage1);

        // 老师2圆角头像
        headImageView2 = (XCRoundImageViewByXfermode) findViewById(R.id.id_headimage2);

        // 老师3圆角头像
        headImageView3 = (XCRoundImageViewByXfermode) findViewById(R.id.id_headimage3);

        // 老师4圆角头像
        headImageView4 = (XCRoundImageViewByXfermode) findViewById(R.id.id_headimage4);

        // 老师1名称
        teacherName1 = (TextView) findViewById(R.id.id_Name1);

        // 老师2名称
        teacherName2 = (TextView) findViewById(R.id.id_Name2);

        // 老师3名称
        teacherName3 = (TextView) findViewById(R.id.id_Name3);

        // 老师4名称
        teacherName4 = (TextView) findViewById(R.id.id_Name4);

        // A saved session starts a fresh server login with the stored credentials instead of
        // trusting the cached state.
        if (MyApplication.getHelper().isLogin()) {
            loginPhoneInput.setText(MyApplication.getHelper().getUser().phone);
            loginPasswordInput.setText(MyApplication.getHelper().getUser().password);
            // Uses the same validation and request path as a manual login, so empty stored values
            // produce the "please enter" toasts.
            loginUser();
        }
    }

    /**
     * Wraps each image path in an AdInfo, then builds the page views as a padded ring. A copy of
     * the last ad goes first and a copy of the first ad goes last, so n ads give n + 2 views. For
     * example, ads A, B, C give views C, A, B, C, A. At least one path must exist; loadCycleAds
     * adds a fallback path when the server sends none. The annotation silences lint's API-level
     * check on the framework fragment call.
     */
    @SuppressLint("NewApi")
    private void setupCycleViewPager(){
        // The carousel is a framework fragment declared in activity_index; it is found by id, not
        // created here.
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);

        // Appends to adItems without clearing it, so the result reflects one call per ad response.
        for (int i = 0; i < adImagePaths.size(); i++) {
            AdInfo infoItem = new AdInfo();
            infoItem.setUrl(adImagePaths.get(i));
            // 默认广告图没有跳转信息.
            if (i < courseTypes.size()) {
                // The three other lists are filled in the same server loop as courseTypes, so one
                // index bounds all of them. The fallback image never enters courseTypes, so it
                // gets no type or jump.
                infoItem.setCourseType(courseTypes.get(i));
                infoItem.setAdType(adTypes.get(i));
                infoItem.setAdJump(adJumpUrls.get(i));
            }
            // adItems keeps one entry per ad, unpadded; the click listener receives these items.
            adItems.add(infoItem);
        }

        // 将最后一个ImageView添加进来.
        pageViews.add(ViewFactory.getImageView(this, adItems.get(adItems.size() - 1).getUrl()));
        // These are the real pages, in server order, between the two padding copies.
        for (int i = 0; i < adItems.size(); i++) {
            pageViews.add(ViewFactory.getImageView(this, adItems.get(i).getUrl()));
        }

        // 将第一个ImageView添加进来.
        pageViews.add(ViewFactory.getImageView(this, adItems.get(0).getUrl()));

        // 配置轮播控件并设置数据.
        cycleViewPager.setCycle(true);
        // The carousel gets n + 2 views but n data items; the padding views exist only for the
        // wrap-around.
        cycleViewPager.setData(pageViews, adItems, cyclePageListener);
        // Turns on automatic advancing, with the interval value set on the next line.
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(5000);
        cycleViewPager.setIndicatorCenter();
    }

    // 按钮点击事件
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Dispatches on the clicked view's id. Register, login, forgot password, teacher cards,
        // "more", exchange and both member-center panels have no login check. The feature-grid
        // entries open their screen only when the helper reports a login.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_register:
                    // 注册
                    openRegister();
                    break;

                // A manual login validates the current field contents and sends them.
                case R.id.id_login:
                    // 登录
                    loginUser();
                    break;
                case R.id.id_forgetpassword:
                    // 忘记密码
                    openForgetPassword();
                    break;
                // selectedTeacherId must be set before openLecturerDetail, which reads it as the
                // intent extra.
                case R.id.id_detail1:
                    // 打开详请1
                    selectedTeacherId = teacher1Id;
                    openLecturerDetail();
                    break;
                case R.id.id_detail2:
                    // 打开详请2
                    selectedTeacherId = teacher2Id;
                    openLecturerDetail();
                    break;
                case R.id.id_detail3:
                    // 打开详请3
                    selectedTeacherId = teacher3Id;
                    openLecturerDetail();
                    break;
                case R.id.id_detail4:
                    // 打开详请4
                    selectedTeacherId = teacher4Id;
                    openLecturerDetail();
                    break;
                // Opens the full lecturer list for result, so returning refreshes this screen.
                case R.id.id_more:
                    // 查看更多导师.
                    openLecturersList();
                    break;
                case R.id.id_bybean:
                    // 兑换
                    openByBean();
                    break;
                // Every gated entry below follows this pattern: check the helper's login flag,
                // then either open for result or show the "please log in first" toast.
                case R.id.id_liveplan:
                    // 实盘计划
                    if (MyApplication.getHelper().isLogin()) {
                        openLivePlan();
                    }else{
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                    break;
                case R.id.id_currencymarketing:
                    // 货币营销
                    if (MyApplication.getHelper().isLogin()) {
                        openCurrencyMarketing();
                    }else{
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                    break;
                case R.id.id_industrycurriculum:
                    // 行业课程
                    if (MyApplication.getHelper().isLogin()) {
                        openIndustryCurriculum();
                    }else{
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                    break;
                // The grid entry checks login; the member-center panel case further down does not.
                case R.id.id_membercenter:
                    // 会员中心入口
                    if (MyApplication.getHelper().isLogin()) {
                        openMemberCenter();
                    }else{
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                    break;
                // Opens the same screen as the gated entry above, without a check.
                case R.id.id_membercenter_linearlayout:
                    // 会员中心
                    openMemberCenter();
                    break;
                case R.id.id_lecturerstd:
                    // 讲师团队
                    if (MyApplication.getHelper().isLogin()) {
                        openLecturersTD();
                    }else{
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                    break;
                case R.id.id_offlineactivity:
                    // 线下活动
                    if (MyApplication.getHelper().isLogin()) {
                        openOfflineActivity();
                    }else{
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                    break;
                case R.id.id_addstudygroup:
                    // 加入学习小组
                    if (MyApplication.getHelper().isLogin()) {
                        openAddStudyGroup();
                    }else{
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                    break;
                case R.id.id_feedbacksuggestion:
                    // 反馈与意见
                    if (MyApplication.getHelper().isLogin()) {
                        openFeedbackSuggestion();
                    }else{
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                    break;
                case R.id.id_resourcesearch:
                    // 资料查询
                    if (MyApplication.getHelper().isLogin()) {
                        openResourceSearch();
                    }else{
                        UiUtils.showToast(Activity_Index.this,"请先登录！");
                    }
                    break;
                // The name row shown to type-1 users leads to the member center as well.
                case R.id.id_user_linearlayout:
                    // 用户头像和名字.
                    openMemberCenter();
                    break;
            }
        }
    };

    // 登录.
    private void loginUser() {

        // 验证 :
        if (loginPhoneInput.getText().toString().equals("")) {
            // Phone is checked before password, so with both empty only the phone message shows
            // and no request is sent.
            UiUtils.showToast(Activity_Index.this, "请输入登陆账号！");
            return;
        }
        else if (loginPasswordInput.getText().toString().equals("")) {
            UiUtils.showToast(Activity_Index.this, "请输入登陆密码！");
            return;
        }

        // Every request in this class targets this one endpoint; the action parameter picks the
        // operation.
        String url = AppConfig.apiUrl;

        // 显示正在加载图标.
        UiUtils.showLoading(Activity_Index.this, "正在登录...");

        // POST whose body is built from getParams below and sent as form fields.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any JSON problem, such as a missing key or a non-numeric value, lands in the
                // catch and shows the network-failure toast even though a response arrived.
                try {
                    // 取消正在加载图标.
                    UiUtils.dismissLoading();

                    // Parsing the body as JSON fails on a non-JSON body, which also reaches the
                    // catch.
                    JSONObject dataJson = new JSONObject(response);

                    // Logs the whole login response, at error level, under the same tag the other
                    // handlers use.
                    Log.e("--------------", response);

                    // optJSONArray returns null when "Data" is missing or not an array; the array
                    // is only read inside the status-1 branch.
                    JSONArray jsonDataArray = dataJson.optJSONArray("Data");

                    // getInt throws when Status is absent, so such a response goes to the catch.
                    int status = dataJson.getInt("Status");
                    // Only status 1 counts as success; any other value shows the server's
                    // SuccessStr text.
                    if (status == 1) {

                        // UserID is read here as a string for UserAccount and at 576 as an int;
                        // org.json converts a numeric value to its string form for getString.
                        String userName = jsonDataArray.getJSONObject(0).getString("UserID");
                        String headImagePath = jsonDataArray.getJSONObject(0).getString("Avatarimage");
                        String nickName = jsonDataArray.getJSONObject(0).getString("NickName");
                        String userRealName = jsonDataArray.getJSONObject(0).getString("UserName");

                        // userId feeds the UserID parameter of the record, border, bean and
                        // teacher requests that follow.
                        userId = jsonDataArray.getJSONObject(0).getInt("UserID");

                        // 存储用户参数.
                        UserAccount currentUserInfo = new UserAccount(
                                userName,
                                headImagePath,
                                nickName,
                                userRealName,
                                loginPhoneInput.getText().toString(),
                                loginPasswordInput.getText().toString());

                        // 移除本地用户.
                        MyApplication.getHelper().clearUserInfo();

                        // 存储用户.
                        MyApplication.getHelper().saveUser(currentUserInfo);

                        // 设置登录状态.
                        MyApplication.getHelper().setLogin(true);

                        // If any of these keys is absent, getString throws. The user has already
                        // been saved and marked logged in above, but the panels are not switched
                        // and the failure toast appears.
                        String sex = jsonDataArray.getJSONObject(0).getString("Sex");
                        String age = jsonDataArray.getJSONObject(0).getString("Age");
                        String ownedIndustry = jsonDataArray.getJSONObject(0).getString("OwnedIndustry");
                        String residentCity = jsonDataArray.getJSONObject(0).getString("ResidentCity");
                        String marketingYears = jsonDataArray.getJSONObject(0).getString("MarketingYears");
                        String userDesc = jsonDataArray.getJSONObject(0).getString("UserDesc");

                        // 判断用户类型
                        if (headImagePath.equals("") || nickName.equals("") || sex.equals("") || age.equals("") ||
                                ownedIndustry.equals("") || residentCity.equals("") || marketingYears.equals("")
                                || userDesc.equals("")) {

                            // 资料未完善用户
                            userType = 1;

                            // Type-1 users are greeted by nickname in the name row, not in
                            // welcomeText.
                            userNameView.setText("欢迎"+nickName);

                            // 载入绿豆、蓝豆、褐豆数量
                            loadBeanCounts();

                            // The login form is hidden and the simpler name row shown; the avatar
                            // panel stays as it was.
                            loginLayout.setVisibility(View.GONE);
                            userLayout.setVisibility(View.VISIBLE);

                        } else {

                            // 资料已完善用户
                            userType = 2;

                            // Type-2 users are greeted by real name in the avatar panel's text
                            // view.
                            welcomeText.setText("欢迎"+userRealName+",感谢您选择示例课堂");

                            // 绘制头像边框
                            updateHeadImageBorder();

                            // 判断是否是老师
                            int teacherId = jsonDataArray.getJSONObject(0).getInt("TeacherID");

                            // 如果老师ID>0.则是老师用户
                            if (teacherId>0){
                                // 显示老师标识
                                teacherBadgeView.setVisibility(View.VISIBLE);
                            }

                            // 设置用户头像.
                            ImageLoader.getInstance().displayImage(AppConfig.baseUrl + headImagePath, headImageView);

                            // 载入绿豆、蓝豆、褐豆数量
                            loadBeanCounts();

                            // Type 2 swaps the login form for the avatar panel, not the name row.
                            loginLayout.setVisibility(View.GONE);
                            userInfoLayout.setVisibility(View.VISIBLE);
                        }

                        // 显示兑换按钮
                        byBeanLayout.setVisibility(View.VISIBLE);

                        // 记录登录信息
                        recordLogin();

                    } else {
                        // The server puts its failure message in SuccessStr; it is shown as is.
                        String error_string = dataJson.getString("SuccessStr");
                        UiUtils.showToast(Activity_Index.this, error_string);
                    }
                } catch (Exception e) {
                    // The stack trace goes to the log; the user only sees the generic toast.
                    e.printStackTrace();
                    UiUtils.showToast(Activity_Index.this,"请求失败，请检查网络状态后重试！");
                }
            }
        },
                new Response.ErrorListener() {
                    // Transport errors, including timeouts and HTTP error codes, end here; the
                    // loading indicator is dismissed before the toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.dismissLoading();
                        UiUtils.showToast(Activity_Index.this,"请求失败，请检查网络状态后重试！");
                    }
                }) {
            // Volley calls this when it builds the body, so the fields are read at send time, not
            // when loginUser ran.
            @Override
            protected Map<String,String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", AppConfig.categoryCode001);
                params.put("Phone", loginPhoneInput.getText().toString());
                params.put("LoginPsw", loginPasswordInput.getText().toString());

                return params;
            }
        };

        // Returns at once; everything after the login happens in the response listener.
        requestQueue.add(stringRequest);
    }

    /**
     * 记录登录信息
     */
    private void recordLogin() {
        // Runs only after a successful login. Its response, of any status, starts loadTeacherList,
        // so the teacher cards first load through this chain.
        String url = AppConfig.apiUrl;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 取消正在加载图标.
                    UiUtils.dismissLoading();

                    // A body that is not JSON skips the teacher list, because the exception stops
                    // the handler before it.
                    JSONObject dataJson = new JSONObject(response);

                    // 不论返回状态如何都载入讲师团队
                    dataJson.getInt("Status");
                    // The Status value is read but not used. A missing Status still throws before
                    // this line and skips the teacher list.
                    loadTeacherList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.dismissLoading();
                        // A network failure here shows the toast and also leaves the teacher list
                        // unloaded.
                        UiUtils.showToast(Activity_Index.this,"请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            protected Map<String,String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", AppConfig.categoryCode012);
                // userId is sent as a decimal string; it is 0 if no login has filled it.
                params.put("UserID", userId+"");

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * 绘制头像边框
     */
    private void updateHeadImageBorder(){
        // Called only for type-2 users during login. A positive status from the server paints a
        // magenta border around the user avatar.
        String url = AppConfig.apiUrl;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 取消正在加载图标.
                    UiUtils.dismissLoading();

                    JSONObject dataJson = new JSONObject(response);

                    int status = dataJson.getInt("Status");
                    // Unlike the other handlers, any positive status counts, not just 1; zero or
                    // negative leaves the avatar unbordered.
                    if (status > 0) {
                        // 设置头像边框
                        headImageView.setBorderColor(Color.parseColor( "#eb1ab7" ));
                        // Width 5 is passed straight to the custom round image view.
                        headImageView.setBorderWidth(5);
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
                        UiUtils.showToast(Activity_Index.this,"请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            protected Map<String,String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The same UserID parameter decides, on the server, whether the border applies.
                params.put("action", AppConfig.categoryCode007);
                params.put("UserID", userId+"");
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * 获取绿豆、蓝豆、褐豆数量
     */
    private void loadBeanCounts() {

        // Expects "Data" as an array of three integers in the order green, blue, brown, and writes
        // them to the view set that matches userType.
        String url = AppConfig.apiUrl;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 取消正在加载图标.
                    UiUtils.dismissLoading();

                    JSONObject dataJson = new JSONObject(response);

                    Log.e("--------------", response);

                    // getJSONArray runs before the status check. A failure response without a Data
                    // array throws, so its SuccessStr message is never shown.
                    JSONArray jsonDataArray = dataJson.getJSONArray("Data");

                    int status = dataJson.getInt("Status");
                    if (status == 1) {

                        // 判断用户类型
                        if (userType==1){

                            // getInt(0) to getInt(2) throw if the array has fewer than three
                            // numeric entries, leaving every counter unchanged.
                            greenBeanCountStudent.setText(jsonDataArray.getInt(0) + "");
                            blueBeanCountStudent.setText(jsonDataArray.getInt(1) + "");
                            brownBeanCountStudent.setText(jsonDataArray.getInt(2) + "");

                        }else if (userType==2){

                            greenBeanCount.setText(jsonDataArray.getInt(0) + "");
                            blueBeanCount.setText(jsonDataArray.getInt(1) + "");
                            brownBeanCount.setText(jsonDataArray.getInt(2) + "");

                        }else{
                            // Zeros go to the type-2 counters, not to the student ones.
                            greenBeanCount.setText("0");
                            blueBeanCount.setText("0");
                            brownBeanCount.setText("0");
                        }

                    } else {
                        String error_string = dataJson.getString("SuccessStr");
                        UiUtils.showToast(Activity_Index.this, error_string);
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
                        UiUtils.showToast(Activity_Index.this,"请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            public Map<String,String> getHeaders() {
                // Sends no extra headers; the body still comes from getParams.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Map<String,String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", AppConfig.categoryCode006);
                // Counts are requested per userId, which is set by the login response.
                params.put("UserID", userId+"");
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * 获取老师列表
     */
    private void loadTeacherList() {

        // Fills up to four teacher slots by response index and shows each slot it fills. Entries
        // after index 3 are not displayed; the "more" button appears only when index 3 exists. For
        // example, two teachers make slots 1 and 2 visible and set teacher1Id and teacher2Id,
        // while teacher3Id and teacher4Id keep their earlier values, 0 at first.
        String url = AppConfig.apiUrl;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 取消正在加载图标.
                    UiUtils.dismissLoading();

                    JSONObject dataJson = new JSONObject(response);

                    Log.e("--------------", response);

                    // As in loadBeanCounts, the Data array must be present even on failure, or the
                    // handler throws before the status check.
                    JSONArray jsonDataArray = dataJson.getJSONArray("Data");

                    int status = dataJson.getInt("Status");
                    if (status == 1) {

                        // An empty list hides the whole teacher section; a non-empty one fills
                        // slots in the loop below.
                        if (jsonDataArray.length()>0){

                            for (int i=0;i<jsonDataArray.length();i++){
                                JSONObject item = jsonDataArray.getJSONObject(i);

                                // 每个老师赋值
                                if (i==0){

                                    // 设置老师头像
                                    ImageLoader.getInstance().displayImage(AppConfig.baseUrl + item.getString("Avatarimage"), headImageView1);

                                    // 设置老师姓名
                                    teacherName1.setText(item.getString("TeacherName"));

                                    // 显示老师1布局
                                    detail1Layout.setVisibility(View.VISIBLE);

                                    // 记录老师1的Id
                                    teacher1Id = item.getInt("TeacherID");
                                }else if (i==1){
                                    // 设置老师头像
                                    ImageLoader.getInstance().displayImage(AppConfig.baseUrl + item.getString("Avatarimage"), headImageView2);

                                    // 设置老师姓名
                                    teacherName2.setText(item.getString("TeacherName"));

                                    // 显示老师2布局
                                    detail2Layout.setVisibility(View.VISIBLE);

                                    // 记录老师2的Id
                                    teacher2Id = item.getInt("TeacherID");
                                }
                                else if (i==2){
                                    // 设置老师头像
                                    ImageLoader.getInstance().displayImage(AppConfig.baseUrl + item.getString("Avatarimage"), headImageView3);

                                    // 设置老师姓名
                                    teacherName3.setText(item.getString("TeacherName"));

                                    // 显示老师3布局
                                    detail3Layout.setVisibility(View.VISIBLE);

                                    // 记录老师3的Id
                                    teacher3Id = item.getInt("TeacherID");
                                }
                                else if (i==3){
                                    // 设置老师头像
                                    ImageLoader.getInstance().displayImage(AppConfig.baseUrl + item.getString("Avatarimage"), headImageView4);

                                    // 设置老师姓名
                                    teacherName4.setText(item.getString("TeacherName"));

                                    // 显示老师4布局
                                    detail4Layout.setVisibility(View.VISIBLE);

                                    // 显示更多按钮
                                    moreLayout.setVisibility(View.VISIBLE);

                                    // 记录老师4的Id
                                    teacher4Id = item.getInt("TeacherID");
                                }
                            }

                        }
                        else{
                            // 没有老师.
                            detailLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A failure status also hides the section before showing the server's
                        // message.
                        detailLayout.setVisibility(View.GONE);
                        String error_string = dataJson.getString("SuccessStr");
                        UiUtils.showToast(Activity_Index.this, error_string);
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
                        UiUtils.showToast(Activity_Index.this,"请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            public Map<String,String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Map<String,String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", AppConfig.categoryCode005);
                // The teacher list request carries the current userId.
                params.put("UserID", userId+"");
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    // 循环轮播广告.
    private void loadCycleAds() {

        // Collects the image path, jump target, course type and ad type of each ad into parallel
        // lists, then builds the carousel. With no ads or a failure status, one fallback image is
        // used so setupCycleViewPager always has a page; a network error leaves the carousel
        // unbuilt.
        String url = AppConfig.apiUrl;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 取消正在加载图标.
                    UiUtils.dismissLoading();

                    JSONObject dataJson = new JSONObject(response);

                    Log.e("--------------", response);

                    // A response without a Data array throws here, so no fallback is added and the
                    // carousel is not built.
                    JSONArray jsonDataArray = dataJson.getJSONArray("Data");

                    int status = dataJson.getInt("Status");
                    if (status == 1) {

                        // Each server item adds exactly one entry to all four lists, keeping their
                        // indices aligned.
                        if (jsonDataArray.length()>0){

                            for (int i=0;i<jsonDataArray.length();i++){
                                JSONObject item = jsonDataArray.getJSONObject(i);
                                // Image paths come back relative and are prefixed with baseUrl.
                                adImagePaths.add(AppConfig.baseUrl + item.getString("AdImgPath"));
                                adJumpUrls.add(item.getString("AdJump"));
                                // getInt throws on a missing or non-numeric CourseType or AdType,
                                // aborting the loop and skipping carousel setup.
                                courseTypes.add(item.getInt("CourseType"));
                                adTypes.add(item.getInt("AdType"));
                            }
                        }
                        else{
                            // 没有广告图
                            adImagePaths.add("https://www.assets.example/Resources_App/Images/index_nav1.png");
                        }

                    } else {
                        // On a failure status the fallback image is still set up, and the server
                        // message is shown too.
                        adImagePaths.add("https://www.assets.example/Resources_App/Images/index_nav1.png");
                        String error_string = dataJson.getString("SuccessStr");
                        UiUtils.showToast(Activity_Index.this, error_string);
                    }

                    // 载入广告
                    setupCycleViewPager();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a network error nothing calls setupCycleViewPager, so the carousel
                        // fragment gets no data.
                        UiUtils.dismissLoading();
                        UiUtils.showToast(Activity_Index.this,"请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            protected Map<String,String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The ad request sends only the action code, no user id, so ads do not depend on
                // login.
                params.put("action", AppConfig.categoryCode008);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Every screen this activity opens for result uses request code 1. Coming back from any of
     * them reloads beans, the teacher list and the avatar, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes fall through to the default handling.
        if (requestCode ==1)
        {
            // 重新载入绿豆、蓝豆、褐豆数量
            loadBeanCounts();

            // 重新载入讲师团队
            loadTeacherList();

            // 头像
            ImageLoader.getInstance().displayImage(AppConfig.baseUrl + MyApplication.getHelper().getUser().avatarImage, headImageView);
        }
    }

    /**
     *  打开注册页面
     */
    private void openRegister() {
        // Opened without a result, so returning from registration does not trigger the reload in
        // onActivityResult.
        Intent intent = new Intent();
        intent.setClass(Activity_Index.this, Activity_Register.class);
        startActivity(intent);
    }

    /**
     *  打开忘记密码页面
     */
    private void openForgetPassword() {
        // Also opened without a result, for the same reason.
        Intent intent = new Intent();
        intent.setClass(Activity_Index.this, Activity_ForgetPassword.class);
        startActivity(intent);
    }

    /**
     * 打开详情页面
     */
    private void openLecturerDetail(){
        Intent intent=new Intent();
        // Carries the id a teacher card stored just before this call; 0 if the slot was never
        // filled.
        intent.putExtra("TeacherID",selectedTeacherId);
        intent.setClass(Activity_Index.this, Activity_LecturersDetail.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开老师列表页面
     */
    private void openLecturersList(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_LecturersList.class);
        // Request code 1, like the other screens opened for result, so returning refreshes this
        // screen.
        startActivityForResult(intent,1);
    }

    /**
     * 打开兑换页面
     */
    private void openByBean(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_ByBean.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开实盘计划页面
     */
    private void openLivePlan(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_LivePlan.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开货币营销页面
     */
    private void openCurrencyMarketing(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_CurrencyMarketing.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开行业课程页面
     */
    private void openIndustryCurriculum(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_IndustryCurriculum.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开会员中心页面
     */
    private void openMemberCenter(){
        // Reached from three places: the gated grid entry, the ungated panel and the user name
        // row.
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_MemberCenter.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开讲师团队页面
     */
    private void openLecturersTD(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_LecturersTD.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开线下活动页面
     */
    private void openOfflineActivity(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_OfflineActivity.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开加入学习小组页面
     */
    private void openAddStudyGroup(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_AddStudyGroup.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开反馈与意见页面
     */
    private void openFeedbackSuggestion(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_FeedbackSuggestion.class);
        startActivityForResult(intent,1);
    }

    /**
     * 打开资料查询页面
     */
    private void openResourceSearch(){
        Intent intent=new Intent();
        intent.setClass(Activity_Index.this, Activity_ResourceSearch.class);
        startActivityForResult(intent,1);
    }

    /**
     * A pending toast is cancelled in onPause, onStop and onDestroy, so no message stays on screen
     * after the user leaves.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiUtils.cancelToast();
    }

    @Override
    protected void onStop(){
        super.onStop();
        UiUtils.cancelToast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UiUtils.cancelToast();
    }

    /** 上次返回键按下的时间 */
    private long lastBackPressTime = 0;

    /**
     * Two back presses within 2000 ms exit. lastBackPressTime starts at 0, so the first press
     * always shows the hint. A press at t then one at t + 1500 exits; a second press at t + 2500
     * shows the hint again and resets the timer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 返回键.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Only the down action of the back key counts here; other keys fall through to the
            // default handling.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                UiUtils.showToast(Activity_Index.this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // 退出程序
                finish();
                // Ends the whole process right after finish, not only this activity.
                System.exit(0);
            }

            // Consuming the event on the first press stops the default back handling from closing
            // the activity.
            return true;
        }

        // Every key other than back gets the framework's normal handling.
        return super.onKeyDown(keyCode, event);
    }
}
