package com.ib.xmlshop.data.model;

/**
 * A numeric filter range. min and max stay null until the first value or the constructor sets
 * them.
 */
public class Range {
    public Double min;
    public Double max;

    public Range() {
    }

    public Range(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Widens the range to include the value. For example, adding 5, 2 and 9 gives 2 to 9.
     */
    public void addValue(Double value) {
        if (value == null) return;
        if (min == null || value < min) min = value;
        if (max == null || value > max) max = value;
    }
}
