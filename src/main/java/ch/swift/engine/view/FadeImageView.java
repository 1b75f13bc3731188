/*
 * Cross-fades to a new drawable when animation is enabled and a drawable is already shown: the old
 * drawable is moved behind as the background, the new one fades in over it from transparent, and
 * the background is cleared afterwards. Otherwise, including the first image ever set, the
 * drawable is set directly.
 */
package ch.swift.engine.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FadeImageView extends ImageView {

	private static final int	FADE_IN_TIME	= 300;
	private int					mFadeTime		= FADE_IN_TIME;

	private boolean				mAnimation		= false;

	public FadeImageView(Context context) {
		super(context);
	}

	public FadeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FadeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (mAnimation && getDrawable() != null) {
			// Transition from previous Drawable to new drawable
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), drawable });
            // The outgoing drawable stays visible as background while the transparent first layer
            // of the TransitionDrawable gives way to the new image.
            setBackgroundDrawable(getDrawable());
			super.setImageDrawable(td);
			td.startTransition(mFadeTime);
			// Clears the old background 200 ms after the nominal end of the fade, so with the
			// default 300 ms fade that is 500 ms after this call. The Handler binds to the calling
			// thread's looper, so this must run on a thread that has one, such as the UI thread.
			new Handler().postDelayed(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					FadeImageView.this.setBackgroundDrawable(null);
				}}, mFadeTime + 200);
		} else {
			// Simple Set
			super.setImageDrawable(drawable);
		}

	}

	public boolean isAnimation() {
		return mAnimation;
	}

	public void setAnimation(boolean animation) {
		this.mAnimation = animation;
	}

	public int getFadeTime() {
		return mFadeTime;
	}

	public void setFadeTime(int fadeInTime) {
		this.mFadeTime = fadeInTime;
	}

}
