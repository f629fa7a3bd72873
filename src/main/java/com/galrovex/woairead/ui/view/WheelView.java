/*
 * Draws a list of items as a vertical wheel and turns touches into one pixel position, mScrollY,
 * which onDraw maps to rows. setItems converts each item to display text once, so measuring and
 * drawing only read mTexts. A drag moves mScrollY directly. On release a Scroller animates to a
 * whole row, and computeScroll copies its position back each frame until onScrollFinished rounds
 * it to an index and notifies the listener. setSelectedIndex and setItems jump without animation
 * and without notifying.
 */
package com.galrovex.woairead.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertical picker wheel: the selected item sits between two divider lines, {@code offset} items
 * show above and below it, and a drag or fling settles on the nearest item. Items are strings or
 * beans shown by their {@code name} (or {@code text}). Java because callers use both the property
 * and the setter forms ({@code selectedIndex}, {@code setSelectedIndex(i)}, {@code textSize = ..}).
 */
public class WheelView extends View {

    /**
     * Called only from onScrollFinished, after a drag, fling or tap settles on an index different
     * from the previous one; setSelectedIndex and setItems never call it.
     */
    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /** The lines above and below the selected item; thickness in pixels. */
    public static class DividerConfig {
        private int color = 0xFFE0E0E0;
        /**
         * Replaced in the constructor by the display density, so the default line is one dp thick.
         */
        private float thick = 1f;

        public void setThick(float thick) {
            this.thick = thick;
        }
    }

    /**
     * Never null; kept for getItems, while measuring and drawing use mTexts.
     */
    private List<?> mItems = Collections.emptyList();
    /**
     * Same order and size as mItems and rebuilt by setItems; its size bounds drawing, touch and
     * selection.
     */
    private final List<String> mTexts = new ArrayList<>();
    private final DividerConfig mDividerConfig = new DividerConfig();
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by tap, settle and fling animations. Setters and ACTION_DOWN force-finish it so an
     * old animation cannot move the wheel afterwards.
     */
    private final Scroller mScroller;
    /**
     * All three come from ViewConfiguration and are in screen pixels.
     */
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    /**
     * Obtained on the first event of a gesture and recycled on ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker mVelocityTracker;
    private OnItemSelectListener mOnItemSelectListener;

    private float mTextSize = 16f;
    private int mTextColorNormal = Color.GRAY;
    private int mTextColorFocus = Color.BLACK;
    /**
     * At least 1 (see setOffset).
     */
    private int mOffset = 1;
    /**
     * False by default, so the wheel wraps around.
     */
    private boolean mCycleDisable = false;
    private int mSelectedIndex = 0;
    /**
     * Twice the font height, set by setTextSize; onDraw and onTouchEvent skip their work while it
     * is 0.
     */
    private int mItemHeight;
    /** Wheel position in pixels: item i is centred when it equals i * mItemHeight. */
    private float mScrollY;
    private float mDownY;
    private float mLastY;
    /**
     * Becomes true once the finger moves further than the touch slop from the down point; on
     * release it tells a tap from a drag.
     */
    private boolean mMoved;

    public WheelView(Context context) {
        this(context, null);
    }

    /**
     * setTextSize must run after the paints are set up, because it computes mItemHeight from
     * mTextPaint.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setStyle(Paint.Style.STROKE);
        // Density pixels per dp, so the divider is 1 dp thick.
        mDividerConfig.thick = getResources().getDisplayMetrics().density;
        setTextSize(mTextSize);
    }

    public List<?> getItems() {
        return mItems;
    }

    /** Keeps the selected index, pulled back to the last item when the new list is shorter. */
    public void setItems(List<?> items) {
        // A null list is stored as an empty list.
        mItems = items == null ? Collections.emptyList() : items;
        mTexts.clear();
        for (Object item : mItems) mTexts.add(textOf(item));
        // Example: index 7 with a new list of 3 items becomes 2; an empty list gives 0.
        if (mSelectedIndex >= mTexts.size()) mSelectedIndex = Math.max(0, mTexts.size() - 1);
        // Stops a running animation so that computeScroll cannot move the wheel back to an old
        // position.
        mScroller.forceFinished(true);
        mScrollY = mSelectedIndex * mItemHeight;
        // A relayout is needed because the measured width depends on the widest text.
        requestLayout();
        invalidate();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /** Moves the wheel to the item without reporting it; an index outside the items is ignored. */
    public void setSelectedIndex(int index) {
        // Before setItems the list is empty, so every index is ignored; set the items first.
        if (index < 0 || index >= mTexts.size()) return;
        mSelectedIndex = index;
        mScroller.forceFinished(true);
        mScrollY = index * mItemHeight;
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    public float getTextSize() {
        return mTextSize;
    }

    /** Text size in sp; the row height follows it. */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
        // Converts sp to pixels with the font scale.
        mTextPaint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Example: ascent -12 and descent 4 give a 16 px text height and a 32 px row, leaving half
        // a row of space around the text.
        mItemHeight = (int) Math.ceil((fm.descent - fm.ascent) * 2f);
        // Keeps the same item centred at the new row height.
        mScrollY = mSelectedIndex * mItemHeight;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int normalColor, int focusColor) {
        mTextColorNormal = normalColor;
        mTextColorFocus = focusColor;
        invalidate();
    }

    public int getOffset() {
        return mOffset;
    }

    /** Number of items shown above and below the selected one. */
    public void setOffset(int offset) {
        // Values below 1 become 1.
        mOffset = Math.max(1, offset);
        requestLayout();
        invalidate();
    }

    public boolean isCycleDisable() {
        return mCycleDisable;
    }

    /** True stops the wheel at the first and last items; false lets it go round. */
    public void setCycleDisable(boolean cycleDisable) {
        mCycleDisable = cycleDisable;
        invalidate();
    }

    public DividerConfig getDividerConfig() {
        return mDividerConfig;
    }

    public void setDividerColor(int color) {
        mDividerConfig.color = color;
        invalidate();
    }

    /**
     * Uses CharSequence items as they are. Any other item goes through a public no-argument
     * getName and then getText, taking the first non-null result, and falls back to toString.
     */
    private static String textOf(Object item) {
        if (item == null) return "";
        if (item instanceof CharSequence) return item.toString();
        for (String getter : new String[]{"getName", "getText"}) {
            try {
                // getMethod finds only public methods, including inherited ones. A missing method,
                // or a getter that throws, lands in the catch block.
                Object value = item.getClass().getMethod(getter).invoke(item);
                if (value != null) return value.toString();
            } catch (Exception ignored) {
                // no such getter: try the next one
            }
        }
        return item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the widest text plus one row height of side space plus padding. Height is 2 *
        // offset + 1 rows. Example: offset 1 and 32 px rows give 96 px plus padding. resolveSize
        // lets the parent's spec limit both.
        float textWidth = 0;
        for (String text : mTexts) textWidth = Math.max(textWidth, mTextPaint.measureText(text));
        int width = (int) textWidth + mItemHeight + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * (mOffset * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wheel centre is the middle of the padded area; dividers and rows are placed from it.
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int count = mTexts.size();
        if (count > 0 && mItemHeight > 0) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Example: mScrollY 50 with 32 px rows gives 1.5625, which rounds to row 2.
            int centerIndex = Math.round(mScrollY / mItemHeight);
            // One extra row on each side is drawn so rows sliding in at the edges show during a
            // drag.
            for (int k = -mOffset - 1; k <= mOffset + 1; k++) {
                int i = centerIndex + k;
                // Wraps negative positions too: i = -1 with 5 items gives ((-1 % 5) + 5) % 5 = 4.
                // With cycling disabled, rows past either end are skipped by the next check.
                int index = mCycleDisable ? i : ((i % count) + count) % count;
                if (index < 0 || index >= count) continue;
                // Distance from the centre in rows.
                float distance = Math.abs(i * mItemHeight - mScrollY) / mItemHeight;
                // Placed by i, not index, so wrapped rows keep their place on screen.
                float y = centerY + i * mItemHeight - mScrollY;
                // The focus colour goes to whichever row is nearest, so it switches at the halfway
                // point of a drag.
                mTextPaint.setColor(i == centerIndex ? mTextColorFocus : mTextColorNormal);
                // setAlpha must follow setColor, which resets alpha. Example: offset 1 at distance
                // 1 gives 1 - 1/2 = 0.5, which is alpha 127; the floor of 0.2 gives 51.
                mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance / (mOffset + 1))));
                // Shifting the baseline by half of ascent + descent centres the glyphs on y.
                canvas.drawText(mTexts.get(index), centerX, y - (fm.ascent + fm.descent) / 2f, mTextPaint);
            }
        }
        // Dividers are drawn even when there are no items.
        mDividerPaint.setColor(mDividerConfig.color);
        mDividerPaint.setStrokeWidth(mDividerConfig.thick);
        // The band between the dividers is exactly one row tall, centred on the wheel.
        float top = centerY - mItemHeight / 2f;
        float bottom = centerY + mItemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, mDividerPaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, mDividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets an empty or unmeasured wheel pass the gesture on.
        if (mTexts.isEmpty() || mItemHeight == 0) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling where it is.
                mScroller.forceFinished(true);
                mDownY = mLastY = event.getY();
                mMoved = false;
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) mMoved = true;
                // Moving the finger up increases mScrollY, which brings later items up. The range
                // is limited only when cycling is disabled.
                mScrollY = clamp(mScrollY + mLastY - event.getY());
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Pixels per second, capped at the maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                if (!mMoved) {
                    // A tap on a row above or below the centre turns the wheel to it.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Example: a tap 70 px below the centre with 32 px rows gives round(2.19) = 2,
                    // two items down.
                    int rows = Math.round((event.getY() - centerY) / mItemHeight);
                    scrollToPosition(clamp((Math.round(mScrollY / mItemHeight) + rows) * (float) mItemHeight));
                } else if (Math.abs(velocity) > mMinimumVelocity) {
                    // Velocity is negated because the content moves opposite to the finger's
                    // direction of travel.
                    mScroller.fling(0, (int) mScrollY, 0, -velocity, 0, 0, (int) minScroll(), (int) maxScroll());
                    // Snaps the fling's end to a row. Example: final Y 1000 with 32 px rows gives
                    // 31.25, which rounds to 31, so the fling ends at 992.
                    mScroller.setFinalY((int) clamp(Math.round(mScroller.getFinalY() / (float) mItemHeight) * (float) mItemHeight));
                    postInvalidateOnAnimation();
                } else {
                    // A slow release settles on the nearest row.
                    scrollToPosition(clamp(Math.round(mScrollY / mItemHeight) * (float) mItemHeight));
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles like a slow release, without tap or fling handling.
                scrollToPosition(clamp(Math.round(mScrollY / mItemHeight) * (float) mItemHeight));
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void scrollToPosition(float target) {
        // A 250 ms animation from the current position; both values are cut to whole pixels.
        mScroller.startScroll(0, (int) mScrollY, 0, (int) (target - mScrollY), 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Runs on each frame requested by postInvalidateOnAnimation and copies the animation's
        // position into mScrollY.
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            if (mScroller.isFinished()) onScrollFinished();
            else postInvalidateOnAnimation();
            invalidate();
        }
    }

    /** Settles on the centred item and reports it when it changed. */
    private void onScrollFinished() {
        int count = mTexts.size();
        if (count == 0) return;
        // Example with cycling on, 5 items and 32 px rows: mScrollY -64 gives -2, which wraps to
        // 3, and mScrollY is reset to 96. This keeps the settled position within the rows of the
        // list.
        int index = Math.round(mScrollY / mItemHeight);
        index = mCycleDisable ? Math.max(0, Math.min(index, count - 1)) : ((index % count) + count) % count;
        mScrollY = index * mItemHeight;
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            if (mOnItemSelectListener != null) mOnItemSelectListener.onSelected(index);
        }
    }

    private float minScroll() {
        // Half of the int range stays inside int when cast for Scroller.fling.
        return mCycleDisable ? 0 : Integer.MIN_VALUE / 2f;
    }

    private float maxScroll() {
        // With cycling disabled, the last item's row is the limit.
        return mCycleDisable ? (mTexts.size() - 1) * mItemHeight : Integer.MAX_VALUE / 2f;
    }

    /**
     * Applied to drags, tap targets and settle targets alike.
     */
    private float clamp(float y) {
        return Math.max(minScroll(), Math.min(y, maxScroll()));
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
