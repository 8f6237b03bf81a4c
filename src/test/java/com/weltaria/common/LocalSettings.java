package com.weltaria.common;

import java.lang.reflect.Field;
import java.util.Properties;

/** Test helper: sets one of the app's settings (app_constants.properties, as ConstantReader holds them). */
public class LocalSettings {

    /** Sets the setting and gives back the value it had. */
    public static String set(String key, String value) throws Exception {
        // Reading first makes ConstantReader load its settings, so the field is filled before it
        // is changed.
        ConstantReader.getValue(key);
        Field field = ConstantReader.class.getDeclaredField("settings");
        field.setAccessible(true);
        // setProperty returns the previous value, which is null when the key was unset.
        return (String) ((Properties) field.get(null)).setProperty(key, value);
    }
}
