package jp.co.dornevan.point.appopgw.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import jp.co.dornevan.point.appopgw.ui.dialog.OkrAppiraterDialog;

/**
 * Class xu ly rating dialog
 */
public class Appirater {

    /**
     * Milliseconds in one day: 86,400,000. It is a long, so multiples of many days do not overflow
     * int.
     */
    private static long ONE_DAY = 24 * 60 * 60 * 1000;

    private static final String FILE_APPIRATER_INFO = "file.appirater.info";
    private static final String APPIRATER_USE_COUNT = "AppiraterUseCount";
    private static final String APPIRATER_FIRST_USE_DATE = "AppiraterFirstUseDate";
    private static final String APPIRATER_REMINDER_REQUEST_DATE = "AppiraterReminderRequestDate";
    private static final String APPIRATER_NEGATIVE_COUNT = "AppiraterNegativeCount";
    private static final String APPIRATER_NEGATIVE_FIRST_DATE = "AppiraterNegativeFirstDate";
    private static final String APPIRATER_COMPLETE = "AppiraterComplete";

    // Khoang thoi gian dem (tinh theo ngay) toi ngay nhac review ngay
    private static int timeBeforeReminding;
    // So ngay dem tu luc cai dat toi ngay nhac review. Tinh tu ngay chay lan dau
    private static int daysUntilPrompt = 0;
    private static int usesUntilPrompt = 0;

    private static boolean debug = false;

    private static boolean conditionCheckFinish = false;
    private static boolean incrementUseCountFinish = false;

    private static boolean suspend = false;

    /**
     * Set so ngay dem tu luc cai dat toi ngay nhac review. Tinh tu ngay chay lan dau
     */
    public static void setDaysUntilPrompt(int daysUntilPrompt) {
        Appirater.daysUntilPrompt = daysUntilPrompt;
    }

    /**
     * Set so lan su dung toi khi nhac review
     */
    public static void setUsesUntilPrompt(int usesUntilPrompt) {
        Appirater.usesUntilPrompt = usesUntilPrompt;
    }

    public static void setSuspend(boolean suspend) {
        Appirater.suspend = suspend;
    }

    public static boolean isConditionCheckFinished() {
        return conditionCheckFinish;
    }

    public static void setTimeBeforeReminding(int timeBeforeReminding) {
        Appirater.timeBeforeReminding = timeBeforeReminding;
    }

    /**
     * Tang so lan su dung len 1
     */
    public static void incrementUseCount(Context context) {

        if (!isRatingComplete(context)) {
            // A zero for either threshold turns rating off. The static flag makes this count at
            // most once per process.
            if (daysUntilPrompt == 0 || usesUntilPrompt == 0 || incrementUseCountFinish)
                return;

            SharedPreferences prefs = context.getSharedPreferences(FILE_APPIRATER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Record the first use date
            long firstUsedDate = prefs.getLong(APPIRATER_FIRST_USE_DATE, 0);
            // 0 means not yet stored, so the first call fixes the start of the day count.
            if (firstUsedDate == 0) {
                firstUsedDate = System.currentTimeMillis();
                editor.putLong(APPIRATER_FIRST_USE_DATE, firstUsedDate);
            }

            // Increment the use counter
            int useCount = prefs.getInt(APPIRATER_USE_COUNT, 0);
            useCount++;
            editor.putInt(APPIRATER_USE_COUNT, useCount);

            // Effect changes
            editor.apply();
            incrementUseCountFinish = true;
        }

    }

    /**
     * Check xem co thoa man dieu kien de prompt rating dialog
     */
    private static boolean shouldPrompt(Context context) {
        if (daysUntilPrompt == 0 || usesUntilPrompt == 0)
            return false;

        SharedPreferences prefs = context.getSharedPreferences(FILE_APPIRATER_INFO, Context.MODE_PRIVATE);

        // user asked to be reminded later
        long reminderRequestDate = prefs.getLong(APPIRATER_REMINDER_REQUEST_DATE, 0);
        // Once a reminder date exists it alone decides. Example: with timeBeforeReminding 3, the
        // prompt returns after more than 3 days.
        if (reminderRequestDate > 0) {
            long outTime = System.currentTimeMillis() - reminderRequestDate;
            return outTime > ONE_DAY * timeBeforeReminding;
        }

        int previousCancelRateTime = prefs.getInt(APPIRATER_NEGATIVE_COUNT, 0);
        if (previousCancelRateTime > 0) {
            long previousCancelRateFirst = prefs.getLong(APPIRATER_NEGATIVE_FIRST_DATE, 0);
            long outTime = System.currentTimeMillis() - previousCancelRateFirst;
            // The wait grows with each decline. Example: 2 declines and timeBeforeReminding 3 need
            // more than 6 days since the first decline.
            return outTime > (ONE_DAY * timeBeforeReminding * previousCancelRateTime);
        }

        long firstUsedDate = prefs.getLong(APPIRATER_FIRST_USE_DATE, 0);
        long outTime = System.currentTimeMillis() - firstUsedDate;
        // Both the day count and the use count must be met.
        if (outTime < ONE_DAY * daysUntilPrompt)
            return false;

        // Get the app's use count
        int useCount = prefs.getInt(APPIRATER_USE_COUNT, 0);
        return useCount >= usesUntilPrompt;
    }

    /**
     * Hien thi dialog neu can thiet
     */
    public static void showPromptIfNeeded(Activity context) {
        if (suspend) return;

        // debug skips both the completion and the condition checks.
        if ((!isRatingComplete(context) || debug) && (shouldPrompt(context) || debug)) {

            OkrAppiraterDialog dialog = new OkrAppiraterDialog();
            dialog.setCancelable(false);
            dialog.show(context.getFragmentManager(), OkrAppiraterDialog.TAG);

        }
        // Also set when suspended? No, the suspend return above leaves this false.
        conditionCheckFinish = true;
    }

    /**
     * Danh dau rating complete
     */
    public static void markRatingComplete(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE_APPIRATER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(APPIRATER_COMPLETE, true);
        editor.apply();
    }

    /**
     * Ghi nhan nguoi dung tu choi rating
     */
    public static void recordDeclined(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE_APPIRATER_INFO, Context.MODE_PRIVATE);
        int negativeCount = prefs.getInt(APPIRATER_NEGATIVE_COUNT, 0);
        negativeCount++;
        SharedPreferences.Editor editor = prefs.edit();

        // The third decline marks rating complete, so no prompt is shown again.
        if (negativeCount > 2) {
            editor.putBoolean(APPIRATER_COMPLETE, true);
        } else {
            if (negativeCount == 1) {
                editor.putLong(APPIRATER_NEGATIVE_FIRST_DATE, System.currentTimeMillis());
            }
            editor.putInt(APPIRATER_NEGATIVE_COUNT, negativeCount);
            // Clears any reminder date so the decline-based wait in shouldPrompt applies.
            editor.putLong(APPIRATER_REMINDER_REQUEST_DATE, 0);
        }
        editor.apply();
    }

    /**
     * Check review da hoan thanh chua
     */
    private static boolean isRatingComplete(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE_APPIRATER_INFO, Context.MODE_PRIVATE);
        return prefs.getBoolean(APPIRATER_COMPLETE, false);
    }

}
