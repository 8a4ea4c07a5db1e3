/*
 * Hosts one LabelControl at a time. switchLabel moves the host listeners, a redraw listener and,
 * unless the view is read-only, a new DzChangeEngine for undo from the old label to the new one.
 * onDraw fits the label into the view and draws it with recording paused. Gestures turn touches
 * into millimetre points for selecting, dragging, text editing and pinch zoom, and they wrap each
 * drag or edit in beginChange/endChange so it becomes one undo step. A main-looper Handler
 * refreshes date/time controls once a second. The dirty flag is set by recorded edits and cleared
 * by switchLabel and by successful saves.
 */
package com.syrovia.editor.label.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.engine.DzChangeEngine;
import com.syrovia.editor.gesture.DzGestureDetector;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.manager.SelectionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import app.serial.ChangeEvent;
import app.serial.ChangeEvent2;
import app.serial.CombinedListener;
import app.serial.RecordListener;
import app.serial.TagList;
import editing.ControlEditor;
import listener.RibbonListener;

/**
 * The label canvas: shows one label fitted into the view, selects, drags and edits its controls
 * by touch, and keeps the label's undo/redo history (one DzChangeEngine per label).
 */
public class LabelView extends View {

    public interface EditorListener {
        void onLabelSwitched(LabelView labelView, LabelControl oldControl, LabelControl newControl);

        void onHitTested(LabelView labelView, BaseControl.HitTestResult result);
    }

    public enum AlignmentMode {
        Top, Center
    }

    public enum OperationMode {
        Normal, CellAlignment
    }

    /**
     * The fitted label fills 90% of the view along its tighter axis. With Top alignment this is
     * also the upper limit of the top gap.
     */
    protected static final float MARGIN = 0.9f;

    protected final LabelParams params;
    protected LabelControl labelControl;
    protected DzChangeEngine changeEngine;
    /**
     * Kept here so that switchLabel can attach each host listener to every later label and to its
     * new engine.
     */
    protected final List<RecordListener> eventListeners = new ArrayList<>();
    protected EditorListener editorListener;
    protected AlignmentMode alignmentMode = AlignmentMode.Center;
    /**
     * Set by the engine's record when recording isn't paused. Cleared by switchLabel, saveCurrent,
     * saveAs and setDirty(false).
     */
    protected boolean dirty;
    /**
     * Only load(path) sets this, and no shown code clears it. With it set, the view has no undo
     * engine, no overlay and no touch editing.
     */
    protected boolean readOnly;
    protected float offsetX;
    /**
     * Worked out in onDraw; toMm subtracts them to map touches onto the label.
     */
    protected float offsetY;
    /**
     * Pinch factor on top of the fitted zoom, kept between 0.5 and 4 by onZoom.
     */
    protected float userZoom = 1f;
    /**
     * The zoom last pushed to params. onDraw resets the params zoom only when this value changes.
     */
    protected float fitZoom;
    protected final Gestures gestures;

    /**
     * Redraws on every recorded change of the label; a change of its controls (a date/time
     * inserted) restarts the date/time refresh.
     */
    protected final CombinedListener redrawListener = new CombinedListener() {
        @Override
        public void onChanged(ChangeEvent changeEvent) {
            invalidate();
            // The tick reposts itself, so it is removed before being posted again. Posting without
            // removing would run two refresh chains at once.
            timer.removeCallbacks(tick);
            timer.post(tick);
        }

        @Override
        public void onRecordChanged(ChangeEvent2 event) {
            invalidate();
        }
    };

    /**
     * Date/time controls show the current time: refreshed every second while the label has any and
     * the view is in its window.
     */
    protected final Handler timer = new Handler(Looper.getMainLooper());
    protected final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // When the label has nothing to refresh, the tick stops rescheduling itself.
            // onChanged, onAttachedToWindow and switchLabel start it again.
            if (labelControl != null && labelControl.hasMatchingChild(true)) {
                // The refresh of the time is no edit: the hosts' listeners (their auto-save) don't hear it.
                for (RecordListener l : eventListeners) {
                    labelControl.onDetach(l);
                }
                boolean changed = labelControl.updateAllDateTime(new Date(), true, true);
                for (RecordListener l : eventListeners) {
                    labelControl.onAttach(l);
                }
                if (changed) {
                    invalidate();
                }
                // Runs again one second later, on the main looper.
                timer.postDelayed(this, 1000);
            }
        }
    };

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        params = new LabelParams(true);
        // The screen density makes the params' mm-to-pixel conversions match this display.
        params.setDensity(context.getResources().getDisplayMetrics().density);
        // The host zooms through the params (zoomIn/zoomOut).
        params.addListener(redrawListener);
        gestures = new Gestures(context);
        // A new view always shows a new label. readOnly is still false at this point, so that
        // label gets an undo engine.
        loadLabel(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps reattaching the view from starting a second refresh chain.
        timer.removeCallbacks(tick);
        timer.post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the refresh while the view is off screen.
        timer.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------ hosts

    public void setEventListener(EditorListener listener) {
        editorListener = listener;
    }

    public void setEditorManager(RibbonListener host) {
        params.setRibbonListener(host);
    }

    public void setGlobalManager(ControlEditor manager) {
        params.setPrintListener(manager);
    }

    public void setAlignmentMode(AlignmentMode mode) {
        alignmentMode = mode;
        invalidate();
    }

    /**
     * l hears every change of the current label (and of later labels) and the undo/redo events.
     */
    public void addEventListener(RecordListener l) {
        // A null listener, or one already added, is ignored, so no listener hears an event twice.
        if (l == null || eventListeners.contains(l)) {
            return;
        }
        eventListeners.add(l);
        // Attached to the current label and engine straight away. switchLabel attaches it to later
        // ones.
        if (labelControl != null) {
            labelControl.onAttach(l);
        }
        if (changeEngine != null) {
            changeEngine.addEventListener(l);
        }
    }

    // ------------------------------------------------------------------ label

    public LabelControl getLabelControl() {
        return labelControl;
    }

    public SelectionManager getSelectionManager() {
        return params.getSelectionManager();
    }

    public TagList getSelectedItems() {
        return getSelectionManager().getControls();
    }

    public String getFileName() {
        return labelControl == null ? null : labelControl.getFileName();
    }

    public String getLabelName() {
        return labelControl == null ? null : labelControl.getLocalizedName();
    }

    /**
     * Shows label, or a new label when it is null.
     */
    public boolean loadLabel(LabelControl label) {
        if (label == null) {
            // Builds a fresh label on this view's params.
            label = LabelControl.create(null, params);
        }
        return switchLabel(label);
    }

    public boolean openLabel(LabelControl label) {
        // A null label, such as one that failed to load, returns false and leaves the current
        // label shown.
        return label != null && switchLabel(label);
    }

    public boolean openLabel(String path) {
        return openLabel(LabelControl.loadFromFile(path, params));
    }

    public boolean replaceLabel(LabelControl label) {
        return openLabel(label);
    }

    /**
     * Opens a label read-only (list previews): no undo history, no touch editing.
     */
    public boolean load(String path) {
        // Set before opening, so switchLabel builds no engine. It stays set even when the open
        // fails.
        readOnly = true;
        return openLabel(path);
    }

    protected boolean switchLabel(LabelControl label) {
        LabelControl old = labelControl;
        // The old label loses every listener this view gave it, so its later changes no longer
        // redraw, dirty or reach the hosts.
        if (old != null) {
            timer.removeCallbacks(tick);
            for (RecordListener l : eventListeners) {
                old.onDetach(l);
            }
            old.onDetach(redrawListener);
            if (changeEngine != null) {
                old.onDetach(changeEngine);
            }
        }
        // The selected controls belong to the old label, so the selection is cleared before the
        // switch.
        getSelectionManager().clearSelection();
        labelControl = label;
        changeEngine = null;
        if (!readOnly) {
            // Every recorded edit (and every undo/redo replay) dirties the label when it happens, so
            // a save inside beginChange/endChange leaves the label saved when the step closes; what
            // changes while recording is paused (a save, a draw, a print's pages) does not.
            changeEngine = new DzChangeEngine() {
                @Override
                protected void record(Object e) {
                    super.record(e);
                    // The |= keeps an earlier dirty state, and edits made while recording is
                    // paused leave the flag as it is.
                    dirty |= paused == 0;
                }
            };
            for (RecordListener l : eventListeners) {
                changeEngine.addEventListener(l);
            }
            label.onAttach(changeEngine);
            // Setting up the label in the pass that opens it (a new label's name, its first save)
            // is no undo step: the history starts when that pass is over.
            timer.post(changeEngine::clear);
        }
        // The redraw listener is attached in every mode, so read-only previews still repaint on
        // changes.
        label.onAttach(redrawListener);
        for (RecordListener l : eventListeners) {
            label.onAttach(l);
        }
        // Cleared only after all listeners are attached, so a newly shown label starts out
        // unsaved-change free.
        dirty = false;
        // Starts the date/time refresh for the new label. The old label's tick was removed above.
        timer.post(tick);
        if (editorListener != null) {
            editorListener.onLabelSwitched(this, old, label);
        }
        invalidate();
        return true;
    }

    public boolean renameLabel(String name) {
        if (labelControl == null) {
            return false;
        }
        // Both names get the same text, and the label is then saved, so the result is the save's.
        labelControl.setLabelName(name);
        labelControl.setInternationalName(name);
        return saveCurrent();
    }

    public boolean saveCurrent() {
        // The save runs with recording paused, so what it sets is no undo step and doesn't dirty
        // the label. dirty is cleared only when the save succeeds.
        if (labelControl == null || !unrecorded(() -> labelControl.save())) {
            return false;
        }
        dirty = false;
        return true;
    }

    /**
     * Saves the label under file; images imported since the last save ("_dtmp") follow the label.
     */
    public boolean saveAs(String file) {
        if (labelControl == null || !unrecorded(() -> labelControl.saveToFile(file, false))) {
            return false;
        }
        String dir = FileUtils.getParentDir(file);
        for (Object o : FileUtils.listFiles(dir, FileUtils.getBaseName(file) + ".*_dtmp")) {
            String name = o.toString();
            // An entry may come back as a full path or as a bare name, and a bare name gets the
            // folder in front of it.
            String path = name.startsWith(dir) ? name : dir + name;
            // The five-character suffix is cut off: "/d/a.1.png_dtmp" becomes "/d/a.1.png",
            // matching the plain name ImageControl writes.
            FileUtils.moveFile(path, path.substring(0, path.length() - "_dtmp".length()));
        }
        dirty = false;
        return true;
    }

    /**
     * Runs work (a save, a print rendering its pages) with recording paused: what it sets, and the
     * sizes controls work out for themselves as they are written or rendered, are no undo step.
     */
    public <T> T unrecorded(Supplier<T> work) {
        pauseRecording(true);
        try {
            return work.get();
        } finally {
            pauseRecording(false);
        }
    }

    public boolean getDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void markDirty(boolean dirty) {
        setDirty(dirty);
    }

    // ------------------------------------------------------------------ undo

    public void beginChange() {
        if (changeEngine != null) {
            changeEngine.beginChange();
        }
    }

    public void endChange() {
        if (changeEngine != null) {
            changeEngine.endChange();
        }
        invalidate();
    }

    public void beginUpdate() {
        beginChange();
    }

    public void endUpdate() {
        endChange();
    }

    protected void pauseRecording(boolean pause) {
        // Without an engine, as in read-only mode, pausing and resuming do nothing.
        if (changeEngine != null && pause) {
            changeEngine.pause();
        } else if (changeEngine != null) {
            changeEngine.resume();
        }
    }

    public boolean canUndo() {
        return changeEngine != null && changeEngine.canUndo();
    }

    public boolean canRedo() {
        return changeEngine != null && changeEngine.canRedo();
    }

    public boolean undo() {
        // Redraws even when nothing was undone, so the view always matches the label.
        boolean ret = changeEngine != null && changeEngine.undo();
        invalidate();
        return ret;
    }

    public boolean redo() {
        boolean ret = changeEngine != null && changeEngine.redo();
        invalidate();
        return ret;
    }

    // ------------------------------------------------------------------ drawing

    public void refreshView(boolean relayout) {
        if (relayout && labelControl != null) {
            // Drops the label's internal state before the new layout.
            labelControl.markInternalState();
            requestLayout();
        }
        invalidate();
    }

    /**
     * Zoom that fits the label into the view, times the user's pinch zoom.
     */
    protected float computeZoom() {
        float w = params.mmToPixels(labelControl.getLabelWidth());
        float h = params.mmToPixels(labelControl.getLabelHeight());
        // A zero-size label, or a view not yet laid out, falls back to zoom 1.
        if (w <= 0 || h <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        // A 1000 x 800 px view and a 500 x 200 px label give min(2, 4) * 0.9 * 1 = 1.8.
        return Math.min(getWidth() / w, getHeight() / h) * MARGIN * userZoom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labelControl == null) {
            return;
        }
        // The fitted zoom is applied when it changes (view or label size, pinch); zoomIn/zoomOut
        // on the params stay until then.
        float fit = computeZoom();
        // Setting the zoom only when the fit changes keeps a zoomIn/zoomOut on the params from
        // being undone on every frame.
        if (fit != fitZoom) {
            fitZoom = fit;
            params.setZoomRate(fit);
        }
        float w = params.mmToViewLength(labelControl.getLabelWidth());
        float h = params.mmToViewLength(labelControl.getLabelHeight());
        // The label is centred horizontally. With Top, a 1000 px high view and a 400 px high label
        // give offsetY = min(300, 50) = 50.
        offsetX = (getWidth() - w) / 2;
        // Top keeps the label near the top edge (within the fit margin); Center centres it.
        offsetY = alignmentMode == AlignmentMode.Top ? Math.min((getHeight() - h) / 2, getHeight() * (1 - MARGIN) / 2) : (getHeight() - h) / 2;
        int save = canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(params.getZoomRate(), params.getZoomRate());
        // Recording is paused for the draw, so sizes the controls work out while rendering are no
        // undo steps. finally resumes it even if a control throws.
        pauseRecording(true);
        try {
            labelControl.draw(canvas, BaseControl.DrawResult.Editor);
            // Selection handles and other overlays are drawn only for editable views.
            if (!readOnly) {
                labelControl.drawOverlay(canvas, BaseControl.DrawResult.Editor);
            }
        } finally {
            pauseRecording(false);
        }
        // Undoes the translate and scale, so the canvas goes back to the state it had before the
        // label was drawn.
        canvas.restoreToCount(save);
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (readOnly || labelControl == null) {
            // Read-only views, and views with no label, fall back to plain View touch handling.
            return super.onTouchEvent(event);
        }
        return gestures.onTouchEvent(event);
    }

    protected PointF toMm(MotionEvent e) {
        // Reverses onDraw: the offset is removed first, then params turn view pixels into label
        // millimetres.
        return params.viewToMmPoint(new PointF(e.getX() - offsetX, e.getY() - offsetY));
    }

    /**
     * Tap selects (Multiple mode toggles), drag moves or resizes the selected controls, double tap
     * edits a control's text, pinch zooms.
     */
    protected class Gestures extends DzGestureDetector {
        /**
         * Null whenever no drag is running. onScroll2 and finishDrag then do nothing.
         */
        protected BaseControl.HitTestPosition dragPosition;
        protected final List<BaseControl> dragControls = new ArrayList<>();
        /**
         * Set in onDown2; onScrollBegin tests the selection against this point, not against the
         * first moved point.
         */
        protected PointF downPoint;

        Gestures(Context context) {
            super(context, false);
        }

        @Override
        public void onDown2(MotionEvent e) {
            downPoint = toMm(e);
        }

        @Override
        public void onSingleTap(MotionEvent e, boolean isShowPressFired) {
            BaseControl.HitTestResult result = labelControl.hitTest(toMm(e));
            SelectionManager sm = getSelectionManager();
            // A tap on empty space, or on the label's background, clears the selection.
            if (result == null || result.control == null || result.control == labelControl) {
                sm.clearSelection();
            } else if (sm.getSelectionMode() == SelectionManager.SelectionMode.Multiple && sm.getControls().indexOf(result.control) >= 0) {
                sm.getControls().remove(result.control);
            } else {
                sm.selectControl(result.control);
            }
            if (editorListener != null) {
                editorListener.onHitTested(LabelView.this, result);
            }
            invalidate();
        }

        /**
         * e is the first moved point; the drag takes what lies where the finger went down.
         */
        @Override
        public void onScrollBegin(MotionEvent e) {
            dragControls.clear();
            dragPosition = null;
            for (Object o : getSelectedItems().getItems()) {
                if (!(o instanceof BaseControl)) {
                    continue;
                }
                BaseControl.HitTestResult r = ((BaseControl) o).hitTest(downPoint);
                if (r != null && r.control != null && r.position != BaseControl.HitTestPosition.Outside) {
                    // The first hit sets the position, and a later hit that isn't Inside replaces
                    // it. If one selected control is hit Inside and another on a handle, the drag
                    // resizes.
                    if (dragPosition == null || r.position != BaseControl.HitTestPosition.Inside) {
                        dragPosition = r.position;
                    }
                }
            }
            // When no selected control lies under the finger, nothing is dragged and no change
            // step is opened.
            if (dragPosition == null) {
                return;
            }
            // Every selected control follows the drag, not only the one that was hit.
            for (Object o : getSelectedItems().getItems()) {
                if (o instanceof BaseControl) {
                    dragControls.add((BaseControl) o);
                }
            }
            // Opens the undo step that finishDrag closes, so a whole drag undoes as one step.
            beginChange();
        }

        @Override
        public void onScroll2(MotionEvent e2, float distanceX, float distanceY) {
            if (dragPosition == null) {
                return;
            }
            // The distances are negated and converted from view pixels to millimetres at the
            // current zoom.
            float dx = params.viewToMmLength(-distanceX);
            float dy = params.viewToMmLength(-distanceY);
            // One map per scroll event, shared by every dragged control's applyDrag.
            Map handled = new HashMap();
            for (BaseControl c : dragControls) {
                c.applyDrag(dragPosition, dx, dy, handled);
            }
            invalidate();
        }

        @Override
        public void onScrollEnd(MotionEvent e, float distanceX, float distanceY) {
            // Both end paths call finishDrag. Its dragPosition check means endChange runs once per
            // drag.
            finishDrag();
        }

        @Override
        public void onFinished(MotionEvent e) {
            finishDrag();
        }

        protected void finishDrag() {
            if (dragPosition != null) {
                // With the grid on, moved controls settle on grid points.
                if (dragPosition == BaseControl.HitTestPosition.Inside && LabelParams.defaultParams.isSupportGrid()) {
                    // Positions are rounded to the nearest grid point: grid 2 and x 5.3 give
                    // round(2.65) = 3, so x becomes 6.
                    float grid = LabelParams.defaultParams.getGridSizeOrDefault();
                    for (BaseControl c : dragControls) {
                        c.setX(Math.round(c.getX() / grid) * grid);
                        c.setY(Math.round(c.getY() / grid) * grid);
                    }
                }
                dragPosition = null;
                dragControls.clear();
                // Closes the drag's undo step and redraws.
                endChange();
            }
        }

        @Override
        public void onDoubleTap2(MotionEvent e) {
            BaseControl.HitTestResult result = labelControl.hitTest(toMm(e));
            RibbonListener host = params.getRibbonListener();
            // Editing needs a content control under the finger and a host to show the editor.
            if (result == null || !(result.control instanceof ContentControl) || host == null) {
                return;
            }
            final ContentControl control = (ContentControl) result.control;
            if (!control.isContentEditable()) {
                return;
            }
            if (control instanceof TextControl) {
                ((TextControl) control).setEditing(true);
            }
            host.editText(control, control.getContent(), (editText, text) -> {
                // The new text is set inside its own change step, so it undoes as one edit.
                beginChange();
                control.setContent(text);
                endChange();
                if (control instanceof TextControl) {
                    ((TextControl) control).setEditing(false);
                }
            });
        }

        @Override
        public void onZoom(MotionEvent e, float initialSpan, float zoomRate) {
            // zoomRate is taken as an absolute factor and clamped: 5 becomes 4 and 0.2 becomes
            // 0.5. onDraw picks the new fit up through computeZoom.
            userZoom = Math.max(0.5f, Math.min(4f, zoomRate));
            invalidate();
        }
    }
}
