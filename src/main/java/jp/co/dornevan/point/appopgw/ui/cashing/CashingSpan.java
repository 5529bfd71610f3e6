/*
 * Span that draws its text in a set colour and hands a tap to the listener it was given.
 */
package jp.co.dornevan.point.appopgw.ui.cashing;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Coloured link inside a text; a tap is handed to the click listener with the text view.
 */
public class CashingSpan extends ClickableSpan
{
    private int color;
    private View.OnClickListener listener;

    public CashingSpan(int color, View.OnClickListener listener)
    {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget)
    {
        // The listener must be non-null, because it is called without a check.
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // The base class applies the link colour and underline; setting the colour afterwards
        // replaces only the colour, so the underline stays.
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
