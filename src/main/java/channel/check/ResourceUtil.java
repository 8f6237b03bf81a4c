/*
 * Looks up Android resources by name and type in the app's own package, with ResourceRef carrying
 * that pair. The integer and string getters resolve the id first and then read the value through
 * it.
 */
package channel.check;

import android.content.Context;

public class ResourceUtil {
    public static boolean hasResource(Context context, ResourceRef resourceRef) {
        String type = resourceRef.getType(), name = resourceRef.getName();
        return type != null && name != null &&
                context.getResources().getIdentifier(name, type, context.getPackageName()) != 0;
    }

    public static int getResourceId(Context context, ResourceRef resourceRef) {
        String type = resourceRef.getType(), name = resourceRef.getName();
        // A missing type or name yields 0, the same value getIdentifier returns for an unknown
        // resource.
        if (type == null || name == null) return 0;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceInteger(Context context, ResourceRef resourceRef) {
        // There is no existence check here, so an unresolved id of 0 reaches getInteger, which
        // throws Resources.NotFoundException.
        return context.getResources().getInteger(ResourceUtil.getResourceId(context, resourceRef));
    }

    public static String getResourceString(Context context, ResourceRef resourceRef) {
        return context.getResources().getString(ResourceUtil.getResourceId(context, resourceRef));
    }

    public static class ResourceRef {
        private final String type;
        private final String name;

        public ResourceRef(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
