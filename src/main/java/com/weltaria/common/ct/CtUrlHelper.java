package com.weltaria.common.ct;

import com.weltaria.common.UserAppHelper;

/**
 * Resources by name, in the app's package.
 */
public class CtUrlHelper {

    /** The id of the resource of this type ("drawable", "id", ...) and name; 0 when there is none. */
    public static int getIdByName(String type, String name) {
        // getIdentifier returns 0 for an unknown name or type. curApp() is null before
        // UserAppHelper.init.
        return UserAppHelper.curApp().getResources().getIdentifier(name, type, UserAppHelper.curApp().getPackageName());
    }
}
