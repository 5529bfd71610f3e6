/*
 * Button that can show a font file from the app's assets. When it is built from XML, it reads the
 * customFont attribute through the CustomTextView styleable set. Each constructor lets the parent
 * finish setup first and then applies the font, so the font replaces the default typeface. The
 * code-only constructor reads no attribute, so it keeps the default typeface.
 */
package jp.co.dornevan.point.appopgw.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import jp.co.dornevan.point.appopgw.R;

/**
 * Button that supports a custom font
 */
public class CustomButton extends AppCompatButton {

    /**
     * File name under assets/fonts. getString returns null when the attribute is absent, and
     * applyFont skips both null and empty.
     */
    private String mFont = "";

    public CustomButton(Context context) {
        super(context);
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFontAttribute(context, attrs);
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadFontAttribute(context, attrs);
        applyFont();
    }

    private void applyFont() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mFont != null && !mFont.equals("")) {
                try {
                    // For customFont "x.ttf" this loads assets/fonts/x.ttf. If the file is missing
                    // or unreadable, the exception is caught below and the current typeface stays.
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
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        mFont = a.getString(R.styleable.CustomTextView_customFont);
        a.recycle();
    }

}
