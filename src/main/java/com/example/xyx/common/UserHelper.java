/*
 * Keeps the signed-in account and a login flag in the private USER_INFO preferences file, so both
 * survive restarts. Flag and account are stored independently: clearUserInfo() removes the account
 * fields but leaves IsLogin as it is, and setLogin() touches only the flag.
 */
package com.example.xyx.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.xyx.model.UserAccount;

/**
 * 本地用户存储：登录用户及登录状态，重启后仍保留
 */
public class UserHelper {
    private SharedPreferences prefs;

    public UserHelper(Context context) {
        prefs = context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return prefs.getBoolean("IsLogin", false);
    }

    public void setLogin(boolean login) {
        // commit() writes synchronously, so a read right after sees the new value.
        prefs.edit().putBoolean("IsLogin", login).commit();
    }

    public void saveUser(UserAccount user) {
        prefs.edit().putString("UserID", user.userId).putString("Avatarimage", user.avatarImage)
                .putString("NickName", user.nickName).putString("UserName", user.userName)
                .putString("Phone", user.phone).putString("LoginPsw", user.password).commit();
    }

    /**
     * 当前用户，没有存储的用户时返回null
     */
    public UserAccount getUser() {
        // The presence of UserID alone decides whether a user exists; any other field that is
        // missing comes back as an empty string.
        if (!prefs.contains("UserID")) {
            return null;
        }
        return new UserAccount(prefs.getString("UserID", ""), prefs.getString("Avatarimage", ""),
                prefs.getString("NickName", ""), prefs.getString("UserName", ""),
                prefs.getString("Phone", ""), prefs.getString("LoginPsw", ""));
    }

    public void clearUserInfo() {
        prefs.edit().remove("UserID").remove("Avatarimage").remove("NickName").remove("UserName")
                .remove("Phone").remove("LoginPsw").commit();
    }
}
