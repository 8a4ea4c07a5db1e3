package com.syrovia.editor.engine;

import android.os.Handler;
import android.os.Looper;

import com.syrovia.editor.DzProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.serial.ChangeEvent;
import app.serial.ChangeEvent2;
import app.serial.ChangeListener2;
import app.serial.ChangeNotifier;
import app.serial.CombinedListener;
import app.serial.ListenerSet;
import app.serial.PropertyDef;
import app.serial.RecordListener;

/**
 * Undo/redo of a label's edits. Attached to the label (label.onAttach(engine)) it records every
 * child-list insert/remove (ChangeEvent) and every persistent property change (ChangeEvent2);
 * changes between beginChange and endChange, or else in one pass of the main loop, form one step;
 * a step that leaves every property as it found it (a save that swaps a text and back) is none.
 * Changes between pause and resume (controls working out their own size as the label draws or
 * saves) are no step either: they stay part of the step last recorded, undone or redone, as the
 * values that step leaves (its new values, or its old ones after an undo), so a later undo or redo
 * of it, which sets a value only while it still holds the value the step left, is not stopped.
 * undo replays a step backwards, redo forwards. Its own listeners get a ChangeEvent2 with target
 * UNDO_REDO_PROPERTY whenever undo or redo availability may have changed.
 */
public class DzChangeEngine implements CombinedListener {
    public static final PropertyDef UNDO_REDO_PROPERTY = new PropertyDef(DzChangeEngine.class, "__UndoRedo", null, 0);

    protected static final int MAX_STEPS = 50;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final ArrayList<List<Object>> undoSteps = new ArrayList<>();
    protected final ArrayList<List<Object>> redoSteps = new ArrayList<>();
    protected final ListenerSet listeners = new ListenerSet();
    protected List<Object> current;
    protected IdentityHashMap<Object, Boolean> recorded;
    protected int depth;
    protected boolean replaying;
    protected int paused;
    /** The step last recorded, undone or redone, and whether it was done (not undone). */
    protected List<Object> lastStep;
    protected boolean lastStepDone;

    public void addEventListener(RecordListener listener) {
        listeners.addListener(listener);
    }

    public void removeEventListener(RecordListener listener) {
        listeners.removeListener(listener);
    }

    public void beginChange() {
        if (depth++ == 0) {
            current = new ArrayList<>();
            recorded = new IdentityHashMap<>();
            lastStep = current;
            lastStepDone = true;
        }
    }

    public void endChange() {
        if (depth <= 0) {
            return;
        }
        if (--depth == 0) {
            List<Object> step = current;
            current = null;
            recorded = null;
            if (!step.isEmpty() && !cancelsOut(step)) {
                pushStep(step);
            } else if (lastStep == step) {
                lastStep = null;
            }
        }
    }

    public void pause() {
        paused++;
    }

    public void resume() {
        paused--;
    }

    public boolean canUndo() {
        return !undoSteps.isEmpty();
    }

    public boolean canRedo() {
        return !redoSteps.isEmpty();
    }

    public boolean undo() {
        if (undoSteps.isEmpty() || depth > 0) {
            return false;
        }
        List<Object> step = undoSteps.remove(undoSteps.size() - 1);
        replaying = true;
        try {
            for (int i = step.size() - 1; i >= 0; i--) {
                apply(step.get(i), true);
            }
        } finally {
            replaying = false;
        }
        redoSteps.add(step);
        lastStep = step;
        lastStepDone = false;
        fireAvailability();
        return true;
    }

    public boolean redo() {
        if (redoSteps.isEmpty() || depth > 0) {
            return false;
        }
        List<Object> step = redoSteps.remove(redoSteps.size() - 1);
        replaying = true;
        try {
            for (Object e : step) {
                apply(e, false);
            }
        } finally {
            replaying = false;
        }
        undoSteps.add(step);
        lastStep = step;
        lastStepDone = true;
        fireAvailability();
        return true;
    }

    /**
     * Drops the history and any open step.
     */
    public void clear() {
        depth = 0;
        current = null;
        lastStep = null;
        undoSteps.clear();
        redoSteps.clear();
        fireAvailability();
    }

    protected void apply(Object e, boolean reverse) {
        if (e instanceof ChangeEvent) {
            ChangeEvent ce = (ChangeEvent) e;
            if (ce.source != null) {
                ce.source.notifyListeners(ce, reverse);
            }
        } else if (e instanceof ChangeEvent2) {
            ChangeEvent2 ce = (ChangeEvent2) e;
            if (ce.listener != null) {
                ce.listener.onChanged(ce, reverse);
            }
        }
    }

    protected void record(Object e) {
        if (!replaying && paused > 0 && e instanceof ChangeEvent2 && lastStep != null) {
            keepInLastStep((ChangeEvent2) e);
        }
        if (replaying || paused > 0) {
            return;
        }
        if (current == null) {
            // Changes made outside beginChange/endChange in one pass of the main loop (one tap's
            // handler) form one step, closed when the loop comes back.
            beginChange();
            mainHandler.post(this::endChange);
        }
        if (recorded.put(e, Boolean.TRUE) == null) {
            current.add(e);
        }
    }

    /**
     * Makes e's new value the value the last step leaves e's property at, where that step sets it:
     * the new value of its last change of it, or after an undo the old value of its first.
     */
    protected void keepInLastStep(ChangeEvent2 e) {
        int found = -1;
        for (int i = 0; i < lastStep.size() && (found < 0 || lastStepDone); i++) {
            Object o = lastStep.get(i);
            if (o instanceof ChangeEvent2 && ((ChangeEvent2) o).listener == e.listener && ((ChangeEvent2) o).target == e.target) {
                found = i;
            }
        }
        if (found >= 0) {
            ChangeEvent2 s = (ChangeEvent2) lastStep.get(found);
            lastStep.set(found, lastStepDone ? new ChangeEvent2(s.listener, s.target, s.oldValue, e.newValue, e.changeType)
                    : new ChangeEvent2(s.listener, s.target, e.newValue, s.newValue, s.changeType));
        }
    }

    /**
     * True when step only sets properties and each ends at the value it had before the step.
     */
    protected static boolean cancelsOut(List<Object> step) {
        Map<List<Object>, Object> before = new HashMap<>();
        Map<List<Object>, Object> after = new HashMap<>();
        for (Object e : step) {
            if (!(e instanceof ChangeEvent2)) {
                return false;
            }
            ChangeEvent2 ce = (ChangeEvent2) e;
            List<Object> key = Arrays.asList(ce.listener, ce.target);
            if (!before.containsKey(key)) {
                before.put(key, ce.oldValue);
            }
            after.put(key, ce.newValue);
        }
        for (Map.Entry<List<Object>, Object> e : before.entrySet()) {
            if (!Objects.equals(e.getValue(), after.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    protected void pushStep(List<Object> step) {
        undoSteps.add(step);
        while (undoSteps.size() > MAX_STEPS) {
            undoSteps.remove(0);
        }
        redoSteps.clear();
        fireAvailability();
    }

    protected void fireAvailability() {
        listeners.dispatchChange(new ChangeEvent2(null, UNDO_REDO_PROPERTY, null, null, DzProvider.ChangedType.Set));
    }

    @Override
    public void onChanged(ChangeEvent changeEvent) {
        if (changeEvent != null && changeEvent.source instanceof ChangeNotifier) {
            record(changeEvent);
        }
    }

    @Override
    public void onRecordChanged(ChangeEvent2 event) {
        // Only persistent properties are edits; state keys (page info, caches) are not.
        if (event != null && event.listener instanceof ChangeListener2 && event.target != null && event.target.isPersistent()) {
            record(event);
        }
    }
}
