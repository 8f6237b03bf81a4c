package crashreport;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash-report SDK (Bugly) behind BuglyManagerImp: it uploads nothing and only
 * records each caught exception it is given.
 */
public class CrashReporter {

    private static final List<Throwable> posted = new ArrayList<>();

    public static synchronized void postCatchedException(Throwable throwable) {
        posted.add(throwable);
    }

    /** The exceptions posted so far, oldest first. */
    public static synchronized List<Throwable> posted() {
        return new ArrayList<>(posted);
    }
}
