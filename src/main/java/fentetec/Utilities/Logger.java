package fentetec.Utilities;

import android.util.Log;

/**
 * @hide
 * Static class that writes the library's log lines through <code>android.util.Log</code> while logging is on.
 */
public class Logger {

    private static boolean log = false;
    private static String logTag = "anonymous_app";

    /**
     * @param value <code>true</code> to write log lines, <code>false</code> to drop them.
     */
    public static void setLog(boolean value) {
        log = value;
    }

    /**
     * @param tag The tag that log lines are written under.
     */
    public static void setLogTag(String tag) {
        logTag = tag;
    }

    /**
     * Write an error line while logging is on.
     */
    public static void e(String message) {
        if (log) {
            Log.e(logTag, message);
        }
    }

    /**
     * Write a warning line while logging is on.
     */
    public static void w(String message) {
        if (log) {
            Log.w(logTag, message);
        }
    }

    /**
     * Write an information line while logging is on.
     */
    public static void i(String message) {
        if (log) {
            Log.i(logTag, message);
        }
    }
}
