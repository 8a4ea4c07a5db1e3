/*
 * Tests a list that counts repeated adds of the same item. It holds each distinct item once and
 * keeps it until it has been removed as often as it was added. Removing an item that was never
 * added changes nothing.
 */
package app.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class RefCountedListTest {
    @Test
    public void itemStaysUntilLastRemoveAndNewestIteratesFirst() {
        RefCountedList list = new RefCountedList();
        list.add("a");
        list.add("b");
        list.add("a");
        assertEquals(2, list.size());
        List<Object> order = new ArrayList<>();
        for (Object o : list) order.add(o);
        // Re-adding "a" only raises its count and does not move it, so "b", which was first added
        // later, iterates first.
        assertEquals(List.of("b", "a"), order);
        list.remove("a");
        assertEquals(1, list.countOf("a"));
        list.remove("a");
        list.remove("never");
        assertEquals(0, list.countOf("a"));
        list.remove("b");
        assertTrue(list.isEmpty());
    }
}
