/*
 * Adds nothing to ViewPager; both constructors pass straight to super, and the attribute form is
 * used when inflating from XML.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** ViewPager of the clips reader. */
public class CustomViewPagerNew extends ViewPager {

    public CustomViewPagerNew(Context context) {
        super(context);
    }

    public CustomViewPagerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
