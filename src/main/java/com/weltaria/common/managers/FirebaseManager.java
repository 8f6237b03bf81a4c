/*
 * Declares Firebase analytics setup and the logging of named events with bundle parameters.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.os.Bundle;

/**
 * Firebase 统计 (com.weltaria.third.manager.FirebaseManagerImp).
 */
public interface FirebaseManager {

    void init(Context context);

    void onEventBundle(String eventName, Bundle bundle);
}
