/*
 * Plain holder for the account fields that UserHelper saves to and rebuilds from preferences; all
 * fields are public and can be changed in place.
 */
package com.example.xyx.model;

/**
 * 登录用户信息
 */
public class UserAccount {
    public String userId;       // 用户ID
    public String avatarImage;  // 头像路径
    public String nickName;     // 昵称
    public String userName;     // 真实姓名
    public String phone;        // 手机号
    public String password;     // 密码

    /**
     * Argument order matches UserHelper.getUser(): ID, avatar, nickname, name, phone, password.
     */
    public UserAccount(String userId, String avatarImage, String nickName, String userName,
                       String phone, String password) {
        this.userId = userId;
        this.avatarImage = avatarImage;
        this.nickName = nickName;
        this.userName = userName;
        this.phone = phone;
        this.password = password;
    }
}
