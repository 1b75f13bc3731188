/*
 * Supplies BarChartView with series counts and types, matched against these constants, values and
 * labels, each series' scale maximum, and colour resource ids per value.
 */
package ch.swift.engine.view.chart;

public interface ChartDataDelegate {
	
	public final static String SERIESTYPE_LINE = "line";
	public final static String SERIESTYPE_BAR = "bar";
	
	public int getSeriesCount();
	public String getSeriesName(int series);
	public String getSeriesType(int series);
	
	public String getChartTitle();
	
	public int getFullBarCount();
	
	public int getValueCount(int forSeries);
	public String getValueLabel(int forSeries, int valueIndex);
	public double getValue(int forSeries, int valueIndex);
	public double getValueMax(int forSeries);
	public int getValueColor(int forSeries, int valueIndex);
	
}
