/*
 * Extends ScrollView only to report each vertical scroll offset to one optional listener, which
 * OkrCashingFragment uses to show or hide its back-to-top button.
 */
package jp.co.dornevan.point.appopgw.ui.cashing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CashingScrollView extends ScrollView
{

    //interface(listener)
    private CashingScrollViewListener listener = null;
    /**
     * Package-private callback that receives only the new Y offset, not X or the previous
     * position.
     */
    interface CashingScrollViewListener
    {
        void onScrollPositionChanged(int scrollYValue);
    }
    //==============================================================================================
    //  constructor
    //==============================================================================================
    public CashingScrollView(Context context)
    {
        super(context);
    }
    public CashingScrollView(Context context, AttributeSet attrs)
    {
         super(context, attrs);
    }
    public CashingScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    //==============================================================================================
    //  その他
    //==============================================================================================
    @Override
    protected void onScrollChanged(int currentX, int currentY, int oldX, int oldY)
    {
        // The parent implementation always runs first; with no listener set, the change is
        // otherwise ignored.
        super.onScrollChanged(currentX, currentY, oldX, oldY);
        if(listener != null){
            listener.onScrollPositionChanged(currentY);
        }
    }
    /**
     *  <p> リスナー登録 </p>
     *  @param l リスナー
     */
    void setListener(CashingScrollViewListener l){
        // Holds one listener at a time: a new call replaces the previous one, and null stops the
        // callbacks.
        this.listener = l;
    }
}
