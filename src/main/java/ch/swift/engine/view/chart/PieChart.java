/*
 * Items are only collected by addItem and removed by clear; every change calls invalidate, and
 * onDraw recomputes everything from the list on each pass: the total of positive values, the pie
 * bounds from the current size and padding, then one filled wedge per positive item with its own
 * Paint. The shared label and pointer paints are set up once in initContent, which both
 * constructors call. Nothing is drawn while the positive total is zero or the space is too small.
 */
package ch.swift.engine.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie of the added items, clockwise in the order added, each slice sized by its share of the
 * total. The pie is the largest circle that fits inside the padding, centered. The first slice
 * starts at the pie rotation in degrees: 0 is three o'clock, 270 is twelve o'clock. Non-empty
 * labels are written inside their slices. A pointer radius above 0 draws a dot of that radius on
 * the rim where the first slice starts.
 */
public class PieChart extends View {

    private final List<Item> mItems = new ArrayList<Item>();
    /**
     * Reused on every draw so that onDraw allocates no rectangle.
     */
    private final RectF mPieBounds = new RectF();
    private Paint mPointerPaint;
    private TextPaint mLabelPaint;
    private int mPointerRadius = 0;
    private int mPieRotation = 0;

    public PieChart(Context context) {
        super(context);
        initContent();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContent();
    }

    private void initContent() {
        mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerPaint.setStyle(Paint.Style.FILL);

        mLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint.setColor(Color.WHITE);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels for this device, so labels follow the user's font scale.
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void clear() {
        mItems.clear();
        invalidate();
    }

    /**
     * value is the slice's weight; 0 or less draws no slice. color is a color, not a resource id.
     */
    public void addItem(String label, int value, int color) {
        mItems.add(new Item(label, value, color));
        invalidate();
    }

    public void setPointerRadius(int pointerRadius) {
        mPointerRadius = pointerRadius;
        invalidate();
    }

    public void setPieRotation(int rotation) {
        mPieRotation = rotation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A long so that many large int values cannot overflow the sum; items of 0 or less stay
        // out of the total just as they stay out of the drawing.
        long total = 0;
        for (Item item : mItems) {
            if (item.value > 0) {
                total += item.value;
            }
        }
        if (total == 0) {
            return;
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // the pointer dot sits on the rim, so the pie leaves room for it
        float radius = Math.min(width, height) / 2f - Math.max(0, mPointerRadius);
        if (radius <= 0) {
            return;
        }
        float centerX = left + width / 2f;
        float centerY = top + height / 2f;
        mPieBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float startAngle = mPieRotation;
        Item first = null;
        for (Item item : mItems) {
            if (item.value <= 0) {
                continue;
            }
            if (first == null) {
                first = item;
            }
            // Example: values 1, 1 and 2 give a total of 4 and sweeps of 90, 90 and 180 degrees;
            // with rotation 270 the first wedge runs from twelve to three o'clock.
            float sweepAngle = 360f * item.value / total;
            canvas.drawArc(mPieBounds, startAngle, sweepAngle, true, item.paint);

            if (item.label != null && item.label.length() > 0) {
                double middle = Math.toRadians(startAngle + sweepAngle / 2f);
                // Labels sit at 60% of the radius, on the line through the middle of the wedge.
                float textX = centerX + (float) Math.cos(middle) * radius * 0.6f;
                // ascent is negative, so subtracting half of ascent plus descent moves the
                // baseline down until the text is vertically centred on that point.
                float textY = centerY + (float) Math.sin(middle) * radius * 0.6f - (mLabelPaint.ascent() + mLabelPaint.descent()) / 2f;
                canvas.drawText(item.label, textX, textY, mLabelPaint);
            }
            startAngle += sweepAngle;
        }

        if (mPointerRadius > 0 && first != null) {
            double angle = Math.toRadians(mPieRotation);
            // The dot takes the colour of the first drawn wedge and sits on the rim at the
            // rotation angle, where that wedge begins.
            mPointerPaint.setColor(first.paint.getColor());
            canvas.drawCircle(centerX + (float) Math.cos(angle) * radius, centerY + (float) Math.sin(angle) * radius, mPointerRadius, mPointerPaint);
        }
    }

    private static class Item {
        final String label;
        final int value;
        final Paint paint;

        Item(String label, int value, int color) {
            this.label = label;
            this.value = value;
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(color);
        }
    }
}
