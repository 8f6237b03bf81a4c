package com.weltaria.common;

/**
 * 应用类型; VALDARIXConfigure.initSDK marks the app as an SDK install.
 */
public enum AppType {
    SDK("sdk");

    public final String name;

    AppType(String name) {
        this.name = name;
    }
}
