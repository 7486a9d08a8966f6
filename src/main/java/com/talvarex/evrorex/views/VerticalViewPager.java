/*
 * Subclass of VideoVerticalPager with no fields or behavior of its own. Its page-change listener
 * override passes the listener straight to the parent, so paging works exactly as in
 * VideoVerticalPager.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Both constructors end in VideoVerticalPager's attribute constructor.
 */
public class VerticalViewPager extends VideoVerticalPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener);
	}

}
