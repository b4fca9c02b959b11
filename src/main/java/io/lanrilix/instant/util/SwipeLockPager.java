/*
 * A ViewPager whose swiping can be switched off. While paging is disabled both touch methods
 * return false, so the pager neither takes touches from its children nor turns drags into page
 * changes; setCurrentItem still moves pages from code.
 */
package io.lanrilix.instant.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeLockPager extends ViewPager {
    private boolean pagingEnabled = true;

    public SwipeLockPager(Context context) {
        super(context);
    }

    public SwipeLockPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) return super.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) return super.onInterceptTouchEvent(event);
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
