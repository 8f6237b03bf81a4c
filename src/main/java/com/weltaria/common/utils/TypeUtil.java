/*
 * Each conversion checks the value's runtime type first and parses its text only as a fallback.
 */
package com.weltaria.common.utils;

/**
 * Conversions of loosely typed values (settings, online parameters, map entries) with defaults.
 */
public class TypeUtil {

    public static int ObjectToIntDef(Object value, int defValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed and must be a whole decimal int in range, so " 42 " gives 42 while
            // "4.5" or null (read as "null") give defValue; a Number such as 4.9 is truncated to
            // 4.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static float ObjectToFloatDef(Object value, float defValue) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN", so these parse instead
            // of giving defValue.
            return Float.parseFloat(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** True for Boolean.TRUE and for the text "true" in any case. */
    public static boolean ObjectToBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && "true".equalsIgnoreCase(String.valueOf(value).trim());
    }

    public static String ObjectToString(Object value) {
        return ObjectToStringDef(value, "");
    }

    public static String ObjectToStringDef(Object value, String defValue) {
        return value == null ? defValue : String.valueOf(value);
    }
}
