/*
 * A clickable span that leaves the text's paint untouched, so the spanned text looks the same as
 * the text around it. It holds an id, an enabled flag and a listener, and it refuses to be built
 * without a listener.
 */
package com.talvarex.evrorex;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClickableTextSpan extends ClickableSpan {
    private boolean enabled;

    private final int spanId;
    private OnSpanClickListener clickListener;
    public ClickableTextSpan(int id, OnSpanClickListener clickListener, boolean enabled) {
        this.spanId = id;
        this.clickListener = clickListener;
        this.enabled = enabled;
        // The check runs after the fields are assigned, so a null listener still fails
        // construction with a RuntimeException.
        if(clickListener == null) {
            throw new RuntimeException("constructor, click listener not specified. Are you sure you need to use this class?");
        }
    }
    @Override
    public void updateDrawState(TextPaint p) {
        // Leaves the text's appearance unchanged
    }
    @Override
    public void onClick(View v) {
        TextView text = (TextView)v;
        Spanned spannedText = (Spanned)text.getText();
        spannedText.getSpanStart(this);
        spannedText.getSpanEnd(this);
    }

    public interface OnSpanClickListener {
    }
}
