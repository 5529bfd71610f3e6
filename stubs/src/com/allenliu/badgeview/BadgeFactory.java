// Stand-in for the badgeview library's BadgeFactory: makes a count badge.
package com.allenliu.badgeview;

import android.content.Context;

public class BadgeFactory {

    /** A new, unbound badge. */
    public static BadgeView a(Context context) {
        return new BadgeView(context);
    }
}
