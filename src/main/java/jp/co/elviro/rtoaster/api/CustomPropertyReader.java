/*
 * Declares two private key constants and no behaviour at all.
 */
package jp.co.elviro.rtoaster.api;

public class CustomPropertyReader {

    private static final String KEY_PREFIX = "_rtp.c.";

    private static final String KEY_DARJEELING_SILENT = "darjeeling_silent";
}
