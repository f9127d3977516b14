/*
 * Holds the app's shared settings as mutable statics: page and service URLs built from one base
 * address, category codes, a session flag and a secret, plus two helpers. showExitDialog asks for
 * confirmation and, on the first button, clears the stored user and login state, opens the index
 * screen and finishes the calling activity. listFilesWithSuffix scans one directory level and
 * returns the names of plain files whose lowercased name ends with the given suffix.
 */
package com.example.xyx.common;

import android.app.Activity;
import android.content.Context;

import com.example.xyx.activity.Activity_Index;
import com.example.xyx.activity.MyApplication;
import com.example.xyx.view.ConfirmDialog;

import java.io.File;
import java.util.Vector;

/**
 * 公用的一些属性
 */
public class AppConfig {

    /**
     * Static fields are initialised in textual order. Every url below copies baseUrl once at class
     * load, so baseUrl must stay declared first. Changing it later does not update the others.
     * The system property "portal.baseUrl" points the app at another server (a test's or a local one).
     */
    public static String baseUrl = System.getProperty("portal.baseUrl", "https://www.learning-portal.example");

    //首页
    public static String indexUrl = baseUrl + "/Pages/Index.aspx";

    //api地址
    public static String apiUrl = baseUrl + "/api/XYX_Service.ashx";

    //服务接口地址
    public static String servicesUrl = baseUrl + "/ashx/Services_App.ashx";

    //appsecret密钥
    public static String appSecret = "YOUR_APP_SECRET";

    //分类编码
    public static String categoryCode001 = "001";

    public static String categoryCode002 = "002";

    public static String categoryCode003 = "003";

    public static String categoryCode005 = "005";

    public static String categoryCode006 = "006";

    public static String categoryCode007 = "007";

    public static String categoryCode008 = "008";

    public static String categoryCode009 = "009";

    public static String categoryCode010 = "010";

    public static String categoryCode011 = "011";

    public static String categoryCode012 = "012";

    //直播预告
    public static String livePlanUrl = baseUrl + "/Pages/LivePlan.aspx";

    //货币营销学习
    public static String currencyMarketingUrl = baseUrl + "/Pages/CurrencyMarketing.aspx";

    //产业链学习
    public static String industryCurriculumUrl = baseUrl + "/Pages/IndustryCurriculum.aspx";

    //会员中心
    public static String memberCenterUrl = baseUrl + "/Pages/MemberCenter.aspx";

    //TD老师
    public static String lecturersTDUrl = baseUrl + "/Pages/LecturersTD.aspx";
    /**
     * Unlike the TD lecturer page above, this list page carries IsApp=1 in its query, as do the
     * live, marketing and lecturer detail pages and the exchange page below; the other pages have
     * no query string.
     */
    public static String lecturersListUrl = baseUrl + "/Pages/LecturersList.aspx?IsApp=1";

    //线下活动
    public static String offlineActivityUrl = baseUrl + "/Pages/OfflineActivity.aspx";

    //加入学习小组
    public static String addStudyGroupUrl = baseUrl + "/Pages/AddStudyGroup.aspx";

    //反馈与建议
    public static String feedbackSuggestionUrl = baseUrl + "/Pages/FeedbackSuggestion.aspx";

    //资源搜索
    public static String resourceSearchUrl = baseUrl + "/Pages/ResourceSearch.aspx";

    //直播详情
    public static String liveDetailUrl = baseUrl + "/Pages/LiveDetail.aspx?IsApp=1";

    //货交营销详情
    public static String currencyMarketingDetailUrl = baseUrl + "/Pages/CurrencyMarketingDetail.aspx?IsApp=1";

    //讲师详情
    public static String lecturersDetailUrl = baseUrl + "/Pages/LecturersDetail.aspx?IsApp=1";


    //兑换框
    public static String byBeanUrl = baseUrl + "/Pages/ByBean.aspx?IsApp=1";


    //我的下载
    public static String myDownloadUrl = baseUrl + "/Pages/MC_MyDownload.aspx";

    //注册内容
    public static String regContentUrl = baseUrl + "/Pages/RegContent.html";
    //个人内容管理
    public static String personalContentUrl = baseUrl + "/Pages/personalContent.html";

    // session过期标志
    public static boolean sessionFlag = false;

    /**
     * 退出账号对话框
     */
    public static void showExitDialog(final Context context) {
        // onFirstButtonClick below performs the logout; the other two callbacks only close the
        // dialog.
        final ConfirmDialog dialog = new ConfirmDialog(context,
                "确定退出吗？", "确定", "取消", 1);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onFirstButtonClick() {
                // Stored user info and the login flag are cleared before any screen changes, so
                // that state is already reset when the index screen opens.
                MyApplication.getHelper().clearUserInfo();
                MyApplication.getHelper().setLogin(false);
                ActivityStack.getInstance().finishOthers("Activity_MemberCenter");
                dialog.dismiss();
                UiUtils.openActivity(context, Activity_Index.class);
                // The context is cast to Activity without a check, so it must be one; a null
                // context, or one that is already finishing, is not finished again.
                if(context != null && !((Activity) context).isFinishing()) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onSecondButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 返回文件夹中以指定后缀名结尾的文件名
     *
     * @param targetDirectory       文件夹
     * @param fileSuffix            后缀名
     * @return 文件名列表
     */
    public static Vector<String> listFilesWithSuffix(String targetDirectory,
                                                     String fileSuffix) {
        Vector<String> files = new Vector<String>();
        File homeDirectory = new File(targetDirectory);
        // listFiles yields null when the path is missing, is not a directory or cannot be read;
        // the null check then leaves the result empty.
        File[] homeDirectoryFiles = homeDirectory.listFiles();
        if (null != homeDirectoryFiles) {
            // Entries come in the order listFiles returns them, which is unspecified, and only one
            // level deep, because directories are skipped at the next check.
            for (int i = 0; i < homeDirectoryFiles.length; i++) {
                if (!homeDirectoryFiles[i].isDirectory()) {
                    // getName gives the bare name, so the returned entries are names relative to
                    // targetDirectory, not absolute paths.
                    String absoluteFilePath = homeDirectoryFiles[i].getName();
                    // Only the file name is trimmed and lowercased, not the suffix, so the suffix
                    // must be given in lower case: Report.PDF matches ".pdf" but never ".PDF".
                    if (absoluteFilePath.trim().toLowerCase()
                            .endsWith(fileSuffix)) {
                        files.add(absoluteFilePath);
                    }
                }
            }
        }
        return files;
    }

}
