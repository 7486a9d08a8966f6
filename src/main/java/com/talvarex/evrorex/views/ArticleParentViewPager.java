/*
 * Adds nothing to ViewPager; both constructors pass straight to super, and the attribute form is
 * the one XML inflation calls.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** ViewPager that holds the article pages. */
public class ArticleParentViewPager extends ViewPager {

    public ArticleParentViewPager(Context context) {
        super(context);
    }

    public ArticleParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
