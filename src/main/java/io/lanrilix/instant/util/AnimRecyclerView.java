/*
 * Adds a staggered entrance animation to the item views a RecyclerView currently has attached,
 * then tells a listener after a delay meant to cover the animations. Each child slides in from the
 * left while fading in, child i starting i*100 ms after the call and running 300 ms, and the
 * listener's callback is posted i*200 ms after the call for the last index.
 */
package io.lanrilix.instant.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AnimRecyclerView extends RecyclerView {
    private boolean layoutAnimated;

    public AnimRecyclerView(Context context) {
        super(context);
    }

    public AnimRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layoutAnimated = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void startItemAnimations(final ItemAnimationListener listener) {
        // Uses -1 as the tag the listener gets back.
        startItemAnimationsFrom(listener, -1);
    }

    public void startItemAnimationsFrom(final ItemAnimationListener listener, final int tag) {
        // With no attached children the loop never runs and the listener is never called. Example
        // with five children: the last one starts at 400 ms and ends at 700 ms, and the callback
        // runs at 800 ms.
        for(int i = 0; i < getChildCount(); i++) {
            animateItemIn(getChildAt(i), i);

            // notify the listener once the last child's animation has been scheduled
            if( i + 1 == getChildCount() ) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( listener != null )  listener.onAnimationsFinished(tag);
                    }
                }, i*200);
            }
        }
    }

    private void animateItemIn(View view, int i) {
        // Cancelling first lets a view restart from the start position even if an earlier entrance
        // is still running.
        view.animate().cancel();
        view.setTranslationX(-100);
        view.setAlpha(0f);

        view.animate().alpha(1f).translationX(0).setDuration(300).setStartDelay(i*100);
    }

    public interface ItemAnimationListener {
        void onAnimationsFinished(int tag);
    }
}
