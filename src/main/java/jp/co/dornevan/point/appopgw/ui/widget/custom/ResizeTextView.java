/*
 * Fits one line of text to the view's width. It measures the text with a copy of the view's paint
 * and lowers the size from the size set at construction until the text fits or reaches 8sp. It
 * fits again whenever the width or the text changes.
 */
package jp.co.dornevan.point.appopgw.ui.widget.custom;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that shrinks its text size until the text fits on one line in its width.
 */
public class ResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8f;

    /**
     * The size in pixels when the view was built; every fit starts from it, so text that gets
     * shorter grows back.
     */
    private float mMaxTextSize;

    public ResizeTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public ResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resize(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resize(getWidth());
    }

    private void resize(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so a text change then does nothing, and onSizeChanged fits
        // the text once the view has a width.
        if (available <= 0 || mMaxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE,
                getResources().getDisplayMetrics());
        // A copy is measured so the trial sizes never touch the view's own paint.
        Paint paint = new Paint(getPaint());
        float size = mMaxTextSize;
        String text = getText().toString();
        paint.setTextSize(size);
        // Example: starting at 48px with a 16px minimum (8sp at density 2), the size drops 1px per
        // step until the text width is within the available width.
        while (size > minSize && paint.measureText(text) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
