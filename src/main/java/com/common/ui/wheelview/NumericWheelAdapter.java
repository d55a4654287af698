/*
 * Supplies consecutive whole numbers as wheel items, turning each index into the text of min plus
 * index.
 */
package com.common.ui.wheelview;

/**
 * 数字滚轮适配器: the whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 0 to 59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// With min 10, index 5 gives "15".
		return Integer.toString(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// The minus sign counts, so -5 to 10 gives 2.
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
