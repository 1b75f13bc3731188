/*
 * Draws the image drawable itself, rotated about the centre of the padded area by the angle last
 * given to setOrientation and scaled so that it fits.
 */
package ch.swift.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class RotateImageView extends FadeImageView {

    private int mTargetDegree = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected int getDegree() {
        return mTargetDegree;
    }

    public void setOrientation(int orientation) {
        // Normalises the angle, e.g. -90 becomes 270 and 450 becomes 90; an unchanged angle skips
        // the redraw.
        int degree = orientation >= 0 ? orientation % 360 : orientation % 360 + 360;
        if (degree == mTargetDegree) return;
        mTargetDegree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Replaces ImageView drawing entirely; nothing is drawn for a missing or zero-sized
        // drawable.
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        Rect bounds = d.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        if (w == 0 || h == 0) {
            return; // nothing to draw
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int viewWidth = getWidth() - paddingLeft - paddingRight;
        int viewHeight = getHeight() - paddingTop - paddingBottom;
        // Saving and restoring keeps the scale, translation and rotation from leaking into later
        // drawing on this canvas.
        int restoreCount = canvas.save();

        // The drawable's width is fitted to the view height and its height to the view width,
        // matching a quarter turn. Example: a 200 by 100 drawable in a padded area 100 wide and
        // 300 high gives min(1.5, 1) = 1.
        float scale = Math.min((float) viewHeight / w, (float) viewWidth / h);
        canvas.scale(scale, scale, paddingLeft + ((float) viewWidth )/2, paddingTop + ((float)viewHeight)/2);
        // Moves the origin to the centre and rotates there, then shifts back by half the drawable
        // so that its centre sits on the pivot.
        canvas.translate(paddingLeft + (viewWidth / 2), paddingTop + (viewHeight / 2));
        canvas.rotate(mTargetDegree);
        canvas.translate(-w / 2, -h / 2);
        d.draw(canvas);
        canvas.restoreToCount(restoreCount);
    }
}
