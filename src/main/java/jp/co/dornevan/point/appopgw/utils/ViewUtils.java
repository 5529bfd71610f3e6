package jp.co.dornevan.point.appopgw.utils;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    private ViewUtils() {}

    // Disables motion event splitting on the view and all of its descendants.
    public static View disableMotionSplitting(View view) {
        // Only ViewGroups split events, so other views are returned untouched.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            vg.setMotionEventSplittingEnabled(false);
            int numChildren = vg.getChildCount();
            for (int i = 0; i < numChildren; ++i)
            {
                // Recursion reaches every descendant, not only direct children.
                disableMotionSplitting(vg.getChildAt(i));
            }
        }
        // The same view is returned so the call can be chained.
        return view;
    }

}
