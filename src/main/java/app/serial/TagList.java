/*
 * Keeps the ordered child items of one XML tag and reports each change made through insert,
 * removeAt or clear as a ChangeEvent that carries ownerId, the index, the item and a Set or Clear
 * type. append, addFirst, resize, remove, removeLast and loadChildren all go through insert or
 * removeAt, so they notify the same way. While at least one RecordListener is attached, each item
 * is attached back to this list through attachChild, so changes inside items flow upward through
 * onChanged and onRecordChanged. notifyListeners replays or reverses a recorded event, and
 * writeXml serializes the items between this tag's start and end tags.
 */
package app.serial;

import com.syrovia.common.ObjectUtils;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import org.xmlpull.v1.XmlSerializer;

public class TagList implements ChangeNotifier, ChangeListener2, ChildListener, RecordListener, Iterable, RandomAccess {

    /**
     * Backing list; it may hold nulls, both from resize padding and from insert, and getItems
     * hands out this same instance.
     */
    protected final ArrayList items = new ArrayList<>(15);

    /**
     * Record-level listeners; whether this set is empty decides if items are attached to this
     * list, and it receives each ChangeEvent through dispatchRequest.
     */
    protected final ListenerSet listeners = new ListenerSet();

    /**
     * Child listeners receive each ChangeEvent through fire, before the record-level listeners.
     */
    protected final ChangeSupport childListeners = new ChangeSupport();

    /**
     * Stamped into every ChangeEvent this list creates, so listeners can tell which owner changed.
     */
    public final int ownerId;

    public final String tagName;

    public TagList(int ownerId) {
        // This constructor leaves tagName null; the two-argument constructor sets it.
        this.tagName = null;
        this.ownerId = ownerId;
    }

    // Pads with nulls or trims from the end until the list has the given size.
    public void resize(int newSize) {
        // Example: with 3 items, resize(5) appends two nulls and resize(1) removes the last two,
        // each step sending its own event; resize(0) or any negative size clears instead.
        int size = this.items.size();
        if (newSize <= 0) {
            clear();
        } else if (size < newSize) {
            for (; size < newSize; size++) {
                append(null);
            }
        } else {
            for (; size > newSize; size--) {
                removeLast();
            }
        }
    }

    public void addFirst(Object item) {
        insert(0, item);
    }

    @Override
    public void addListener(ChildListener changeListener) {
        this.childListeners.add(changeListener);
    }

    public void append(Object item) {
        insert(size(), item);
    }

    /**
     * Returns false and sends nothing when the list is already empty.
     */
    public boolean clear() {
        if (size() <= 0) {
            return false;
        }
        // Events go from the highest index down, so each recorded index is still valid if the
        // removals are replayed one by one from the end.
        for (int i = size() - 1; i >= 0; i--) {
            notifyItemChanged(i, get(i), DzProvider.ChangedType.Clear);
        }
        // Items are detached only after every Clear event has been sent, and only while record
        // listeners exist, because otherwise they were never attached.
        if (hasListeners()) {
            propagateToChildren(false);
        }
        this.items.clear();
        return true;
    }

    public Object get(int index) {
        return this.items.get(index);
    }

    public List getItems() {
        return this.items;
    }

    public String getTagName() {
        return this.tagName;
    }

    public boolean hasChildListeners() {
        return this.childListeners.hasListeners();
    }

    public boolean hasListeners() {
        return this.listeners.hasListeners();
    }

    public int indexOf(Object item) {
        return this.items.indexOf(item);
    }

    /**
     * An index outside 0..size() is ignored without any error or event; the item is stored first
     * so listeners see the new state, then attached if record listeners exist.
     */
    public void insert(int index, Object item) {
        if (index >= 0 && index <= size()) {
            this.items.add(index, item);
            notifyItemChanged(index, item, DzProvider.ChangedType.Set);
            if (hasListeners()) {
                attachChild(item, true);
            }
        }
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return this.items.iterator();
    }

    /**
     * Works on the backing list directly, so the reorder sends no events and does not change
     * attachment; returns false for null or for an item not in the list.
     */
    public boolean moveToBack(Object item) {
        if (item == null) {
            return false;
        }
        List list = getItems();
        if (list == null || list.indexOf(item) < 0) {
            return false;
        }
        if (list.remove(item)) {
            return list.add(item);
        }
        return false;
    }

    /**
     * Like moveToBack, it reorders without notifying; remove takes out the first equal element,
     * which is then put at index 0.
     */
    public boolean moveToFront(Object item) {
        if (item == null) {
            return false;
        }
        List list = getItems();
        if (list == null || list.indexOf(item) < 0) {
            return false;
        }
        if (!list.remove(item)) {
            return false;
        }
        list.add(0, item);
        return true;
    }

    protected void notifyItemChanged(int index, Object item, DzProvider.ChangedType changedType) {
        // No event object is built unless someone listens.
        if (hasListeners() || hasChildListeners()) {
            ChangeEvent changeEvent = new ChangeEvent(this, this.ownerId, index, item, changedType);
            this.childListeners.fire(changeEvent);
            this.listeners.dispatchRequest(changeEvent);
        }
    }

    /**
     * When isReverse is true, the recorded change is reversed (a Set is removed, a Clear is
     * reinserted). When false, it is reapplied.
     */
    @Override
    public void notifyListeners(ChangeEvent changeEvent, boolean isReverse) {
        // Each branch first checks that the event's index is in range and that the item there
        // equals the event value; for example, reversing a Set removes only when that exact item
        // is still at that index, and replaying a Set inserts only when it is not.
        if (changeEvent != null) {
            if (isReverse) {
                switch (changeEvent.changeType) {
                    case Set:
                        if (changeEvent.code < 0 || changeEvent.code >= size() || !ObjectUtils.equalsNullSafe(get(changeEvent.code), changeEvent.value)) {
                            return;
                        }
                        removeAt(changeEvent.code);
                        return;
                    case Clear:
                        if (changeEvent.code < 0 || changeEvent.code >= size() || !ObjectUtils.equalsNullSafe(get(changeEvent.code), changeEvent.value)) {
                            // insert drops an index greater than size(), so a Clear event whose
                            // index is out of range is not restored.
                            insert(changeEvent.code, changeEvent.value);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            } else {
                switch (changeEvent.changeType) {
                    case Set:
                        if (changeEvent.code < 0 || changeEvent.code >= size() || !ObjectUtils.equalsNullSafe(get(changeEvent.code), changeEvent.value)) {
                            insert(changeEvent.code, changeEvent.value);
                            return;
                        }
                        return;
                    case Clear:
                        if (changeEvent.code < 0 || changeEvent.code >= size() || !ObjectUtils.equalsNullSafe(get(changeEvent.code), changeEvent.value)) {
                            return;
                        }
                        removeAt(changeEvent.code);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public void onAttach(RecordListener recordListener) {
        if (recordListener != null) {
            // Items are attached only when the first record listener arrives: with zero listeners
            // before and one after, each item gets attachChild(item, true); later listeners attach
            // nothing more.
            boolean hasListeners = hasListeners();
            this.listeners.addListener(recordListener);
            if (recordListener instanceof ChildListener) {
                this.childListeners.add((ChildListener) recordListener);
            }
            if (!hasListeners && hasListeners()) {
                propagateToChildren(true);
            }
        }
    }

    @Override
    public void onChanged(ChangeEvent changeEvent) {
        // Events from items are passed only to the child listeners; record-level listeners get
        // item changes through onRecordChanged.
        this.childListeners.fire(changeEvent);
    }

    @Override
    public void onChanged(ChangeEvent2 changeEvent2, boolean refresh) {
        // Forwards the event only to items equal to the event's listener field, passing refresh
        // unchanged.
        for (Object item : this.items) {
            if (item instanceof ChangeListener2) {
                ChangeListener2 changeListener2 = (ChangeListener2) item;
                if (changeListener2 != null && changeEvent2 != null && changeListener2.equals(changeEvent2.listener)) {
                    changeListener2.onChanged(changeEvent2, refresh);
                }
            }
        }
    }

    @Override
    public void onDetach(RecordListener recordListener) {
        if (recordListener != null) {
            // Mirror of onAttach: items are detached only when removing this listener leaves none.
            boolean hasListeners = hasListeners();
            if (recordListener instanceof ChildListener) {
                this.childListeners.remove((ChildListener) recordListener);
            }
            this.listeners.removeListener(recordListener);
            if (hasListeners && !hasListeners()) {
                propagateToChildren(false);
            }
        }
    }

    @Override
    public void onRecordChanged(ChangeEvent2 changeEvent2) {
        this.listeners.dispatchChange(changeEvent2);
    }

    @Override
    public void removeListener(ChildListener changeListener) {
        this.childListeners.remove(changeListener);
    }

    protected void propagateToChildren(boolean attach) {
        for (Object item : this.items) {
            attachChild(item, attach);
        }
    }

    public int size() {
        return this.items.size();
    }

    public TagList(String tagName, int ownerId) {
        this.tagName = tagName;
        this.ownerId = ownerId;
    }

    /**
     * ChangeListener2 is checked first, so an item that is both a ChangeListener2 and a
     * ChangeNotifier gets only onAttach or onDetach; null and other types are skipped.
     */
    protected void attachChild(Object child, boolean attach) {
        if (child instanceof ChangeListener2) {
            if (attach) {
                ((ChangeListener2) child).onAttach(this);
            } else {
                ((ChangeListener2) child).onDetach(this);
            }
        } else if (child instanceof ChangeNotifier) {
            if (attach) {
                ((ChangeNotifier) child).addListener(this);
            } else {
                ((ChangeNotifier) child).removeListener(this);
            }
        }
    }

    public boolean remove(Object item) {
        // indexOf gives -1 for an absent item, which removeAt turns into false.
        return removeAt(indexOf(item));
    }

    public boolean removeAt(int index) {
        if (index < 0 || index >= size()) {
            return false;
        }
        // The item is detached before it leaves the list and the Clear event is sent after, so
        // listeners see the list without it.
        Object item = get(index);
        if (hasListeners()) {
            attachChild(item, false);
        }
        this.items.remove(index);
        notifyItemChanged(index, item, DzProvider.ChangedType.Clear);
        return true;
    }

    public boolean removeLast() {
        // On an empty list this passes -1 and returns false.
        return removeAt(size() - 1);
    }

    public Object convertTag(DzTagObject dzTagObject, XmlDocs.CreatorContext creatorContext) {
        return XmlDocs.createFromTag(dzTagObject, creatorContext);
    }

    public boolean loadChildren(DzTagObject dzTagObject, XmlDocs.CreatorContext creatorContext) {
        // Each child tag is turned into an object through XmlDocs.createFromTag; when that yields
        // null, the raw tag object is stored instead, so no child is dropped. A null child
        // collection appends nothing, and the result is true in every case.
        AbstractCollection children = dzTagObject.children;
        if (children != null) {
            for (DzTagObject child : (AbstractCollection<DzTagObject>) children) {
                Object item = child;
                Object converted = convertTag(child, creatorContext);
                if (converted != null) {
                    item = converted;
                }
                append(item);
            }
        }
        return true;
    }

    /**
     * Null indent means no indentation, otherwise children get four more spaces. Transient tag
     * objects and items of other types are not written.
     */
    public boolean writeXml(XmlSerializer xmlSerializer, String indent) throws IOException {
        XmlDocs.writeStartTag(xmlSerializer, this.tagName, this.items, indent);
        // Example: indent "  " gives children "      ".
        String childIndent = indent == null ? null : indent.concat("    ");
        for (Object item : this.items) {
            if (item instanceof XmlDocs.XmlNode) {
                // Returns false at the first node whose write fails, before any later items or the
                // end tag are written.
                if (!XmlDocs.writeObject((XmlDocs.XmlNode) item, xmlSerializer, childIndent)) {
                    return false;
                }
            } else if ((item instanceof DzTagObject) && !((DzTagObject) item).isTransient()) {
                ((DzTagObject) item).writeTo(xmlSerializer, childIndent);
            }
        }
        XmlDocs.endTagSafe(xmlSerializer, this.tagName, indent);
        return true;
    }
}
