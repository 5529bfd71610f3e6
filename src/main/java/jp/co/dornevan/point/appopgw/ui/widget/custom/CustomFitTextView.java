/*
 * Adds custom-font support to ResizeTextView. The XML constructors read customFont from the
 * CustomFitTextView styleable set, then applyFont loads fonts/<name> from assets and sets it as
 * the typeface. The parent constructor runs first, so this typeface overrides the one the parent
 * applied. A missing attribute, or a file that fails to load, leaves the parent's typeface in
 * place.
 */
package jp.co.dornevan.point.appopgw.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import jp.co.dornevan.point.appopgw.R;

/**
 * Fit text view that supports a custom font
 */
public class CustomFitTextView extends ResizeTextView {

    /**
     * Font file name relative to assets/fonts. It stays empty for the code-only constructor and
     * becomes null when the XML attribute is absent.
     */
    private String mFont = "";

    public CustomFitTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFontAttribute(context, attrs);
        applyFont();
    }

    public CustomFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadFontAttribute(context, attrs);
        applyFont();
    }

    private void applyFont() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mFont != null && !mFont.equals("")) {
                try {
                    Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/" + mFont);
                    setTypeface(tf);
                } catch (Exception e) {
                    // font could not be loaded; keep the default typeface
                }
            }
        }
    }

    private void loadFontAttribute(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFitTextView);
        mFont = a.getString(R.styleable.CustomFitTextView_customFont);
        // The value must be read before recycle, because the TypedArray may not be used after it
        // is returned to the pool.
        a.recycle();
    }
}
