/*
 * Course detail web screen reusing Activity_ByBean; only the opened address differs.
 */
package com.example.xyx.activity;

import com.example.xyx.common.AppConfig;

/**
 * 类描述: 课程详情页面（首页课程广告），CourseType为1是直播课程，否则是货币营销课程
 */
public class Activity_CourseDetail extends Activity_ByBean {
    /**
     * A missing CourseType extra reads as 0, so only an explicit 1 opens the live detail page.
     */
    @Override
    protected String pageUrl() {
        // AdJump是广告指向的课程ID
        String detailUrl = getIntent().getIntExtra("CourseType", 0) == 1
                ? AppConfig.liveDetailUrl : AppConfig.currencyMarketingDetailUrl;
        return detailUrl + "&UserID=" + MyApplication.getHelper().getUser().userId
                + "&CourseID=" + getIntent().getStringExtra("AdJump");
    }
}
