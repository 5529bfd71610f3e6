/*
 * Android helpers that start fragment transactions with reordering turned off on newer APIs, build
 * Tokyo-zone calendars, reset all cookies, log calendar fields, and check whether an RFC 3339
 * timestamp falls on the 13th no later than 12:30 Tokyo time. All methods are static and keep no
 * state between calls.
 */
package jp.co.dornevan.point.appopgw.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.text.format.Time;
import android.util.TimeFormatException;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Calendar;
import java.util.TimeZone;

public class Utility {

    //================================================================================
    // Constructors
    //================================================================================
    private Utility() {}

    public static FragmentTransaction beginFragmentTransaction(Activity activity) {
        return beginFragmentTransaction(activity.getFragmentManager());
    }

    public static FragmentTransaction beginFragmentTransaction(FragmentManager fragmentManager) {
        // Reordering is switched off explicitly from API 26 upward, where setReorderingAllowed
        // exists; older versions just start the transaction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return fragmentManager.beginTransaction().setReorderingAllowed(false);
        } else {
            return fragmentManager.beginTransaction();
        }
    }

    public static Calendar getTokyoCalendar() {
        TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
        return Calendar.getInstance(tz);
    }

    public static void clearCookies(Context context) {
        // CookieSyncManager must be created before its getInstance is called in the pre-Lollipop
        // branch below.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later persist the removal with flush; older versions use
            // CookieSyncManager.sync instead.
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    public static void logCalendar(String tag, Calendar cal) {
        AppLog.log("Utility", "XXXCAL: " + tag + ", " + cal.getTimeZone().getDisplayName());
        // Calendar.MONTH is zero-based, hence the +1.
        String s = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
        AppLog.log("Utility", "XXXCAL: " + s);
    }

    public static boolean isThirteenthBeforeCutoff(String d) {
        // this method requires "d" in RFC3339 format.
        if (d == null) return false;

        Time date = new Time("Asia/Tokyo"); // use JST.
        try {
            if (d.endsWith("+0900")) {
                // parse3339 expects a colon in the offset, so a trailing "+0900" is rewritten,
                // e.g. "...+0900" becomes "...+09:00".
                d = d.substring(0, d.indexOf("+0900")) + "+09:00"; // convert from "+0900" to "+09:00"
            }
            date.parse3339(d);
            // Converts the parsed instant to Tokyo time so monthDay and hour below are JST values
            // whatever offset the input carried.
            date.switchTimezone("Asia/Tokyo"); // make certain timezone will be JST.
        } catch (TimeFormatException e) {
            return false; // invalid input.
        }

        // check date/time is 13th and not after 12:30.
        return (date.monthDay == 13) && ((date.hour >= 0) && (date.hour <= 12)) && (((date.hour == 12) ? (date.minute <= 30) : true));
    }

}
