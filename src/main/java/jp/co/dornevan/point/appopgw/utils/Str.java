/*
 * Formats and splits compact numeric date strings ("YYYYMM", "YYYYMMDD") and integer strings for
 * display. Every method checks for empty input and the expected length before parsing
 * fixed-position substrings with Integer.parseInt. What each method returns on failure differs
 * ("", "-" or the raw input), so callers always get placeholder text rather than an exception.
 */
package jp.co.dornevan.point.appopgw.utils;

import android.text.TextUtils;

public class Str {

    //================================================================================
    // Constructors
    //================================================================================
    private Str() {}

    /**
     * Groups digits with the default locale's separator and pads to at least three characters, so
     * 1234567 becomes "1,234,567" in an English locale and 5 becomes "  5".
     */
    public static String formatThousands(int n) {
        return String.format("%1$,3d", n);
    }

    public static String extractYear(String targetDate) {
        if (TextUtils.isEmpty(targetDate)) {
            return "";
        }
        // Only six-character "YYYYMM" input is accepted; a wrong length gives "" while a
        // non-numeric year part gives "-".
        if (targetDate.length() != 6) {
            return "";
        }
        try {
            int year = Integer.parseInt(targetDate.substring(0, 4));
            return "" + year;
        } catch (NumberFormatException e) {
            return "-";
        }
    }

    public static String extractMonth(String targetDate) {
        if (TextUtils.isEmpty(targetDate)) {
            return "";
        }
        if (targetDate.length() != 6) {
            return "";
        }
        try {
            // Parsing drops any leading zero, so a month part of "07" yields "7".
            int month = Integer.parseInt(targetDate.substring(4));
            return "" + month;
        } catch (NumberFormatException e) {
            return "-";
        }
    }

    // Format "YYYYMMDD" to Japanese format. Example: "yyyy年m月d日".
    public static String formatJapaneseDate(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (s.length() != 8) {
            return "";
        }
        try {
            int year = Integer.parseInt(s.substring(0, 4));
            int month = Integer.parseInt(s.substring(4, 6));
            int day = Integer.parseInt(s.substring(6));
            // %4d pads short years with spaces, so a year part of "0099" prints as "  99".
            return String.format("%4d年%d月%d日", year, month, day);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    //現時点の仕様ではもしデータが "*****" が来た場合は、ダッシュ(-)じゃなくて、そのまま表示する。
    public static String formatJapaneseDateOrRaw(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // Wrong-length or non-numeric input, such as the five-character "*****", is returned
        // unchanged rather than as "".
        if (s.length() != 8) {
            return s;
        }
        try {
            int year = Integer.parseInt(s.substring(0, 4));
            int month = Integer.parseInt(s.substring(4, 6));
            int day = Integer.parseInt(s.substring(6));
            return String.format("%4d年%d月%d日", year, month, day);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    // Format "YYYYMM" to Japanese format. Example: "yyyy年m月".
    public static String formatJapaneseYearMonth(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (s.length() != 6) {
            return "";
        }
        try {
            int year = Integer.parseInt(s.substring(0, 4));
            int month = Integer.parseInt(s.substring(4));
            return String.format("%4d年%d月", year, month);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    // Empty or non-numeric input is shown as "-", "***" is shown as is.
    public static String formatNumberOrDash(String n) {
        if (TextUtils.isEmpty(n)) {
            return "-";
        }
        // Only the exact three-asterisk string passes through; other non-numeric text, or a number
        // beyond int range, becomes "-", while "1234" becomes "1,234".
        if ("***".equals(n)) {
            return n;
        }
        try {
            int num = Integer.parseInt(n);
            return formatThousands(num);
        } catch (NumberFormatException e) {
            return "-";
        }
    }

}
