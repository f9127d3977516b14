/*
 * Reuses Activity_ByBean's web screen, changing only the opened page: the study-group address plus
 * the current user's ID.
 */
package com.example.xyx.activity;

import com.example.xyx.common.AppConfig;

/**
 * 类描述: 加入学习小组页面
 */
public class Activity_AddStudyGroup extends Activity_ByBean {
    @Override
    protected String pageUrl() {
        return AppConfig.addStudyGroupUrl + "?UserID=" + MyApplication.getHelper().getUser().userId;
    }
}
