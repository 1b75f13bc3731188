/*
 * A ViewPager whose swiping can be switched off and whose page-change animation is stretched or
 * shortened by a factor. Both constructors install a ScrollerCustomDuration into ViewPager's
 * private mScroller field through reflection, reusing ViewPager's static interpolator. Every later
 * startScroll then multiplies the requested duration by the factor. While swiping is disabled,
 * both touch entry points return false.
 */
package androidx.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class SmoothViewPager extends EdgeEffectViewPager {

    /**
     * This flag is read on every touch event, so a change takes effect with the next event.
     */
    private boolean swipeEnabled = true;
    /**
     * Stays null if the reflective swap in postInitViewPager throws, because that exception is
     * swallowed.
     */
    private ScrollerCustomDuration mScroller = null;

    public SmoothViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Returning false while disabled means the pager never takes the gesture away from its
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    /**
     * Returning false while disabled means the pager consumes no touch, so it never starts a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    // Replaces ViewPager's internal scroller via reflection so the scroll duration can be scaled
    private void postInitViewPager() {
        // Any failure here, such as a missing private field, is caught and ignored. ViewPager then
        // keeps its own scroller and mScroller stays null.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // sInterpolator is static, so get(null) reads it without an instance.
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    /**
     * Throws NullPointerException if the scroller swap failed, because mScroller is then null.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /**
     * A Scroller that scales each requested duration by mScrollFactor. It is an inner class, so
     * each instance holds a reference to its enclosing pager.
     */
    public class ScrollerCustomDuration extends Scroller {

        /**
         * Defaults to 1.5, so a 600 ms scroll runs 900 ms. The constructors that take only a
         * context or an interpolator keep this default.
         */
        private double mScrollFactor = 1.5;

        public ScrollerCustomDuration(Context context) {
            super(context);
        }

        public ScrollerCustomDuration(Context context, double scrollFactor) {
            super(context);
            mScrollFactor = scrollFactor;
        }

        public ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Update ScrollFactor.
         */
        public void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int x, int y, int dx, int dy, int duration) {

            // The product is truncated to int. For example, 250 times 1.5 gives 375, and 333 times
            // 1.5 gives 499.5, which becomes 499.
            super.startScroll(x, y, dx, dy, (int) (duration * mScrollFactor));

        }
    }

}
