/*
 * A horizontal pager whose children sit side by side, each a page wide; the user drags and, on
 * release, it snaps to a page. onInterceptTouchEvent takes the gesture away from the children once
 * the finger moves sideways past touchSlop. onTouchEvent then scrolls by the finger's movement,
 * and on release settlePage picks a page from the fling velocity and drag distance. settlePage
 * then starts a Scroller animation that computeScroll advances frame by frame. currentPage,
 * lastTouch, touchState and the velocity tracker are shared across these handlers.
 */
package io.lanrilix.instant.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class PagedScrollView extends FrameLayout {
    
    /**
     * Quintic ease-out, f(t) = (t - 1)^5 + 1; at t = 0.5 it already returns 0.96875, so most of
     * the snap happens early.
     */
    private static final Interpolator interpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    };

    public interface PageChangeListener {
        public void onPageChanged(int page);
    }

    private Scroller scroller;
    private VelocityTracker velocityTracker = null;
    /**
     * Pixels of horizontal travel before a move is treated as a page drag rather than a child
     * touch.
     */
    private int touchSlop = 10;
    /**
     * 0 means the pager intercepts touches, 1 means children receive them; settlePage sets it back
     * to 1.
     */
    private int touchState;
    
    private int currentPage = 0;
    /**
     * -1 means no page limit; otherwise a page change is refused once currentPage exceeds it.
     */
    private int maxPage = -1;
    private PointF lastTouch = null;
    private PageChangeListener pageListener;

    public PagedScrollView(Context context) {
        super(context);
        initScroller(context);
    }

    public PagedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public void initScroller(Context context) {
        scroller = new Scroller(context, interpolator);
        lastTouch = new PointF();

    }
    
    public void resetState(){
    	// remove all child views
    	this.removeAllViews();
    	// reset the state
   	    if (velocityTracker != null) settlePage();
   	    currentPage = 0;
        maxPage = -1;
        this.scrollTo(0, 0);
        if (scroller != null && !scroller.isFinished()) {
			scroller.abortAnimation();
		}
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageListener = listener;
    }
    

    private void onDragMove(MotionEvent event) {
        // Drag our view in the opposite direction, since right-to-left scrolling
        // is, well, backwards.
        this.scrollBy(-(int) (event.getX() - lastTouch.x), 0);
        ViewCompat.postInvalidateOnAnimation(this);
        // Storing the new point makes the next move apply only the incremental distance.
        lastTouch.set(event.getX(), event.getY());
    }

    private void settlePage() {
        // 1000 gives the velocity in pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getXVelocity();
        // How far the view sits past the current page's left edge; e.g. width 1080, page 1,
        // scrollX 1700 gives 620, over 540, so it moves right.
        int scrollDelta = getScrollX() - currentPage * getWidth();
        int whichPage = currentPage;
        // Positive velocity means the finger moves right, revealing the previous page; 700 px/s
        // counts as a fling.
        if ((velocity > 700 || scrollDelta < -getWidth() / 2) && currentPage > 0) {
            // Snap one page to the left
            whichPage -= 1;
        } else if (velocity < -700 || scrollDelta > getWidth() / 2) {
            // Snap one page to the right
            if (currentPage < getChildCount() - 1) whichPage += 1;
        }

        boolean overshoot = maxPage == -1 ? false : currentPage > maxPage;
        int delta;
        if (currentPage != whichPage && !overshoot) {
            // The target edge uses the first child's width; the pages are assumed to be equally
            // wide.
            delta = getChildAt(0).getWidth() * whichPage - getScrollX();
            if (pageListener != null) pageListener.onPageChanged(whichPage);
        } else {
            // With no page change, the view snaps back to the current page's edge.
            delta = getWidth() * currentPage - getScrollX();
            whichPage = currentPage;
        }
        // Duration equals distance: a 620 px snap takes 620 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        ViewCompat.postInvalidateOnAnimation(this);
        currentPage = whichPage;
        // Hands later touches back to the children until a new drag crosses the slop.
        touchState = 1;
        // The tracker is released after each gesture; the next touch obtains a fresh one.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily on the first event of a gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouch.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                onDragMove(event);
                break;

            case MotionEvent.ACTION_UP:
                settlePage();
                break;

            // A cancel is treated as a final move followed by a normal settle.
            case MotionEvent.ACTION_CANCEL:
                onDragMove(event);
                settlePage();
        }
        // Always consumes the event, so a gesture that reaches here stays with the pager.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	 for (int i = 0; i < getChildCount(); i++) {
             // Children sit side by side: child i starts at i times its measured width. Their
             // top is this view's own top, 0, not its offset t in the parent.
             int left = i * getChildAt(i).getMeasuredWidth();
             getChildAt(i).layout(left, 0, left + getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
         }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets this view's own specs, making every child as wide as the pager, one
            // page per child.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            drawChild(canvas, getChildAt(i), getDrawingTime());
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Returns true while animating; each frame scrolls to the new position and posts another,
        // until the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int touchX = (int) event.getX();
        final int touchY = (int) event.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A down during a running snap makes the pager take the touch so onTouchEvent can stop
            // the animation; when idle, children get it.
            touchState = scroller.isFinished() ? 1 : 0;
            lastTouch.set(touchX, touchY);
            break;
        case MotionEvent.ACTION_MOVE:
            // Only horizontal travel counts, so vertical moves leave touches with the children.
            if (Math.abs(touchX - (int) lastTouch.x) > touchSlop) {
                touchState = 0;
                lastTouch.set(touchX, touchY);
            }
            break;
        default:
            break;
        }
        
        return touchState != 0 ? false : true;
    }
}
