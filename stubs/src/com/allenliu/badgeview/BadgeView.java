// Stand-in for the badgeview library's BadgeView: a round count badge laid over a target view.
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final GradientDrawable mShape = new GradientDrawable();
    private int mWidthDp = 15;
    private int mHeightDp = 15;
    private int mGravity = Gravity.TOP | Gravity.RIGHT;

    public BadgeView(Context context) {
        super(context);
        mShape.setShape(GradientDrawable.OVAL);
        mShape.setColor(Color.RED);
        setBackground(mShape);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setIncludeFontPadding(false);
    }

    /** Text colour. */
    public BadgeView b(int color) {
        setTextColor(color);
        return this;
    }

    /** Size in dp. */
    public BadgeView a(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
        applyLayout();
        return this;
    }

    /** Background colour. */
    public BadgeView c(int color) {
        mShape.setColor(color);
        return this;
    }

    /** Text size in sp. */
    public BadgeView a(int textSizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        return this;
    }

    /** Where the badge sits over its target. */
    public BadgeView e(int gravity) {
        mGravity = gravity;
        applyLayout();
        return this;
    }

    /** The count shown. */
    public BadgeView d(int count) {
        setText(String.valueOf(count));
        return this;
    }

    /** Binds the badge over the target: the target is wrapped in a FrameLayout holding both. */
    public BadgeView a(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame = new FrameLayout(getContext());
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, params);
        }
        frame.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, layoutParams());
        return this;
    }

    private void applyLayout() {
        if (getParent() != null) setLayoutParams(layoutParams());
    }

    private FrameLayout.LayoutParams layoutParams() {
        float density = getResources().getDisplayMetrics().density;
        return new FrameLayout.LayoutParams(
                Math.round(mWidthDp * density), Math.round(mHeightDp * density), mGravity);
    }
}
