package com.weltaria.common.login;

import android.app.Activity;

import com.google.gson.Gson;

/**
 * 登录用户: the account a sign-in platform gave, kept by DBTLoginManager. toString(Activity) is the
 * JSON the game receives, {"platform":"qq","openId":"...","nickName":"..."}.
 */
public class UserInfo {

    public static final String PLATFORM_QQ = "qq";
    public static final String PLATFORM_WX = "wx";

    private final String platform;
    private final String openId;
    private final String nickName;

    public UserInfo(String platform, String openId, String nickName) {
        this.platform = platform;
        this.openId = openId;
        this.nickName = nickName;
    }

    /**
     * Gson writes the three private fields by their names, so renaming a field changes the keys
     * the game reads.
     */
    public String toString(Activity act) {
        return new Gson().toJson(this);
    }

    /**
     * Keys absent from json leave their fields null.
     */
    static UserInfo fromJson(String json) {
        return new Gson().fromJson(json, UserInfo.class);
    }
}
