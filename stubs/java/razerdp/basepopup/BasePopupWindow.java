// Replacement of BasePopup 2.x (razerdp.basepopup), not served by any registry in a support-library version: only
// the members this app calls.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup over the whole window: a dimmed background with the content view from
 * {@link #onCreateContentView()} placed by the popup gravity (centre by default), or, when shown at an
 * anchor view, just below the anchor's left edge moved by offsetX/offsetY. Touching the background or
 * pressing back closes it unless turned off. The content is built in the constructor, so subclasses can
 * look up its views right away. Show and dismiss animations are played on the content view.
 */
public abstract class BasePopupWindow implements PopupWindow.OnDismissListener {

    private static final int DEFAULT_BACKGROUND_COLOR = 0x8f000000;
    private static final long DEFAULT_ANIMATION_DURATION = 300;

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final RootLayout mRootView;
    private final View mMaskView;
    private final View mContentView;
    private final int mContentLeftMargin;
    private final int mContentTopMargin;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mPopupGravity = Gravity.CENTER;
    private int mOffsetX;
    private int mOffsetY;
    private boolean mAllowDismissWhenTouchOutside = true;
    private boolean mBackPressEnable = true;
    private boolean mAdjustInputMethod = false;
    private boolean mAlignBackground = false;
    private EditText mAutoShowInputEdittext;
    private boolean mAutoShowInputMethod;
    private boolean mDismissing;
    private OnDismissListener mOnDismissListener;

    public BasePopupWindow(Context context) {
        mContext = context;
        mRootView = new RootLayout(context);
        mMaskView = new View(context);
        mMaskView.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        mRootView.addView(mMaskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mContentView = onCreateContentView();
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        FrameLayout.LayoutParams contentLp = lp == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : lp instanceof ViewGroup.MarginLayoutParams
                ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new FrameLayout.LayoutParams(lp);
        mContentLeftMargin = contentLp.leftMargin;
        mContentTopMargin = contentLp.topMargin;
        mRootView.addView(mContentView, contentLp);

        mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setOnDismissListener(this);
    }

    // ---- content ----

    public abstract View onCreateContentView();

    /** Inflates a layout for the content, keeping the size and margins the layout gives its root. */
    protected View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mContentView.findViewById(id);
    }

    public Context getContext() {
        return mContext;
    }

    // ---- animations ----

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Moves the content vertically, by fractions of its own height. */
    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMillis);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    protected Animation getScaleAnimation(float fromX, float toX, float fromY, float toY,
                                          int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(DEFAULT_ANIMATION_DURATION);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    protected Animation getDefaultAlphaAnimation() {
        return getDefaultAlphaAnimation(true);
    }

    /** Fades the content in (in = true) or out. */
    protected Animation getDefaultAlphaAnimation(boolean in) {
        AlphaAnimation animation = new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f);
        animation.setDuration(DEFAULT_ANIMATION_DURATION);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    // ---- settings ----

    public int getPopupGravity() {
        return mPopupGravity;
    }

    public void setPopupGravity(int popupGravity) {
        mPopupGravity = popupGravity;
    }

    public int getOffsetX() {
        return mOffsetX;
    }

    public void setOffsetX(int offsetX) {
        mOffsetX = offsetX;
    }

    public int getOffsetY() {
        return mOffsetY;
    }

    public void setOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    public boolean isAllowDismissWhenTouchOutside() {
        return mAllowDismissWhenTouchOutside;
    }

    public void setAllowDismissWhenTouchOutside(boolean allow) {
        mAllowDismissWhenTouchOutside = allow;
    }

    public boolean isBackPressEnable() {
        return mBackPressEnable;
    }

    public void setBackPressEnable(boolean backPressEnable) {
        mBackPressEnable = backPressEnable;
    }

    /** Whether the popup window shrinks above the soft keyboard, so bottom content stays in sight. */
    public boolean isAdjustInputMethod() {
        return mAdjustInputMethod;
    }

    public void setAdjustInputMethod(boolean adjustInputMethod) {
        mAdjustInputMethod = adjustInputMethod;
    }

    /** Focuses this field and opens the soft keyboard whenever the popup shows. */
    public void setAutoShowInputMethod(EditText editText, boolean autoShow) {
        mAutoShowInputEdittext = editText;
        mAutoShowInputMethod = autoShow;
    }

    /** The background behind the content: a drawable resource, or 0 for none (the default is a dim). */
    public void setBackground(int drawableRes) {
        if (drawableRes == 0) mMaskView.setBackground(null);
        else mMaskView.setBackgroundResource(drawableRes);
    }

    /** When shown at an anchor, the background starts below the anchor, leaving it uncovered. */
    public void setAlignBackground(boolean alignBackground) {
        mAlignBackground = alignBackground;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /** The width of the content, measured against the screen when it has not been laid out yet. */
    public int getWidth() {
        if (mContentView.getWidth() > 0) return mContentView.getWidth();
        measureContent();
        return mContentView.getMeasuredWidth();
    }

    public int getHeight() {
        if (mContentView.getHeight() > 0) return mContentView.getHeight();
        measureContent();
        return mContentView.getMeasuredHeight();
    }

    private void measureContent() {
        android.util.DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mContentView.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
    }

    // ---- showing ----

    public boolean isShowing() {
        return mPopupWindow.isShowing() && !mDismissing;
    }

    public void showPopupWindow() {
        FrameLayout.LayoutParams contentLp = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        contentLp.gravity = mPopupGravity;
        contentLp.leftMargin = mContentLeftMargin + mOffsetX;
        contentLp.topMargin = mContentTopMargin + mOffsetY;
        mContentView.setLayoutParams(contentLp);
        setMaskTop(0);
        show(parentView(null));
    }

    public void showPopupWindow(View anchorView) {
        if (anchorView == null) {
            showPopupWindow();
            return;
        }
        View parent = parentView(anchorView);
        int[] anchorLocation = new int[2];
        int[] parentLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        parent.getLocationOnScreen(parentLocation);
        int anchorLeft = anchorLocation[0] - parentLocation[0];
        int anchorBottom = anchorLocation[1] - parentLocation[1] + anchorView.getHeight();

        FrameLayout.LayoutParams contentLp = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        // The gravity set by setPopupGravity is not used here: with an anchor, the content always
        // starts at the anchor's bottom-left corner, moved by the offsets. BasePopup instead uses
        // that gravity to place the popup around the anchor.
        contentLp.gravity = Gravity.START | Gravity.TOP;
        contentLp.leftMargin = anchorLeft + mOffsetX;
        contentLp.topMargin = anchorBottom + mOffsetY;
        mContentView.setLayoutParams(contentLp);
        setMaskTop(mAlignBackground ? anchorBottom : 0);
        show(parent);
    }

    private void setMaskTop(int top) {
        FrameLayout.LayoutParams maskLp = (FrameLayout.LayoutParams) mMaskView.getLayoutParams();
        maskLp.topMargin = top;
        mMaskView.setLayoutParams(maskLp);
    }

    /** The window the popup covers: the activity's, else the anchor's. */
    private View parentView(View anchorView) {
        Activity activity = findActivity(mContext);
        if (activity != null) return activity.getWindow().getDecorView();
        if (anchorView != null) return anchorView.getRootView();
        throw new IllegalStateException("BasePopupWindow needs an Activity context or an anchor view");
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void show(View parent) {
        mHandler.removeCallbacksAndMessages(null);
        mDismissing = false;
        mPopupWindow.setSoftInputMode(mAdjustInputMethod
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (mPopupWindow.isShowing()) {
            mPopupWindow.update();
        } else {
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        Animation showAnimation = onCreateShowAnimation();
        if (showAnimation != null) {
            mContentView.clearAnimation();
            mContentView.startAnimation(showAnimation);
        }
        if (mAutoShowInputMethod && mAutoShowInputEdittext != null) {
            final EditText editText = mAutoShowInputEdittext;
            editText.requestFocus();
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /** Closes the popup after playing the dismiss animation, if there is one. */
    public void dismiss() {
        // This stub never asks the dismiss listener first. When dismissing, BasePopup calls the
        // listener's onBeforeDismiss(), and a false answer keeps the popup open.
        if (!mPopupWindow.isShowing() || mDismissing) return;
        mDismissing = true;
        Animation dismissAnimation = onCreateDismissAnimation();
        long duration = 0;
        if (dismissAnimation != null) {
            mContentView.clearAnimation();
            mContentView.startAnimation(dismissAnimation);
            duration = dismissAnimation.computeDurationHint();
        }
        if (duration <= 0) {
            mPopupWindow.dismiss();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow.dismiss();
                }
            }, duration);
        }
    }

    /** Called once the popup has closed; subclasses that override it call super. */
    @Override
    public void onDismiss() {
        mDismissing = false;
        mContentView.clearAnimation();
        if (mAutoShowInputEdittext != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(mAutoShowInputEdittext.getWindowToken(), 0);
        }
        if (mOnDismissListener != null) mOnDismissListener.onDismiss();
    }

    /** Listener for the closing of a popup. */
    public abstract static class OnDismissListener implements PopupWindow.OnDismissListener {
    }

    /** Full-window root: touches outside the content close the popup, back presses may be held back. */
    private final class RootLayout extends FrameLayout {

        RootLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !mBackPressEnable) return true;
            return super.dispatchKeyEventPreIme(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // reached only by touches that no content view took
            Rect contentRect = new Rect();
            mContentView.getHitRect(contentRect);
            boolean outside = !contentRect.contains((int) event.getX(), (int) event.getY());
            if (outside && event.getAction() == MotionEvent.ACTION_UP && mAllowDismissWhenTouchOutside) {
                dismiss();
            }
            return true;
        }
    }
}
