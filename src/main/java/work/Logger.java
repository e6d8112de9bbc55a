package work;

import android.util.Log;

/**
 * Writes the work classes' messages to android.util.Log under prefixed tags.
 */
public class Logger {

    private static final String TAG_PREFIX = "Work-";
    private static final Logger INSTANCE = new Logger();

    public static String tagWithPrefix(String tag) {
        return TAG_PREFIX + tag;
    }

    public static Logger get() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
