/*
 * Static builders of view animations: fadeIn starts its animation on the view at once, while the
 * other three only build and configure one for the caller to start, for example with
 * View.startAnimation. The fades run alpha from 0 to 1, and the slides are TranslateAnimations
 * measured in the view's own height, so they fit any view size.
 */
package ch.swift.engine.utility;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * View animations used by the question and category screens.
 */
public class AnimationFactory {

    /**
     * Milliseconds, used only by fadeIn.
     */
    private static final long FADE_IN_TIME = 300L;

    /**
     * Starts a fade-in on the view right away and returns it, so the caller can cancel it.
     */
    public static Animation fadeIn(View view) {
        // Fully transparent to fully opaque; no fillAfter is set, so after the end the view is
        // drawn with its own alpha again.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(FADE_IN_TIME);
        view.startAnimation(animation);
        return animation;
    }

    /**
     * A fade-in over duration ms, not started. The image view is made visible when it starts.
     */
    public static Animation fadeInAnimation(long duration, final ImageView imageView) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        // The view is made visible when the animation actually begins, not when it is built, so it
        // keeps its current visibility until then; the empty end and repeat callbacks exist only
        // because the listener interface requires them.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Slides a view up from one own height below its place into its place.
     */
    public static Animation inFromBottomAnimation(int duration, DecelerateInterpolator interpolator) {
        // Arguments are fromX, toX, fromY, toY, all RELATIVE_TO_SELF: Y runs from 1.0, one view
        // height down, to 0, its layout place, while X stays 0. A view 200 px tall starts 200 px
        // lower.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        // Decelerating: fast at first, slowing as the view reaches its place.
        animation.setInterpolator(interpolator);
        return animation;
    }

    /**
     * Slides a view down from its place by one own height.
     */
    public static Animation outToBottomAnimation(int duration, AccelerateInterpolator interpolator) {
        // Y runs from 0 to 1.0; without fillAfter the view jumps back to its place once the
        // animation ends, unless the caller hides it or sets fillAfter.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(duration);
        // Accelerating: slow start, fast exit.
        animation.setInterpolator(interpolator);
        return animation;
    }
}
