package ch.swift.engine.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Touch listener for a ListView: a row swiped sideways past half its width, or flung sideways,
 * slides out, its height collapses and DismissCallbacks.onDismiss gets its position. A row that
 * may not be dismissed (canDismiss) or a short swipe springs back. A tap is offered to
 * onSwipeClick first; if that returns false the list handles the tap as usual.
 * Set it with ListView.setOnTouchListener and the listener of makeScrollListener with
 * ListView.setOnScrollListener, so no swipe starts while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private int mViewWidth = 1;
    private boolean mPaused;
    private boolean mDismissRunning;

    // state of the current gesture
    private float mDownX;
    private float mDownY;
    private View mDownView;
    private int mDownPosition = AbsListView.INVALID_POSITION;
    private boolean mCanDismiss;
    private boolean mSwiping;
    private boolean mMoved;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissListViewTouchListener(Context context, ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledTouchSlop();
        // a sideways fling must be clearly faster than the slowest fling the system knows
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    /**
     * Pauses swiping while the user scrolls the list.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                resetGesture();
                if (mPaused || mDismissRunning) {
                    return false;
                }
                mViewWidth = Math.max(1, mListView.getWidth());
                mDownView = findChildAt((int) event.getX(), (int) event.getY());
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    mCanDismiss = mDownPosition != AbsListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition);
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // the list still gets the down event for its press state and clicks
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
                    mMoved = true;
                }
                if (!mSwiping && mCanDismiss && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = deltaX > 0 ? mSlop : -mSlop;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    cancelListTouch(event);
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX - mSwipingSlop);
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                boolean consumed = false;
                if (mSwiping) {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float deltaX = event.getRawX() - mDownX;
                    float velocityX = mVelocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                    boolean dismiss = false;
                    boolean dismissRight = false;
                    if (Math.abs(deltaX) > mViewWidth / 2) {
                        dismiss = true;
                        dismissRight = deltaX > 0;
                    } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                            && absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
                        dismiss = true;
                        dismissRight = velocityX > 0;
                    }
                    if (dismiss) {
                        dismiss(mDownView, mDownPosition, dismissRight);
                    } else {
                        springBack(mDownView);
                    }
                    consumed = true;
                } else if (!mMoved && mDownPosition != AbsListView.INVALID_POSITION) {
                    if (mCallbacks.onSwipeClick(mDownPosition, mDownView)) {
                        cancelListTouch(event);
                        consumed = true;
                    }
                }
                resetGesture();
                return consumed;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mSwiping && mDownView != null) {
                    springBack(mDownView);
                }
                resetGesture();
                break;
            }
        }
        return false;
    }

    private View findChildAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Tells the list that the gesture is not its own, so it drops its press and long-press.
     */
    private void cancelListTouch(MotionEvent event) {
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        mListView.onTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    private void springBack(View view) {
        view.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
    }

    private void dismiss(final View view, final int position, boolean toRight) {
        mDismissRunning = true;
        view.animate()
                .translationX(toRight ? mViewWidth : -mViewWidth)
                .alpha(0)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        collapse(view, position);
                    }
                });
    }

    /**
     * Shrinks the row to one pixel, reports the dismissal, then restores the row view, which the
     * list will reuse for other rows.
     */
    private void collapse(final View view, final int position) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalLayoutHeight = lp.height;
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 1).setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCallbacks.onDismiss(mListView, new int[]{position});

                view.setAlpha(1f);
                view.setTranslationX(0);
                lp.height = originalLayoutHeight;
                view.setLayoutParams(lp);
                mDismissRunning = false;
            }
        });
        animator.start();
    }

    private void resetGesture() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownView = null;
        mDownPosition = AbsListView.INVALID_POSITION;
        mCanDismiss = false;
        mSwiping = false;
        mMoved = false;
        mDownX = 0;
        mDownY = 0;
    }

    public interface DismissCallbacks {
        /**
         * A tap on the row at position. Return true when the tap is handled, false to let the
         * list handle it.
         */
        boolean onSwipeClick(int position, View view);

        boolean canDismiss(int position);

        /**
         * The rows at these positions (sorted high to low) were swiped away; the adapter should
         * drop them now.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }
}
