/*
 * Keeps the measured width at the offered size and derives the height by applying the drawable's
 * intrinsic proportions to the width inside the padding, then adding the vertical padding back.
 * The parent's height spec may then replace or cap that result.
 */
package ch.swift.engine.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Image view that takes the width it is offered and a height that keeps the aspect ratio of its
 * drawable. With setAnimation(true) a new drawable fades in over the old one (see FadeImageView).
 */
public class AspectRatioImageView extends FadeImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without a drawable of known size, or without a width to go by, the usual ImageView
     * measuring applies. An exact height wins over the ratio; an upper bound caps it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // Integer maths, truncating: width 300 with 10 left and 10 right padding gives 280; a
        // 400×200 drawable then gives 280*200/400 = 140, plus top and bottom padding.
        int height = contentWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()
                + getPaddingTop() + getPaddingBottom();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // With AT_MOST 100 the 140 from the example becomes 100; with UNSPECIFIED the ratio
            // height stays as computed.
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }
}
