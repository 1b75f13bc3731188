/*
 * Foreground span whose color is blended between two ARGB colors by a progress fraction each time
 * the text is drawn, using an ArgbEvaluator. Progress 0 gives the start color and progress 1 gives
 * the goal color.
 */
package ch.swift.engine.utility.span;

import android.animation.ArgbEvaluator;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

public class ColorSpan extends ForegroundColorSpan {
	private int mStart = 0;
	private int mEnd = 1;

	private float mProcess = 0;
	private ArgbEvaluator mEvaluator;

	public ColorSpan(int start, int end) {
		super(start);
		mStart = start;
		mEnd = end;
		mProcess = 0;
		mEvaluator = new ArgbEvaluator();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		Log.e("DEBUG", "Set color:" + getCurrentColor());
		ds.setColor(getCurrentColor());
	}

	private int getCurrentColor() {
		// Blends each ARGB channel separately; with process 0.5 the result sits halfway between
		// mStart and mEnd.
		return (Integer) mEvaluator.evaluate(mProcess, mStart, mEnd);
	}

	public int getStart() {
		return mStart;
	}

	public void setStart(int mStart) {
		this.mStart = mStart;
	}

	public int getGoal() {
		return mEnd;
	}

	public void setGoal(int goal) {
		this.mEnd = goal;
	}

	public float getProcess() {
		return mProcess;
	}

	public void setProcess(float mProcess) {
		this.mProcess = mProcess;
	}
}
