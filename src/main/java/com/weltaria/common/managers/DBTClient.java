package com.weltaria.common.managers;

import com.weltaria.common.utils.DBTLogger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理器注册表. registerManager records the class that implements a manager interface; getManager
 * gives one shared instance of it. Where none is registered, or its class is absent, the class
 * named like the interface plus "Test" in the interface's package is used.
 */
public class DBTClient {

    private static final String TAG = "DBT-Client";
    private static final Map<Class<?>, String> registered = new HashMap<>();
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    public static synchronized void registerManager(Class<?> managerClass, String className) {
        registered.put(managerClass, className);
        // Dropping the cached instance makes the next getManager build the newly registered class;
        // a caller already holding the old one keeps it.
        managers.remove(managerClass);
    }

    public static synchronized <T> T getManager(Class<T> managerClass) {
        Object manager = managers.get(managerClass);
        if (manager == null) {
            manager = create(managerClass, registered.get(managerClass));
            if (manager == null) {
                // For example com.weltaria.common.managers.BuglyManager becomes
                // com.weltaria.common.managers.BuglyManagerTest.
                manager = create(managerClass, managerClass.getName() + "Test");
            }
            // A failed lookup is not cached, so each later call tries reflection again and logs
            // again.
            if (manager != null) {
                managers.put(managerClass, manager);
            }
        }
        // Gives null when neither class loads; callers must check.
        return managerClass.cast(manager);
    }

    private static Object create(Class<?> managerClass, String className) {
        if (className == null) {
            return null;
        }
        try {
            // asSubclass rejects a class that does not implement the interface; setAccessible
            // allows a private no-argument constructor.
            Constructor<?> constructor = Class.forName(className).asSubclass(managerClass).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            DBTLogger.LogD(TAG, "没有可用的 " + className + ": " + e);
            return null;
        }
    }
}
