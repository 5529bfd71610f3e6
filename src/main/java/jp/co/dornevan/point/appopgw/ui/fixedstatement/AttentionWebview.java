/*
 * Turns scroll bars off and measures with a very large AT_MOST height, so the page reports its
 * full content height to the list header instead of scrolling inside it.
 */
package jp.co.dornevan.point.appopgw.ui.fixedstatement;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that shows the "about payment" HTML inside a list header. It sizes itself to its
 * content, so it can sit in a WRAP_CONTENT container of the list.
 */
public class AttentionWebview extends WebView {

    public AttentionWebview(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * The height limit is shifted right by two so that it fits in the 30 bits a MeasureSpec keeps
     * for the size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unbounded height: the page is laid out at its full length instead of scrolling.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
