package com.weltaria.common.login;

/**
 * 登录配置: the app id of each sign-in platform the app offers (VALDARIXConfigure.loginInit
 * builds it from the settings qqAppId/qqAppKey and wxAppId/wxAppSecret). A platform left null is
 * not offered.
 */
public class LoginConfigBean {

    /**
     * Both start null, so a bean built without the setters offers no platform.
     */
    private PlatformConfigBean qq;
    private PlatformConfigBean wx;

    public PlatformConfigBean getQq() {
        return qq;
    }

    public void setQq(PlatformConfigBean qq) {
        this.qq = qq;
    }

    public PlatformConfigBean getWx() {
        return wx;
    }

    public void setWx(PlatformConfigBean wx) {
        this.wx = wx;
    }

    public static class PlatformConfigBean {

        /**
         * Final: to change a platform's app id, set a new PlatformConfigBean.
         */
        private final String appId;

        public PlatformConfigBean(String appId, String appKey) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }
}
