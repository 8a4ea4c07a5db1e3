package wheeladapter;

import java.util.List;

/**
 * Wheel rows taken from a list; each row shows its element's text.
 */
public class ListWheelAdapter {

    private final List items;

    public ListWheelAdapter(List items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount())
            return items.get(index);
        return "";
    }
}
