package jp.co.dornevan.point.appopgw.utils;

/**
 * Log helper; output is disabled
 */
public class AppLog {

    private AppLog() {
    }

    /**
     * The body is empty, so tag and message are dropped.
     */
    public static void log(String tag, String message) {
    }
}
