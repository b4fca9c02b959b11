/*
 * A GridLayoutManager whose constructors pass their arguments straight to the superclass. Its
 * layout pass catches an IndexOutOfBoundsException thrown by the superclass and logs it at debug
 * level, so the exception does not propagate from onLayoutChildren.
 */
package io.lanrilix.instant.ui.post.layout_man;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import io.lanrilix.instant.util.DebugLog;

public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapContentGridLayoutManager(Context context, int spanCount, int orientation,
                                        boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Only IndexOutOfBoundsException is caught; any other exception from the superclass layout
     * still propagates.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logDebug("meet a IOOBE in RecyclerView");
        }
    }
}
