/*
 * Orders nullable Integers with nulls placed at one end; compare delegates to compareIntegers,
 * where nullsFirst decides both where nulls go and the direction of the order.
 */
package com.syrovia.common;

import java.util.Comparator;

/**
 * 可以处理空值的数字比较器。
 */
public class NullableIntComparator implements Comparator<Integer> {
    protected final boolean nullsFirst;

    public NullableIntComparator() {
        this(true);
    }

    public NullableIntComparator(boolean nullsFirst) {
        this.nullsFirst = nullsFirst;
    }

    public int compareIntegers(Integer i1, Integer i2) {
        if (i1 == null) {
            return i2 != null ? nullsFirst ? -1 : 1 : 0;
        }
        if (i2 == null) {
            return !nullsFirst ? -1 : 1;
        }
        // nullsFirst also flips the order of non-null values, so [3, null, 1] sorts to [null, 1,
        // 3] when true and to [3, 1, null] when false.
        return nullsFirst ? Integer.compare(i1, i2) : Integer.compare(i2, i1);
    }

    @Override
    public int compare(Integer i1, Integer i2) {
        return compareIntegers(i1, i2);
    }
}
