package com.weltaria.common.managers;

/**
 * 崩溃上报 (Bugly): the crash reporter's manager, reached through DBTClient.
 */
public interface BuglyManager {

    /**
     * Reports an exception that was caught, without rethrowing it.
     */
    void postCatchedException(Throwable throwable);
}
