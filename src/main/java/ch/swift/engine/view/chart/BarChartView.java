/*
 * Draws a bar chart on a LinearLayout's canvas, pulling all data from a ChartDataDelegate on every
 * draw: bar series share value slots side by side, and a line series becomes a horizontal goal
 * line with an upper-case caption at its right end. initContent builds the paints, sizes and
 * caption bounds once at construction, and onDraw reads them. Nothing is drawn until setDelegate
 * supplies a delegate. The first bar series alone also draws the x-axis labels and the y-axis tick
 * labels and lines.
 */
package ch.swift.engine.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nastylion.itheorie.R;

import java.text.NumberFormat;

@SuppressWarnings("deprecation")
public class BarChartView extends LinearLayout {
	
	/**
	 * While null, onDraw returns right after the superclass draw.
	 */
	private ChartDataDelegate mDelegate;
	
	private int textPadding;
	private int textOffset;
	private Paint goalLinePaint;
	private Paint barTickPaint;
	private TextPaint labelPaintRight;
	private TextPaint labelPaintSmallCenter;
	private float goalLineThickness;
	private TextPaint goalLineTextPaint;
	private String goal;
	private Rect goalTextRect;
	private float labelSize;
	private float labelSizeSmall;
	private int paddingTop;
	private int paddingBottom;
	/**
	 * Left edge of the plot: right-aligned tick labels end at textOffset, and bars start
	 * textPadding further right.
	 */
	private int chartStartX;
	
	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initContent();
		this.requestLayout();
		this.invalidate();
	}
	
	public BarChartView(Context context) {
		super(context);
		this.initContent();
		this.requestLayout();
		this.invalidate();
	}
	
	private static Paint createPaint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(1f);
		return paint;
	}
	
	private TextPaint createTextPaint(int color, float textSize, Paint.Align align) {
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(align);
		textPaint.setColor(color);
		textPaint.setTextSize(textSize);
		return textPaint;
	}
	
	@SuppressWarnings("deprecation")
	private void initContent() {
		// LinearLayout skips onDraw by default; this makes the chart drawing run.
		this.setWillNotDraw(false);
		
		int colorBackgroundGray = getResources().getColor(R.color.background_grey);

		int colorDarkText = getResources().getColor(R.color.text_dark);
		
		labelSize = getContext().getResources().getDimension(R.dimen.text_size_small);
		labelSizeSmall = getContext().getResources().getDimension(R.dimen.text_size_small);
		
		textOffset = getResources().getDimensionPixelOffset(R.dimen.icon_row);
		textPadding = getResources().getDimensionPixelOffset(R.dimen.keyline_1);
		chartStartX = textOffset + textPadding;
		
		// Padding is read once here, so onDraw does not see padding set later.
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();
		
		goalLineTextPaint = createTextPaint(getResources().getColor(R.color.theme_primary), labelSize, Paint.Align.RIGHT);
		goalLinePaint = createPaint(getResources().getColor(R.color.theme_primary));
		labelPaintRight = createTextPaint(colorDarkText, labelSizeSmall, Paint.Align.RIGHT);
		labelPaintSmallCenter = createTextPaint(colorDarkText, labelSizeSmall, Paint.Align.CENTER);
		barTickPaint = createPaint(colorBackgroundGray);
		goalLineThickness = getResources().getDimension(R.dimen.divider_height) / 2f;
		
		goal = getResources().getString(R.string.test_goal);
		if (goal != null) {
			goal = goal.toUpperCase();
		}
		goalTextRect = new Rect();
		// Measured once: the caption's right bound reserves space right of the plot, and its
		// height centres the caption on the goal line.
		goalLineTextPaint.getTextBounds(goal, 0, goal.length(), goalTextRect);
	}
	
	public void setDelegate(ChartDataDelegate delegate) {
		this.mDelegate = delegate;
	}
	
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mDelegate == null) {
        	return;
        }
        
        final float barGap = 0.12f;
        final int seriesCount = mDelegate.getSeriesCount();
        
        // Bar area height is the view minus padding, a gap and one label height for the x-axis
        // labels drawn at the bottom edge.
        final float barHeight = getHeight() - paddingTop - paddingBottom - textPadding - labelSize;
        
        // Every y position is shifted down by half a label size.
        final float offset = labelSize / 2f;
        final float barRightX = getWidth() - textPadding - goalTextRect.right - textPadding;
        final float plotWidth = barRightX - chartStartX;
        
        
        // Counted first so each value slot can be split among all bar series.
        int fullBarSeriesCount = 0;
        for(int i = 0; i < seriesCount; i++) {
        	String seriesType = mDelegate.getSeriesType(i);
        	if (seriesType == ChartDataDelegate.SERIESTYPE_BAR) { 
        		fullBarSeriesCount++;
        	}
        }
        
        int fullBarIndex = 0;
        for (int i=0; i<seriesCount; i++){

        	String seriesType = mDelegate.getSeriesType(i);
        	double maxValue = mDelegate.getValueMax(i);
        	// Each series is scaled on its own, so its getValueMax maps to the full barHeight.
        	double pixelsPerValue = barHeight/maxValue;
        	
        	if (seriesType == ChartDataDelegate.SERIESTYPE_BAR) { 
        		
        		fullBarIndex++;
        		
        		final int valueCount = mDelegate.getValueCount(i);
        		// For example, plotWidth 600 with 10 slots gives 60 px per slot.
        		final float slotWidth = plotWidth / Math.max(mDelegate.getFullBarCount(), valueCount) ;
        		
        		// axis labels and ticks are drawn only once, for the first bar series
        		if (fullBarIndex == 1 ) {

        			for(int j =0; j < valueCount; j++) { 
        					// Centred on value j's group of slots; with 2 bar series and 60 px
        					// slots, value 1's label sits at chartStartX + 120 + 60.
        					canvas.drawText(mDelegate.getValueLabel(i, j), chartStartX + ((j* slotWidth)*fullBarSeriesCount)+(fullBarSeriesCount*slotWidth)/2, getHeight(), labelPaintSmallCenter);

        				}
        			int tickCount;
        			

        			
        			// Uses 7, 6 or 5 ticks when that count divides the integer part of maxValue,
        			// else 8; for maxValue 30, 30/7 gives 28, not 30, but 30/6 gives 30, so 6
        			// ticks of 5.
        			if(maxValue > 1) {
        				if((int) (maxValue/7) * 7 == (int) maxValue){
        					tickCount = 7;
        				}
        				else if((int) (maxValue/6) * 6 == (int) maxValue){
        					tickCount = 6;
        				}
        				else if((int) (maxValue/5) * 5 == (int) maxValue){
        					tickCount = 5;
        				}
        				else{
        					tickCount = 8;
        				}
        			}
        			else tickCount = 8;
        			
                		
                		for(int tick = 0; tick <= tickCount; tick++){
                			float tickValue = (float) (tick * maxValue / tickCount);
                			String tickText = Float.toString(tickValue);
                			double valueHeight = tickValue * pixelsPerValue;
                			float ypos = offset + (float) (barHeight - valueHeight);

                			
                			// Only the bottom, middle and top ticks are drawn; with 7 ticks the
                			// middle is 7/2 = 3.
                			if ((tick == tickCount/2 || tick == 0 || tick == tickCount)) {
                					// A maximum of 1 or less is shown as a percentage, so 0.5
                					// prints as 50% in the default locale.
                					if (maxValue <= 1) {
                						NumberFormat nf = NumberFormat.getPercentInstance();
                						tickText = nf.format(tickValue);
                			        }
                					// A third of the label size down places the text near the tick
                					// line's height.
                					canvas.drawText(tickText, textOffset, ypos + this.labelSize / 3, this.labelPaintRight);
                					canvas.drawLine(chartStartX, ypos, barRightX, ypos, barTickPaint);
                			}
                		}

        			
        		}
        		
        		for(int j =0; j < valueCount; j++) {
        			double value = mDelegate.getValue(i, j);
        			float valueHeight = (float) (value * pixelsPerValue);
        			
        			// Zero values draw no bar.
        			if((value != 0.0)){
        				// Group start plus a gap plus one slot per earlier bar series: 60 px
        				// slots, 2 series, second series, j 1 gives chartStartX + 120 + 7.2 + 60.
        				float xpos = chartStartX + ((j* slotWidth))*fullBarSeriesCount + barGap*slotWidth + slotWidth*(fullBarIndex-1);
        				float startY = barHeight + offset;
        				float stopY  = startY - valueHeight;
        				float startX = xpos;
        				// With 60 px slots and 2 series the bar is 60 - 7.2 = 52.8 px wide.
        				float stopX  = xpos + slotWidth - 2 * barGap * slotWidth / fullBarSeriesCount;

	        				// The delegate's colour is a resource id resolved here.
	        				canvas.drawRect(startX, stopY, stopX, startY, createPaint(getResources().getColor(mDelegate.getValueColor(i, j))));
        			}
        		}
        	}
        	else if (seriesType == ChartDataDelegate.SERIESTYPE_LINE) {
        		
    			// Only value 0 sets the goal level; the line is a filled band 2 *
    			// goalLineThickness tall across the plot width.
    			double valueHeight = mDelegate.getValue(i, 0) * pixelsPerValue;
    			float centerY = offset + (float) (barHeight - valueHeight);
    			float textY = centerY + (goalTextRect.height() / 2f);
    			float startX = chartStartX;
    			float stopX  = barRightX;
    			float startY = centerY - goalLineThickness;
    			float stopY  = centerY + goalLineThickness;
    			canvas.drawRect(startX, startY, stopX, stopY, goalLinePaint);
    			// Right-aligned into the space that barRightX leaves free.
    			canvas.drawText(goal, getWidth() - textPadding, textY, goalLineTextPaint);
        	}
        }

    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 // The spec sizes are used as given, whatever the measure mode.
		 int width = MeasureSpec.getSize(widthMeasureSpec);
		 int height = MeasureSpec.getSize(heightMeasureSpec);
		 setMeasuredDimension(width, height);
	}
}
