/*
 * A ScrollView subclass whose three constructors and scroll hook pass straight to ScrollView.
 * Creating it from code or XML, with or without a style, works as for the parent, and scrolling
 * behaves the same.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
    }
}
