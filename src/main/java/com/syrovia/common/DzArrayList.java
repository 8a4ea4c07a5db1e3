/*
 * An ArrayList subclass that adds an ordered insert, plus static helpers. The helpers build a
 * resizable list from an array (null gives an empty list), count an Iterable or test a Collection
 * while treating null as empty, and keep only the items of an Iterable that are of a given class.
 * addSorted keeps the list ordered only if every earlier insertion used the same comparator.
 */
package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ArrayList 加上几个列表辅助函数。
 */
public class DzArrayList<E> extends ArrayList<E> {

    public DzArrayList() {
    }

    public DzArrayList(Collection<? extends E> c) {
        super(c);
    }

    /** 按 comparator 的顺序插入，相等的元素之后 */
    public void addSorted(E e, Comparator<? super E> comparator) {
        // Scans back from the end and stops at the first element not greater than e, so equal
        // elements keep arrival order. For example, inserting 3 into [1,3,3,5] moves the index
        // from 4 to 3 because 5 > 3, then stops, and 3 is added after both 3s.
        int index = size();
        while (index > 0 && comparator.compare(get(index - 1), e) > 0) {
            index--;
        }
        add(index, e);
    }

    /** 由数组构造一个可修改的列表；null 得到空列表 */
    public static <T> DzArrayList<T> fromArray(T[] array) {
        DzArrayList<T> list = new DzArrayList<>();
        if (array != null) {
            Collections.addAll(list, array);
        }
        return list;
    }

    /**
     * Same result as fromArray; the elements are added to a new list, so it can grow independently
     * of the array.
     */
    public static <T> DzArrayList<T> from(T[] array) {
        return fromArray(array);
    }

    public static <T> DzArrayList<T> asList(T[] array) {
        return fromArray(array);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int count(Iterable<?> items) {
        int n = 0;
        if (items != null) {
            // Counts by iterating, so it works for any Iterable but is linear in its length.
            for (Object ignored : items) {
                n++;
            }
        }
        return n;
    }

    /** items 中属于 cls 的元素 */
    public static <T> List<T> ofClass(Iterable<?> items, Class<T> cls) {
        List<T> list = new DzArrayList<>();
        if (items != null) {
            for (Object item : items) {
                // isInstance is false for null, so null items are skipped.
                if (cls.isInstance(item)) {
                    list.add(cls.cast(item));
                }
            }
        }
        return list;
    }
}
