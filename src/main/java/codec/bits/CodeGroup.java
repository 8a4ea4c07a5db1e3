/*
 * Wraps a copy of an item list together with an int code; equals and hashCode use only the items,
 * so two groups with equal items but different codes count as the same key.
 */
package codec.bits;

import java.util.ArrayList;
import java.util.List;

final class CodeGroup {
    private final List items;
    private final int code;

    CodeGroup(List items, int type) {
        this.items = new ArrayList(items);
        this.code = type;
    }

    List getItems() {
        // Returns the internal list itself, so changing it also changes equals and hashCode.
        return this.items;
    }

    int getCode() {
        return this.code;
    }

    boolean sameItems(List items) {
        return this.items.equals(items);
    }

    public boolean equals(Object obj) {
        if (obj instanceof CodeGroup) {
            CodeGroup cg = (CodeGroup) obj;

            return this.items.equals(cg.items);
        } else return false;
    }

    public int hashCode() {
        return this.items.hashCode();
    }

    public String toString() {
        return "{ " + this.items + " }";
    }
}
