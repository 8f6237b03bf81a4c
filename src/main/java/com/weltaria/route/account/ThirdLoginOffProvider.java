/*
 * Contract for a third-party account log-off that reports through a LoginOffListener.
 */
package com.weltaria.route.account;

import com.weltaria.common.account.listener.LoginOffListener;

public interface ThirdLoginOffProvider {
    void doLogOff(LoginOffListener l);

    // 注销成功，其他业务处理。
    void doLogOffSuccess();
}
