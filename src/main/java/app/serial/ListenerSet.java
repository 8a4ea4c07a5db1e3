/*
 * Keeps record listeners in a reference-counted list and forwards events to them. The list exists
 * only while it holds listeners: it is created on the first add and dropped when the last one is
 * removed.
 */
package app.serial;

public class ListenerSet {
    protected RefCountedList listeners = null;

    public ListenerSet() {
        super();
    }

    public boolean hasListeners() {
        return listeners != null && listeners.size() > 0;
    }

    public void dispatchRequest(ChangeEvent evt) {
        if (listeners != null) {
            // Only ChildListener entries receive requests, and exceptions from a listener are
            // swallowed so later listeners still run.
            for (RecordListener listener : (Iterable<RecordListener>) listeners) {
                try {
                    if (listener instanceof ChildListener) {
                        ((ChildListener) listener).onChanged(evt);
                    }
                } catch (Exception e) { }
            }
        }
    }

    public void dispatchChange(ChangeEvent2 evt) {
        if (listeners != null) {
            // Listeners added later are called first, since the list puts new entries at the
            // front.
            for (RecordListener listener : (Iterable<RecordListener>) listeners) {
                try {
                    listener.onRecordChanged(evt);
                } catch (Exception e) { }
            }
        }
    }

    public void addListener(RecordListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new RefCountedList();
            }
            listeners.add(listener);
        }
    }

    public void removeListener(RecordListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }

}
