/*
 * Names the three sort directions and gives each a factor for comparators; with Descend, a
 * comparison result of 3 becomes -3.
 */
package com.teldelor.demo.models;

/**
 * Sort direction. The value multiplies a comparison result: 1 keeps it, -1 reverses it and 0 makes
 * all items equal, so a stable sort keeps the current order.
 */
public enum SortOrder {
    None(0),
    Ascend(1),
    Descend(-1);

    private final int value;

    SortOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
