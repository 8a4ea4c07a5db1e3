/*
 * Stores each distinct item once with a count of how many times it was added, and iterates newest
 * first.
 */
package app.serial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reference-counted list.
 */
public class RefCountedList implements Iterable {
    protected final HashMap counts = new HashMap();
    protected final ArrayList items = new ArrayList();

    public RefCountedList() {
    }

    public int countOf(Object item) {
        if (!counts.containsKey(item)) {
            return 0;
        }
        return (Integer) counts.get(item);
    }

    /**
     * A repeat add only raises the count and keeps the item's place, so adding A twice and
     * removing it once leaves A listed.
     */
    public void add(Object item) {
        int count = countOf(item);
        if (count > 0) {
            counts.put(item, count + 1);
        } else {
            counts.put(item, 1);
            items.add(0, item);
        }
    }

    /**
     * Removing an item that is absent does nothing.
     */
    public void remove(Object item) {
        int count = countOf(item);
        if (count > 1) {
            counts.put(item, count - 1);
        } else if (count == 1) {
            counts.remove(item);
            items.remove(item);
        }
    }

    public boolean isEmpty() {
        return counts.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    /**
     * Counts distinct items, not the number of adds.
     */
    public int size() {
        return counts.size();
    }
}
