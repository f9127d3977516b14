/*
 * Pins the messages for two listed codes and checks that an unlisted code such as 20006 or -1 gets
 * the generic can't-play message.
 */
package com.easefun.polyv.businesssdk.vodplayer.error;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlayErrorMessagesTest {
    @Test
    public void listedCodesHaveTheirMessage_othersTheGenericOne() {
        assertEquals("无法连接网络，请连接网络后播放", PlayErrorMessages.getErrorMessage(20003));
        assertEquals("切换清晰度相同，请选择其它清晰度", PlayErrorMessages.getErrorMessage(30007));
        assertEquals("当前视频无法播放，请向管理员反馈", PlayErrorMessages.getErrorMessage(20006));
        assertEquals("当前视频无法播放，请向管理员反馈", PlayErrorMessages.getErrorMessage(-1));
    }
}
