/*
 * Turns a numeric player error code into a fixed Chinese message that can be shown to the user.
 * Codes in the 20000 range and the 30000 range each get their own text, but many of them share one
 * generic text.
 */
package com.easefun.polyv.businesssdk.vodplayer.error;

/**
 * @hide
 */
public class PlayErrorMessages {
    /**
     * This is a pure lookup with no state, so it is cheap to call from any thread. Several listed
     * codes return exactly the same generic text as unknown codes. For example, 20017, 20018,
     * 30003 and 30019 all read the same, so a caller cannot tell which error happened from the
     * message alone.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case 20003:
                return "无法连接网络，请连接网络后播放";
            case 20004:
                return "流量超标，请向管理员反馈";
            case 20005:
                return "账号过期，请向管理员反馈";
            case 20007:
                return "本地视频文件损坏，请重新下载";
            case 20008:
                return "播放异常，请重新播放";
            case 20009:
                return "非法播放，请向管理员反馈";
            case 20010:
                return "请先设置播放凭证，再进行播放";
            case 20011:
                return "视频状态异常，无法播放，请向管理员反馈";
            case 20014:
                return "视频id不正确，请设置正确的视频id进行播放";
            case 20015:
                return "清晰度不正确，请设置正确的清晰度进行播放";
            case 20016:
                return "视频信息加载失败，请尝试切换网络重新播放";
            case 20017:
                return "当前视频无法播放，请向管理员反馈";
            case 20018:
                return "当前视频无法播放，请向管理员反馈";
            case 30001:
                return "播放速度不正确，请设置正确的播放速度进行播放";
            case 30002:
                return "找不到缓存的视频文件，请连网后重新下载";
            case 30003:
                return "当前视频无法播放，请向管理员反馈";
            case 30004:
                return "当前视频无法播放，请向管理员反馈";
            case 30005:
                return "当前视频无法播放，请向管理员反馈";
            case 30006:
                return "当前视频无法播放，请向管理员反馈";
            case 30007:
                return "切换清晰度相同，请选择其它清晰度";
            case 30008:
                return "切换播放速度相同，请选择其它播放速度";
            case 30009:
                return "未开始播放视频不能切换清晰度，请先播放视频";
            case 30010:
                return "未开始播放视频不能切换播放速度，请先播放视频";
            case 30011:
                return "当前视频无法播放，请向管理员反馈";
            case 30012:
                return "视频问答数据加载失败，请重新播放或者切换网络重新播放";
            case 30013:
                return "当前视频无法播放，请向管理员反馈";
            case 30014:
                return "视频没有这个清晰度，请切换其它清晰度";
            case 30015:
                return "播放授权获取失败，请重新播放或者切换网络重新播放或者向管理员反馈";
            case 30016:
                return "当前视频无法播放，请向管理员反馈";
            case 30017:
                return "视频异常结束，请重新播放或者向管理员反馈";
            case 30018:
                return "检测到拒绝读取存储设备，请先为应用程序分配权限，再重新播放";
            case 30019:
                return "当前视频无法播放，请向管理员反馈";
            // Any unlisted code, including zero or negative values, ends up here and gets the
            // generic "cannot play, please contact the administrator" text.
            default:
                return "当前视频无法播放，请向管理员反馈";
        }
    }
}
