/*
 * Keeps one shared instance that caches a gaid string in memory, with saveGaid writing a persisted
 * copy. getGaid runs only when the check on "gaid" passes, and otherwise returns an empty string.
 * When it runs, it returns the cached value if non-empty, or else reloads the stored copy and
 * caches it. setGaid replaces the cache without persisting.
 */
package device.gaid;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.c;
import com.bytedance.sdk.openadsdk.core.m_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GaidManager {

    private static volatile GaidManager instance;
    private String gaid = "";
    private final ExecutorService executor;

    private GaidManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static GaidManager getInstance() {
        if (instance == null) {
            synchronized (GaidManager.class) {
                if (instance == null) {
                    instance = new GaidManager();
                }
            }
        }
        return instance;
    }

    public static void saveGaid(String value) {
        // Null or empty values are never written, so a stored gaid is not blanked out.
        if (!TextUtils.isEmpty(value)) {
            c.a(m_2.a()).a("gaid", value);
        }
    }

    public String getGaid() {
        if (m_2.h().p("gaid")) {
            if (!TextUtils.isEmpty(gaid)) {
                return gaid;
            }
            gaid = c.a(m_2.a()).b("gaid", "");
            return gaid;
        } else {
            return "";
        }
    }

    public void setGaid(String value) {
        gaid = value;
    }
}
