/*
 * Sends SDK log output to Android's log, but only once a context is registered and the app's
 * ApplicationInfo has the debuggable flag set. logDebug and logError go through the private log
 * method, which builds a tag from the caller's class and method and then picks a Log call by
 * level. logException prints the stack trace behind the same check. Until setContext is called,
 * nothing is logged.
 */
package jp.co.elviro.rtoaster.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class AndroidLogger {

    public static final String LOG_TAG = "Rtoaster";

    private static final String MARKER = "=>";

    private static Context context;

    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_INFO = 1;
    private static final int LEVEL_ERROR = 2;
    private static final int LEVEL_DEBUG = 3;

    private static void log(int level, String message) {
        if (!isDebuggable()) {
            return;
        }

        if (message == null) {
            return;
        }

        Exception e = new Exception();
        // Frame 0 is log itself and frame 1 is the public wrapper such as logDebug, so frame 2 is
        // the wrapper's caller; calling log from a deeper path would tag the wrong frame.
        StackTraceElement callerTrace = e.getStackTrace()[2];
        // Keeps only the last dot-separated part of the class name; for example, class
        // jp.co.elviro.rtoaster.api.Rtoaster in method identify gives the tag
        // "Rtoaster.Rtoaster.identify".
        String logName = LOG_TAG + "." +  callerTrace.getClassName().split("\\.")[callerTrace.getClassName().split("\\.").length -1] + "." + callerTrace.getMethodName();

        switch (level) {
            case LEVEL_VERBOSE:
                Log.v(logName, message);
                break;
            case LEVEL_ERROR:
                Log.e(logName, message);
                break;
            case LEVEL_DEBUG:
                Log.d(logName, message);
                break;
            // LEVEL_INFO and any unmatched level both end up here as info output.
            default:
                Log.i(logName, message);
                break;
        }
    }

    /**
     * AndroidLogger の Context を登録します
     */
    /*package*/ static void setContext(Context cx) {
        context = cx;
    }

    /**
     * Exception をログ出力します
     */
    public static void logException(Exception e) {
        if (!isDebuggable()) {
            return;
        }

        if (e == null) {
            return;
        }
        e.printStackTrace();
    }

    /**
     * デバッグログを出力します
     */
    public static void logDebug(String message) {
        log(LEVEL_DEBUG, message);
    }

    /**
     * デバッグモード判定です
     * @return true: デバッグモード false: デバッグモード以外
     */
    /*package*/ static boolean isDebuggable() {
        // The masked comparison is true only when the FLAG_DEBUGGABLE bit is set; a null context
        // gives false, which silences every method.
        return context != null && ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * エラーログを出力します
     */
    public static void logError(String message) {
        log(LEVEL_ERROR, message);
    }
}
