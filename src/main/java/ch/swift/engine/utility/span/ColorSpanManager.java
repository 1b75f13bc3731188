/*
 * Animates a TextView's text character by character by giving each character its own ColorSpan.
 * The constructor sets the text again as spannable and attaches the spans. An Animation then feeds
 * its interpolated time, reversed when running backward, into setProcess. setProcess sets each
 * span's progress according to the mode and invalidates the view so it redraws. The spans cover
 * the text as it was at construction.
 */
package ch.swift.engine.utility.span;

import android.text.Spannable;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

public class ColorSpanManager {
	/**
	 * KNIGHT_RIDER runs a soft moving highlight, ROUND_TRIP lights one character at a time and
	 * FADE_ALL blends every character together.
	 */
	public enum MODE {
		ROUND_TRIP, KNIGHT_RIDER, FADE_ALL
	}

	private ColorSpan[] mColorSpans;
	private Spannable mSpanableText;

	private int mColorStart;
	private int mColorEnd;
	private TextView mTextView;

	private int mRepeatCount = 5;
	private MODE mMode = MODE.KNIGHT_RIDER;
	private boolean mAnimForward = true;
	private long mAnimationTime = 600;
	private float mSmoothFactor = 0.9f;

	private Animation animation = null;

	public ColorSpanManager(TextView textView, int startColor, int endColor) {
		mTextView = textView;
		mColorStart = startColor;
		mColorEnd = endColor;

		init();
	}

	private void init() {
		animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (mAnimForward) {
					setProcess(interpolatedTime);
				} else {
					setProcess(1 - interpolatedTime);
				}
			}
		};

		// Drops spans from an earlier setup; on the first call mColorSpans is still null, so this
		// returns at once.
		removeSpan();

		CharSequence charSequence = mTextView.getText();
		// Setting the text again as SPANNABLE makes getText return a Spannable, which the cast
		// below relies on.
		mTextView.setText(charSequence, TextView.BufferType.SPANNABLE);

		mSpanableText = (Spannable) mTextView.getText();
		mColorSpans = new ColorSpan[charSequence.length()];
		// one span per character
		for (int i = 0; i < mColorSpans.length; i++) {
			mColorSpans[i] = new ColorSpan(mColorStart, mColorEnd);
			mSpanableText.setSpan(mColorSpans[i], i, i + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void removeSpan() {
		if (mColorSpans == null)
			return;

		try {
			for (int i = 0; i < mColorSpans.length; i++) {
				mSpanableText.removeSpan(mColorSpans[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateSpans(float process) {
		switch (mMode) {
		case KNIGHT_RIDER:
			roundTripSmooth(process);
			break;
		case FADE_ALL:
			fadeAll(process);
			break;
		case ROUND_TRIP:
			roundTrip(process);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs each repeat with progress falling from 1 to 0, for mRepeatCount repeats; at the end the
	 * listener detaches itself and every span resets to the start color.
	 */
	public void startBackAnimation() {
		mAnimForward = false;
		animation.setDuration(mAnimationTime);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setAnimationListener(null);
				for (int i = 0; i < mColorSpans.length; i++) {
					mColorSpans[i].setProcess(0);
				}

				mTextView.invalidate();
			}
		});

		animation.setRepeatCount(mRepeatCount);
		mTextView.startAnimation(animation);
	}

	public void startForwardAnimation() {
		mAnimForward = true;
		animation.setDuration(mAnimationTime);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setAnimationListener(null);
				for (int i = 0; i < mColorSpans.length; i++) {
					mColorSpans[i].setProcess(0);
				}

				mTextView.invalidate();
			}
		});

		animation.setRepeatCount(mRepeatCount);
		mTextView.startAnimation(animation);
	}

	/**
	 * Takes the repeat count and an Animation repeat mode directly and delays the start by the
	 * offset; it installs no listener of its own, so nothing resets the spans at the end.
	 */
	public void startAnimation(long delay, int count, int mode) {
		mAnimForward = true;

		animation.setDuration(mAnimationTime);
		animation.setRepeatCount(count);
		animation.setRepeatMode(mode);
		animation.setStartOffset(delay);

		mTextView.startAnimation(animation);
	}

	private void roundTripSmooth(float process) {
		float stepSmoothfactor = 1;
		float timesFF = 0;
		float adjustOffset = 3;
		float offsetTimesFF = 0;

		// The highlight center sits at index timesFF - 3, moving from -3 at process 0 to the
		// length at process 1, so it starts and ends off the text. With 5 characters and process
		// 0.5, timesFF is 4: character 1 gets 1, characters 0 and 2 get 1 - 0.9 = 0.1, and the
		// rest clamp to 0.
		timesFF = process * (mColorSpans.length + adjustOffset);

		for (int i = 0; i < mColorSpans.length; i++) {
			offsetTimesFF = (i - timesFF) + adjustOffset;
			float alpha = (1 - (Math.abs(offsetTimesFF) * mSmoothFactor));

			if (alpha < 0) {
				mColorSpans[i].setProcess(0);
			} else {
				stepSmoothfactor = alpha;
				mColorSpans[i].setProcess(stepSmoothfactor);
			}
		}
	}

	private void roundTrip(float process) {
		// With 5 characters and process 0.5, round(2.5) - 1 = 2, which lights character 2; at
		// process 0 the index is -1, so no character is lit.
		int times = Math.round(mColorSpans.length * process) - 1;
		for (int i = 0; i < mColorSpans.length; i++) {
			if (i != times) {
				mColorSpans[i].setProcess(0);
			} else {
				mColorSpans[i].setProcess(1);
			}

		}
	}

	private void fadeAll(float process) {
		for (int i = 0; i < mColorSpans.length; i++) {
			mColorSpans[i].setProcess(process);
		}
	}

	public void setProcess(float process) {
		updateSpans(process);
		mTextView.invalidate();
	}

	public MODE getMode() {
		return mMode;
	}

	public void setMode(MODE mMode) {
		this.mMode = mMode;
	}

	public long getAnimationTime() {
		return mAnimationTime;
	}

	public void setAnimationTime(long animationTime) {
		this.mAnimationTime = animationTime;
	}

	public void setInterpolator(Interpolator interpolator) {
		animation.setInterpolator(interpolator);
	}

	public int getRepeatCount() {
		return mRepeatCount;
	}

	public void setRepeatCount(int mRepeatCount) {
		this.mRepeatCount = mRepeatCount;
	}
}
