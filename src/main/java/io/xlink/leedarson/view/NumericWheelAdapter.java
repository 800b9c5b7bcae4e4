package io.xlink.leedarson.view;

/**
 * WheelView items for the whole numbers from minValue to maxValue, each written with format.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/** @param format a String.format pattern such as "%02d", or null for plain numbers */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Integer.toString(maxValue).length(),
				Integer.toString(minValue).length());
		if (format != null) {
			max = Math.max(max, String.format(format, maxValue).length());
		}
		return max;
	}
}
