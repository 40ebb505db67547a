package com.oblalor.android.jujiabibei.ui.wheelview;

import com.oblalor.android.wheelview.WheelAdapter;

/**
 * Numeric wheel adapter: the numbers from minValue to maxValue, item 0 being minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    /**
     * @param format a String.format pattern for the number, e.g. "%02d"; null shows it plain
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * Returns null for an index outside the range.
     */
    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    /**
     * Digits of the widest number, plus one for a minus sign, e.g. -5..120 gives 4.
     */
    @Override
    public int getMaximumLength() {
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int length = Integer.toString(max).length();
        if (minValue < 0) {
            length++;
        }
        return length;
    }
}
