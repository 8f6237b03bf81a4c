package com.weltaria.common;

/**
 * 全局常量
 */
public class Constant {

    /** The log switch: VALDARIXConfigure.setLogEnabled sets it, DBTLogger reads it. */
    public static boolean DEBUGMODE = false;
}
