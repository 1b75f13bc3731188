/*
 * Shows results as a bar of five TextView segments (dark green, green, orange, red and a
 * transparent remainder) whose sizes follow percentage shares. Counts enter through setProgress,
 * which turns them into percentages of a total and passes them to setInternalProgress. That hook
 * can be overridden by subclasses for animation, and it ends in setInternalFinalProgress.
 * setInternalFinalProgress stores the five values, rebuilds each segment's layout weight,
 * visibility and optional label, and re-adds the segments in mContentVector order. Each segment's
 * weight is 100 minus its percentage.
 */
package ch.swift.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.nastylion.itheorie.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * ProzessBar für Ergebnisse im Test
 */
@SuppressWarnings("deprecation")
public class MultiProcessBar extends LinearLayout {

	private static final float	DEFAULT_EMTPY_VALUE	= 100;
	/**
	 * Segments at or below this percentage get an empty label, e.g. 11 shows nothing while 11.5
	 * shows "12%".
	 */
	private static final float	SHOW_PERCENTAGE	= 11;

	private static final float	MAX_PERCENT					= 100;

	/**
	 * Read by subclasses that animate progress; the base class itself applies changes at once.
	 */
	protected boolean			animate					= true;
	/**
	 * Current percentages of each segment, written only by setInternalFinalProgress and read back
	 * by the getters; through setProgress all five sum to 100.
	 */
	private float				mGreen					= 0;
	private float				mRed					= 0;
	private float				mDarkGreen				= 0;
	private float				mOrange					= 0;
	private float				mEmpty					= 0;
	private boolean				mShowText				= false;
	private TextView				mPartDarkGreen;
	private TextView				mPartGreen;
	private TextView				mPartRed;
	private TextView				mPartOrange;
	private TextView				mPartEmpty;
	/**
	 * Child order of the bar: dark green, green, orange, red, then the empty part; updateViewAll
	 * re-adds the children in this order.
	 */
	private Vector<TextView>		mContentVector;
	/**
	 * Denominator for setProgress(float); it stays 0 until setMax is called.
	 */
	private float				mMax;
	private LayoutInflater		mLayoutInflater;
	private TempPercentHolder 	mLastPercentHolder;

	public MultiProcessBar(Context context) {
		super(context);
		init();
	}

	public MultiProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLayoutInflater = LayoutInflater.from(getContext());
		createElements();

		// Starts with an all-empty bar; in a subclass this call already goes through the
		// overridden setInternalProgress.
		setProgress(0, 0, 0, 0, MAX_PERCENT);
	}

	private void createElements() {
	    // Parts are inflated without a parent, so each gets explicit LayoutParams below; they only
	    // become children of the bar in updateViewAll.
	    mPartEmpty = (TextView) mLayoutInflater.inflate(R.layout.ui_process_part, null);
	    mPartEmpty.setBackgroundResource(R.color.transparent);
	    mPartGreen = (TextView) mLayoutInflater.inflate(R.layout.ui_process_part, null);
	    mPartGreen.setBackgroundResource(R.color.background_green);
	    mPartRed = (TextView) mLayoutInflater.inflate(R.layout.ui_process_part, null);
	    mPartRed.setBackgroundResource(R.color.background_red);
	    mPartOrange = (TextView) mLayoutInflater.inflate(R.layout.ui_process_part, null);
	    mPartOrange.setBackgroundResource(R.color.background_orange);
	    mPartDarkGreen = (TextView) mLayoutInflater.inflate(R.layout.ui_process_part, null);
	    mPartDarkGreen.setBackgroundResource(R.color.background_green_dark);

	    // The empty part gets no elevation.
	    ViewCompat.setElevation(mPartDarkGreen, getResources().getDimension(R.dimen.progressbar_elevation_green_dark));
	    ViewCompat.setElevation(mPartGreen, getResources().getDimension(R.dimen.progressbar_elevation_green));
	    ViewCompat.setElevation(mPartOrange, getResources().getDimension(R.dimen.progressbar_elevation_orange));
	    ViewCompat.setElevation(mPartRed, getResources().getDimension(R.dimen.progressbar_elevation_red));

	    mContentVector = new Vector<TextView>();
	    mContentVector.add(mPartDarkGreen);
	    mContentVector.add(mPartGreen);
	    mContentVector.add(mPartOrange);
	    mContentVector.add(mPartRed);
	    mContentVector.add(mPartEmpty);

	    // Weights are 100 minus the percentage, so the full empty part starts at weight 0 and each
	    // coloured part at weight 100.
	    mPartEmpty.setLayoutParams(getNewLayoutParams(MAX_PERCENT));
	    mPartGreen.setLayoutParams(getNewLayoutParams(0));
	    mPartRed.setLayoutParams(getNewLayoutParams(0));
	    mPartDarkGreen.setLayoutParams(getNewLayoutParams(0));
	    mPartOrange.setLayoutParams(getNewLayoutParams(0));

	    // All four values are still 0 here, so the coloured parts start hidden.
	    mPartGreen.setVisibility(mGreen <= 0.01 ? GONE : VISIBLE);
	    mPartRed.setVisibility(mRed <= 0.01 ? GONE : VISIBLE);
	    mPartDarkGreen.setVisibility(mDarkGreen <= 0.01 ? GONE : VISIBLE);
	    mPartOrange.setVisibility(mOrange <= 0.01 ? GONE : VISIBLE);
	}

	/**
	 * Removing each part and re-inserting it at index i makes the child order match
	 * mContentVector, for example after sortFields.
	 */
	private void updateViewAll() {
		for (int i=0; i<mContentVector.size(); i++) {
			removeView(mContentVector.get(i));
			addView(mContentVector.get(i), i);
		}
	}
	private void updateItems() {
	    mPartEmpty.setLayoutParams(getNewLayoutParams(mEmpty));
	    mPartGreen.setLayoutParams(getNewLayoutParams(mGreen));
	    mPartRed.setLayoutParams(getNewLayoutParams(mRed));
	    mPartDarkGreen.setLayoutParams(getNewLayoutParams(mDarkGreen));
	    mPartOrange.setLayoutParams(getNewLayoutParams(mOrange));

	    // A segment of 0.01 percent or less is GONE, which also hides a negative empty share when
	    // the counts exceed the total.
	    mPartEmpty.setVisibility(mEmpty <= 0.01 ? GONE : VISIBLE);
	    mPartGreen.setVisibility(mGreen <= 0.01 ? GONE : VISIBLE);
	    mPartRed.setVisibility(mRed <= 0.01 ? GONE : VISIBLE);
	    mPartDarkGreen.setVisibility(mDarkGreen <= 0.01 ? GONE : VISIBLE);
	    mPartOrange.setVisibility(mOrange <= 0.01 ? GONE : VISIBLE);

	    // Labels change only while mShowText is true; turning it off later leaves the last labels
	    // in place.
	    if (mShowText) {
	    	if (mEmpty > SHOW_PERCENTAGE) {
	    		mPartEmpty.setText(String.valueOf(Math.round(mEmpty))+"%");
	    	} else {
	    		mPartEmpty.setText("");
	    	}

	    	if (mGreen > SHOW_PERCENTAGE) {
	    		mPartGreen.setText(String.valueOf(Math.round(mGreen))+"%");
	    	} else {
	    		mPartGreen.setText("");
	    	}

	    	if (mRed > SHOW_PERCENTAGE) {
	    		mPartRed.setText(String.valueOf(Math.round(mRed))+"%");
	    	} else {
	    		mPartRed.setText("");
	    	}

	    	if (mOrange > SHOW_PERCENTAGE) {
	    		mPartOrange.setText(String.valueOf(Math.round(mOrange))+"%");
	    	} else {
	    		mPartOrange.setText("");
	    	}

	    	if (mDarkGreen > SHOW_PERCENTAGE) {
	    		mPartDarkGreen.setText(String.valueOf(Math.round(mDarkGreen))+"%");
	    	} else {
	    		mPartDarkGreen.setText("");
	    	}
	    }
	}

	/**
	 * Example: 30 percent gives weight 70, and the empty part at 100 percent gets weight 0.
	 */
	private LinearLayout.LayoutParams getNewLayoutParams(float percentage) {
	    return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, MAX_PERCENT - percentage);
	}

	/**
	 * Returns 0 for a null view or for one without LayoutParams.
	 */
	private float getWeight(View view) {
		float result = 0;
		if (view != null && view.getLayoutParams() != null) {
			result = ((LinearLayout.LayoutParams)view.getLayoutParams()).weight;
		}
		return result;
	}

	/**
	 * Sorts by ascending weight, that is by descending percentage, with the empty part forced to
	 * the end. The int cast truncates the weight difference, so parts whose weights differ by less
	 * than 1 compare equal and keep their current order, since Collections.sort is stable. The new
	 * order shows only after updateViewAll.
	 */
	protected void sortFields() {
		Collections.sort(mContentVector, new Comparator<TextView>() {
			public int compare(TextView  view1, TextView view2) {
				// the empty part always goes last
				if (view2 == mPartEmpty) {
					return -1;
				} else if (view1 == mPartEmpty) {
					return 1;
				}

				return (int)(getWeight(view1) - getWeight(view2));
			}
		});
	}


	/**
	 * Maps the holder onto colours: correct multiple to dark green, correct to green, wrong to
	 * orange, and wrong multiple to red, all out of mTotalQuestions. A null holder clears the bar.
	 */
	public void setProgress(TempPercentHolder percentHolder) {
	    mLastPercentHolder = percentHolder;

	    if (percentHolder != null) {
	        setProgress(
	            percentHolder.mResultCorrectAnsweredMultiple,
	            percentHolder.mResultCorrectAnswered,
	            percentHolder.mResultWrongAnswered,
	            percentHolder.mResultWrongAnsweredMultiple,
	            percentHolder.mTotalQuestions);
	    } else {
	        setProgress(
	            0, 0, 0, 0, MAX_PERCENT);
	    }
	}

    /**
     * Turns counts into percentages of total. A total of 0 is replaced by 100, so the counts are
     * then read as percentages directly. Example: counts 2, 3, 1 and 4 of 20 give 10, 15, 5 and 20
     * percent, leaving 50 percent empty.
     */
    public void setProgress(float darkGreenCount, float greenCount, float orangeCount, float redCount, float total) {
        if (total == 0) total = MAX_PERCENT;
        float greenShare = greenCount / total ;
        float redShare = redCount / total ;
        float darkGreenShare = darkGreenCount / total ;
        float orangeShare = orangeCount / total ;
        float emptyShare = (1 - greenShare - redShare - darkGreenShare - orangeShare);

        setInternalProgress(darkGreenShare * MAX_PERCENT, greenShare * MAX_PERCENT, orangeShare * MAX_PERCENT, redShare * MAX_PERCENT, emptyShare * MAX_PERCENT);
    }

    /**
     * Fills only the dark green part with percent out of mMax, so setMax must be called first.
     * Example: with a max of 40, a percent of 10 gives 25 percent dark green and 75 percent empty.
     */
    public void setProgress(float percent) {
        float greenShare = 0 / mMax;
        float redShare = 0 / mMax;
        float darkGreenShare = percent / mMax;
        float orangeShare = 0 / mMax;
        float emptyShare = (1 - greenShare - redShare - darkGreenShare - orangeShare);

        setInternalProgress(darkGreenShare * MAX_PERCENT, greenShare * MAX_PERCENT, orangeShare * MAX_PERCENT, redShare * MAX_PERCENT, emptyShare * MAX_PERCENT);
    }

    /**
     * Hook between the percentage calculation and the display; the base class applies the values
     * at once, while subclasses may animate towards them.
     */
    protected void setInternalProgress(float dark_green, final float green, float orange, final float red, float transparent) {
        setInternalFinalProgress(dark_green, green, orange, red, transparent);
	}

	/**
	 * Stores the percentages, updates layout weights, visibility and labels, re-adds the children
	 * in mContentVector order and requests a redraw.
	 */
	protected void setInternalFinalProgress(float dark_green, float green, float orange, float red, float transparent) {
        mGreen = green;
        mRed = red;
        mEmpty = transparent;
        mDarkGreen = dark_green;
        mOrange = orange;
        updateItems();
        updateViewAll();
        invalidate();
	}

	public boolean isTextShown() {
		return mShowText;
	}

	/**
	 * Takes effect on the next progress update; the current labels are not refreshed here.
	 */
	public void setTextShown(boolean show_text) {
		mShowText = show_text;
	}

	public float getEmpty() {
		return mEmpty;
	}

	public float getGreen() {
		return mGreen;
	}

	public float getRed() {
		return mRed;
	}

	public float getOrange() {
		return mOrange;
	}

	public float getDarkGreen() {
		return mDarkGreen;
	}

	public boolean isAnimate() {
		return animate;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	/**
	 * Calls setInternalFinalProgress directly and skips setInternalProgress, so a subclass's
	 * animation is bypassed; mLastPercentHolder is left unchanged.
	 */
	public void reset() {
		setInternalFinalProgress(0, 0, 0, 0, MAX_PERCENT);
	}

	public TempPercentHolder getLastPercentHolder() {
		return mLastPercentHolder;
	}

	/**
	 * Answer counts for one result: correct and wrong answers, each single and multiple, plus the
	 * total number of questions.
	 */
	public static class TempPercentHolder {

		public int mResultCorrectAnswered;
		public int mResultCorrectAnsweredMultiple;

		public int mResultWrongAnswered;
		public int mResultWrongAnsweredMultiple;

		public int mTotalQuestions;

		public TempPercentHolder() {
			mResultCorrectAnswered = 0;
			mResultCorrectAnsweredMultiple = 0;
			mResultWrongAnswered = 0;
			mResultWrongAnsweredMultiple = 0;
			mTotalQuestions = 0;
		}

		/**
		 * Questions not counted as answered; the result is negative when the answer counts sum to
		 * more than the total.
		 */
		public int getNotAnsweredQuestions() {
			return	mTotalQuestions 
					- mResultCorrectAnswered 
					- mResultCorrectAnsweredMultiple 
					- mResultWrongAnswered 
					- mResultWrongAnsweredMultiple;
		}

		/**
		 * Ignores mTotalQuestions, so a holder with a total but no answers counts as empty, while
		 * equals and hashCode do include the total.
		 */
		public boolean isEmpty() {
			return mResultCorrectAnswered == 0 
					&& mResultCorrectAnsweredMultiple == 0 
					&& mResultWrongAnswered == 0 
					&& mResultWrongAnsweredMultiple == 0;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			TempPercentHolder that = (TempPercentHolder) o;

			if (mResultCorrectAnswered != that.mResultCorrectAnswered) return false;
			if (mResultCorrectAnsweredMultiple != that.mResultCorrectAnsweredMultiple) return false;
			if (mResultWrongAnswered != that.mResultWrongAnswered) return false;
			if (mResultWrongAnsweredMultiple != that.mResultWrongAnsweredMultiple) return false;
			return mTotalQuestions == that.mTotalQuestions;
		}

		@Override
		public int hashCode() {
			int result = mResultCorrectAnswered;
			result = 31 * result + mResultCorrectAnsweredMultiple;
			result = 31 * result + mResultWrongAnswered;
			result = 31 * result + mResultWrongAnsweredMultiple;
			result = 31 * result + mTotalQuestions;
			return result;
		}
	}

	public void showDarkGreenAsBlue() {
		showDarkGreenAsColor(R.color.theme_accent_2);
	}

    /**
     * Takes a colour resource ID, not a colour value.
     */
    public void showDarkGreenAsColor(int color) {
        mPartDarkGreen.setBackgroundResource(color);
    }

    /**
     * Truncates the stored float; setMax only accepts ints, so nothing is lost.
     */
    public int getMax() {
		return (int)mMax;
	}
	public void setMax(int max) {
        this.mMax = max;
	}

}
