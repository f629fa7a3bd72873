/*
 * Scroll state is the layout's own scrollY. The scrollTo override keeps it between 0 and mMaxY.
 * onInterceptTouchEvent decides when a vertical drag belongs to the layout. onTouchEvent then
 * moves scrollY by the finger's delta and hands any surplus past mMaxY to the helper's inner view.
 * A fast enough release becomes a Scroller fling that computeScroll runs frame by frame. Every
 * change of scrollY is reported to the optional listener together with mMaxY.
 */
package com.galrovex.woairead.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose first child is a header that scrolls away before the rest: the children
 * are laid out one header taller than the layout, so once the header is gone the remaining children
 * (a tab bar, a list, a pager) fill the layout and stick. Drags go to the layout while the header
 * is (partly) shown, or when the inner scrollable view (see {@link ScrollableHelper}) is at its
 * top; otherwise the inner view scrolls. Java because callers use both {@code helper} and
 * {@code getHelper()}.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private OnScrollListener mOnScrollListener;

    /**
     * This is the header height plus its vertical margins, recomputed on every measure. It is 0
     * when there is no visible header, which keeps scrollY at 0.
     */
    private int mMaxY;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /**
     * Records whether the running fling goes up, since only upward flings are handed on to the
     * inner view.
     */
    private boolean mFlingUp;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View head = getChildCount() > 0 ? getChildAt(0) : null;
        mMaxY = 0;
        if (head != null && head.getVisibility() != GONE) {
            // The header is measured with unlimited height, so it reports its full natural height
            // whatever room the layout has.
            measureChildWithMargins(head, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            LayoutParams lp = (LayoutParams) head.getLayoutParams();
            mMaxY = head.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        // The children get the layout's height plus the header's, so the views below the header
        // fill the visible area exactly once it has scrolled off. For example, a 600 px layout
        // with a 200 px header lays its children out in 800 px.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY));
        // The children reach one header below; the layout itself keeps the height it was given.
        setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(heightMeasureSpec));
        // The header may have shrunk since the last pass.
        if (getScrollY() > mMaxY) scrollTo(0, mMaxY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                if (!mScroller.isFinished()) mScroller.abortAnimation();
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A drag counts only once it passes the touch slop and is more vertical than
                // horizontal, so sideways swipes stay with children such as a pager.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean inHeader = mDownY + getScrollY() < mMaxY;
                    // Upward drags are taken while some of the header is still shown. Downward
                    // drags are taken while the header is partly hidden, if they start on its
                    // visible part or the inner view is at its top.
                    if (dy < 0 && getScrollY() < mMaxY) {
                        mDragging = true;
                    } else if (dy > 0 && getScrollY() > 0 && (inHeader || mHelper.isTop())) {
                        mDragging = true;
                    }
                    // mLastY restarts here so the slop distance does not turn into a jump on the
                    // first scrolled move.
                    if (mDragging) mLastY = ev.getY();
                }
                trackVelocity(ev, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                recycleVelocityTracker();
                break;
        }
        // Returning true takes over the gesture: the child receives a cancel, and the following
        // events arrive at onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev, ev.getActionMasked() == MotionEvent.ACTION_DOWN);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches that no child takes (plain header views) still drag the layout.
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                if (!mScroller.isFinished()) mScroller.abortAnimation();
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // A drag that began on a view no child took starts here once it passes the slop,
                // and the parent is told not to intercept from then on.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // The delta is positive when the finger moves up. A 15 px upward move raises
                    // scrollY by 15.
                    int delta = (int) (mLastY - y);
                    mLastY = y;
                    int target = getScrollY() + delta;
                    // For example, with scrollY at 190 of 200 and a 25 px upward move, 15 px go to
                    // the inner view and scrollTo clamps the layout to 200.
                    if (target > mMaxY) {
                        // The header is gone: the rest of an upward drag scrolls the inner view.
                        mHelper.scrollBy(target - mMaxY);
                    }
                    scrollTo(0, target);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging && mVelocityTracker != null) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    // Velocity is in px per second, capped at the system maximum. It is negated
                    // because a finger moving up gives a negative value but has to scroll the
                    // content up.
                    if (Math.abs(velocityY) > mMinimumVelocity) fling(-velocityY);
                }
                mDragging = false;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                recycleVelocityTracker();
                return true;
        }
        return true;
    }

    /** Flings the header; a positive velocity scrolls the content up. */
    private void fling(int velocityY) {
        mFlingUp = velocityY > 0;
        // The Scroller runs only within 0..mMaxY, so a layout fling stops once the header is fully
        // shown or fully gone.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mMaxY);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            scrollTo(0, y);
            if (mFlingUp && y >= mMaxY) {
                // The header is gone with speed to spare: the inner view carries on.
                int velocity = (int) mScroller.getCurrVelocity();
                mScroller.abortAnimation();
                mHelper.fling(velocity);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including those from measure and from the fling, is clamped to 0..mMaxY,
        // and x is always 0. Unchanged positions are skipped, so the listener only hears about
        // real moves.
        int target = Math.max(0, Math.min(y, mMaxY));
        if (target != getScrollY()) super.scrollTo(0, target);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) mOnScrollListener.onScroll(t, mMaxY);
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            mVelocityTracker.clear();
        }
        // Events are in this view's coordinates, which move while the layout scrolls; track the
        // screen position instead.
        MotionEvent event = MotionEvent.obtain(ev);
        event.setLocation(ev.getRawX(), ev.getRawY());
        mVelocityTracker.addMovement(event);
        event.recycle();
    }

    private void recycleVelocityTracker() {
        // The tracker is released on up and cancel; trackVelocity obtains a new one on the next
        // event.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
