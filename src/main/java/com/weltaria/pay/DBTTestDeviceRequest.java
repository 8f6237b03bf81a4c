/*
 * Serializable request body carrying a DBT id and a device id for a device-test report; both
 * fields start as empty strings, so an unset value serializes as "" rather than null.
 */
package com.weltaria.pay;

import java.io.Serializable;

/**
 * 上报设备测试 requet
 */
public class DBTTestDeviceRequest implements Serializable{
    private String dbtId;
    /**
     * deviceId
     */
    private String deviceId;

    public DBTTestDeviceRequest() {
        this.dbtId = "";
        this.deviceId = "";
    }

    public String getDbtId() {
        return dbtId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDbtId(String dbtId) {
        this.dbtId = dbtId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
