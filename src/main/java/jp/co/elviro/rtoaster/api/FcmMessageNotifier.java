/*
 * Declares only private constants and has no methods: payload key names, the "darjeeling" marker
 * value, a resource type name, and a default notification channel's ID, name resource and
 * importance.
 */
package jp.co.elviro.rtoaster.api;

import android.app.NotificationManager;

import jp.co.elviro.rtoaster.R;

public class FcmMessageNotifier {
    private static final String TAG = "FcmMessageNotifier";

    private static final String KEY_DARJEELING = "darjeeling_key";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ID = "id";
    private static final String KEY_ICON = "icon";

    private static final String VAL_DARJEELING = "darjeeling";

    private static final String DRAWABLE = "drawable";
    private static final String DEFAULT_CHANNEL_ID = "rtoaster_default_channel";
    private static final int DEFAULT_CHANNEL_NAME_ID = R.string.rtoaster_default_channel_name;
    private static final int DEFAULT_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
}
