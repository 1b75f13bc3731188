/*
 * Animates the bar from its current percentages to new ones. Each update computes how far every
 * segment must move and runs a ValueAnimator from 0 to the largest of those distances. On each
 * frame, every segment moves the same fraction of its own distance, and the result is written
 * through setInternalFinalProgress. A running animation is cancelled before a new one starts and
 * when the view leaves its window.
 */
package ch.swift.engine.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class MultiProcessBarV11 extends MultiProcessBar {


    private static final Interpolator DEFAULT_INTERPOLATER = new AccelerateDecelerateInterpolator();
    private static final long SINGLE_DURCATION = 400;

    private ActivityValueAnimator mAnimation;

    public MultiProcessBarV11(Context context) {
        super(context);
    }

    public MultiProcessBarV11(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


    @Override
    protected void setInternalProgress(float newDarkGreen, float newGreen, float newOrange, float newRed, float newEmpty) {

        // With animate off, the values are applied at once through the base class.
        if (!animate) {
            super.setInternalProgress(newDarkGreen, newGreen, newOrange, newRed, newEmpty);
        } else {
            float fromDarkGreen = getDarkGreen();
            float fromGreen = getGreen();
            float fromOrange = getOrange();
            float fromRed = getRed();
            float empty = getEmpty();

            // A bar with no coloured parts animates from a fully empty bar, whatever mEmpty holds.
            if (fromDarkGreen == 0 && fromGreen == 0 && fromOrange == 0 && fromRed == 0) {
                empty = 100;
            }

            // Distances are old minus new, so each frame computes old minus fraction times
            // distance.
            final float darkGreenDist = fromDarkGreen - newDarkGreen;
            final float greenDist = fromGreen - newGreen;
            final float orangeDist = fromOrange - newOrange;
            final float redDist = fromRed - newRed;
            final float emptyDist = empty - newEmpty;

            // The largest absolute distance sets the animated range, so all segments reach their
            // targets together at its end. If nothing changes, as on the constructor's first
            // all-empty call, no animation runs and the values are not reapplied.
            float max = Math.max(Math.max(Math.max(Math.max(Math.abs(darkGreenDist), Math.abs(greenDist)), Math.abs(orangeDist)), Math.abs(redDist)), Math.abs(emptyDist));
            if (max != 0) {
                // Cancelling first means the new run starts from the values the previous animation
                // left behind.
                stopAnimations();

                // The view's context must be an Activity, otherwise this cast throws
                // ClassCastException.
                mAnimation = new ActivityValueAnimator((Activity) getContext());
                mAnimation.setInterpolator(DEFAULT_INTERPOLATER);
                mAnimation.setDuration(SINGLE_DURCATION);
                mAnimation.setFloatValues(0, max);
                mAnimation.removeAllListeners();
                final float fromEmpty = empty;
                mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentCount = (Float) animation.getAnimatedValue();

                        float percent = 1;

                        if (max != 0) {
                            // Example: green going from 20 to 50 and empty from 80 to 50 gives
                            // distances of -30 and 30 and a max of 30; at an animated value of 15
                            // the fraction is 0.5, so green is 35 and empty is 65.
                            percent = currentCount / max;
                        }

                        float dark_green = Math.abs(fromDarkGreen - percent * darkGreenDist);
                        float green = Math.abs(fromGreen - percent * greenDist);
                        float orange = Math.abs(fromOrange - percent * orangeDist);
                        float red = Math.abs(fromRed - percent * redDist);
                        float empty = Math.abs(fromEmpty - percent * emptyDist);

                        MultiProcessBarV11.super.setInternalFinalProgress(dark_green, green, orange, red, empty);
                    }
                });

                mAnimation.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimations();
    }

    private void stopAnimations() {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
    }




    /**
     * ValueAnimator that keeps an Activity so that runInUIThread can start it on that Activity's
     * UI thread; exceptions there are printed rather than thrown.
     */
    public static class ActivityValueAnimator extends ValueAnimator {
        final private Activity mActivity;
        private int counter=0;
        public ActivityValueAnimator(Activity activity) {
            mActivity = activity;
        }
        public void runInUIThread() {
            try {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ActivityValueAnimator.this.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
