/*
 * Keeps the ordered list of selected label controls and the selection mode that governs how
 * selectControl, setSelection and setSelectionMode change it. Index 0 is the primary control,
 * marked First; the rest are marked Others when their parent accepts children and First otherwise.
 * clearSelection, deselectControl and replaceControl reset removed controls' selected type to
 * null. In Multiple mode, selecting a control drops any selected control with a different parent.
 * Listener calls are forwarded to the control list, and the bounds, center and resize helpers work
 * over whatever it holds.
 */
package com.syrovia.editor.label.manager;

import android.graphics.PointF;
import android.graphics.RectF;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.FontControl;

import app.serial.ChangeEvent;
import app.serial.ChildListener;
import app.serial.ChangeListener2;
import app.serial.ChangeNotifier;
import app.serial.PropertyDef;
import app.serial.PropertyObject;
import app.serial.RecordListener;
import app.serial.TagList;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectionManager extends PropertyObject implements ChangeNotifier, ChangeListener2, Iterable {
    protected final TagList controls = new TagList(0x21);
    protected SelectionMode selectionMode;

    public enum SelectedType {
        None,
        First,
        Others
    }

    public static final PropertyDef selectionModeProperty = new PropertyDef(SelectionManager.class, "SelectionMode", SelectionMode.values(), SelectionMode.None, 0);

    public enum SelectionMode {
        None,
        Single,
        Multiple,
    }

    public SelectionManager(SelectionMode selectionMode) {

        // Starting from the declared default None means the field holds a valid mode even if the
        // requested one is null, which setSelectionMode rejects.
        this.selectionMode = (SelectionMode) selectionModeProperty.asEnum(SelectionMode.class, SelectionMode.None);
        setSelectionMode(selectionMode);
    }

    //获得中心点
    public PointF getCenter() {
        RectF bounds = getBounds();
        return new PointF(bounds.centerX(), bounds.centerY());
    }

    /**
     * 获得选定的编辑对象个数。
     *
     * @return 选定的编辑对象个数。
     */
    public int getCount() {
        return controls.size();
    }

    /**
     * 获得选定的控件的显示列表。
     *
     * @return 选定的控件的显示列表，TagList。
     */
    public TagList getControls() {
        return controls;
    }

    /**
     * Starts from an empty RectF, and Android's union adopts the first non-empty bounds outright,
     * so an empty selection gives all-zero bounds and getCenter returns (0, 0); non-BaseControl
     * entries are skipped.
     */
    public RectF getBounds() {
        RectF rectF = new RectF();

        for (Object control : controls) {
            if (control instanceof BaseControl) {
                rectF.union(((BaseControl) control).getBounds());
            }
        }

        return rectF;
    }

    /**
     * 获得当前选择模式。
     *
     * @return 当前选择模式，SelectionMode。
     */
    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    /**
     * 判断当前选择是否为空
     *
     * @return boolean
     */
    public boolean isEmpty2() {
        return controls.isEmpty();
    }

    /**
     * 将选定对象从原始父对象中剥离。
     */
    public void detachControls() {
        // Loops over a copy of the items so the loop does not depend on the list staying unchanged
        // during removeChild; controls leave their parents but stay in the selection.
        ArrayList<BaseControl> backups = new ArrayList<>();
        backups.addAll(controls.getItems());
        for (BaseControl control : backups) {
            ContainerControl parent = control.getParent();
            if (parent != null) {
                parent.removeChild(control);
            }
        }
    }

    /**
     * 替换控件对应的选定对象。
     * <p>
     * 这个函数用在控件发生变更的情况下，这种情况下，相应的选定对象也需要被更新。
     *
     * @param oldControl 要替换的旧控件。
     * @param newControl 替换后的新控件。
     * @return 是否替换成功。
     */
    public boolean replaceControl(BaseControl oldControl, BaseControl newControl) {
        // Keeps the replaced control's position and passes on its selected type. Returns true with
        // no change when both are the same object, and false when either is null, the old one is
        // not selected, or the new one already is, so no control appears twice.
        if (oldControl == null || newControl == null) {
            return false;
        }
        if (oldControl == newControl) {
            return true;
        }
        int index = controls.indexOf(oldControl);
        if (index < 0) {
            return false;
        }
        if (controls.indexOf(newControl) >= 0) {
            return false;
        }
        controls.removeAt(index);
        controls.insert(index, newControl);
        newControl.setSelectedType(oldControl.getSelectedType());
        oldControl.setSelectedType(null);
        return true;
    }

    /**
     * 选定控件。
     *
     * @param control 要选定的控件。
     * @return 是否成功。
     */
    public boolean selectControl(BaseControl control) {
        if (control == null) {
            return false;
        }

        switch (selectionMode) {
            case None:
                return false;
            case Multiple: {
                // Mismatches are collected first and deselected afterwards, because
                // deselectControl removes from the very list being iterated.
                ArrayList<BaseControl> unmatches = new ArrayList<>();
                for (BaseControl control1 : (Iterable<BaseControl>) controls) {
                    if (control1.getParent() != control.getParent()) {
                        unmatches.add(control1);
                    }
                }

                for (BaseControl unmatch : unmatches) {
                    deselectControl(unmatch);
                }

                // Example: with [A, B] selected under one parent, selecting B marks A Others if
                // A's parent accepts children, moves B to the front giving [B, A], and marks B
                // First; selecting B again changes nothing.
                if (!controls.isEmpty() && (control == controls.get(0))) {
                    // 已经是第一个选定的控件
                } else {
                    if (!controls.isEmpty()) {
                        BaseControl control1 = (BaseControl) controls.get(0);
                        if (isMultiSelectable(control1)) {
                            control1.setSelectedType(SelectedType.Others);
                        }
                    }

                    controls.remove(control);
                    controls.addFirst(control);
                    control.setSelectedType(SelectedType.First);
                }
                break;
            }
            default: {
                // Reached only in Single mode: a different control replaces the whole selection,
                // while reselecting the current one leaves it as is.
                if (controls.isEmpty() || (control != controls.get(0))) {
                    clearSelection();
                    controls.addFirst(control);
                    control.setSelectedType(SelectedType.First);
                }
            }
        }

        return true;
    }

    /**
     * 重新设置选定的控件对象列表。
     *
     * @param newSelection 新的选定的控件对象列表，Iterable。
     */
    public void setSelection(Iterable newSelection) {
        // Checked before clearSelection, so a null list or None mode keeps the old selection
        // unchanged.
        if (newSelection == null || selectionMode == SelectionMode.None) {
            return;
        }

        clearSelection();

        boolean frontControl = true;
        for (Object object : newSelection) {
            // Each element must be a BaseControl or the cast fails; unlike selectControl, no
            // parent check is made here.
            BaseControl control = (BaseControl) object;

            controls.append(control);
            if (frontControl) {
                control.setSelectedType(SelectedType.First);

                if (selectionMode == SelectionMode.Single) {
                    break;
                }

                frontControl = false;
            } else {
                if (isMultiSelectable(control)) {
                    control.setSelectedType(SelectedType.Others);
                } else {
                    // A control whose parent does not accept children is marked First even when it
                    // is not at index 0.
                    control.setSelectedType(SelectedType.First);
                }
            }
        }
    }

    /**
     * 设置选定模式。
     *
     * @param selectionMode 新的选定模式，SelectionMode。
     * @return 是否成功。
     */
    public boolean setSelectionMode(SelectionMode selectionMode) {
        if (selectionMode == null) {
            return false;
        }

        this.selectionMode = selectionMode;
        if (!setValue(selectionModeProperty, selectionMode)) {
            return false;
        }

        // Multiple keeps the current selection; None and Single drop it, so switching to Single
        // never leaves several controls selected.
        switch (selectionMode) {
            case None:
            case Single:
                clearSelection();
                break;
        }

        return true;
    }

    /**
     * 清除选定的控件。
     */
    public void clearSelection() {
        if (!controls.isEmpty()) {
            for (BaseControl control : (Iterable<BaseControl>) controls) {
                control.setSelectedType(null);
            }
            controls.clear();
        }
    }

    /**
     * 取消选定控件。
     *
     * @param control 要取消选定的控件。
     * @return 是否成功。
     */
    public boolean deselectControl(BaseControl control) {
        if (control == null) {
            return false;
        }

        if (!controls.remove(control)) {
            return false;
        }

        // Read after removal from the control itself; when the primary is removed, the control now
        // at index 0 is promoted to First. The method returns the result of resetting the removed
        // control's type.
        SelectedType selectedType = control.getSelectedType();
        if ((selectedType == SelectedType.First) && (controls.size() > 0)) {
            BaseControl control1 = (BaseControl) controls.get(0);
            control1.setSelectedType(SelectedType.First);
        }

        return control.setSelectedType(null);
    }

    //加宽或者加号
    public void moveForward() {
        // Font controls step their font height up; other controls grow both sides to the next grid
        // multiple above the current size. Example: grid 1.5 and width 4.0 give floor(5.5 / 1.5) =
        // 3, so 4.5, and a width already at 4.5 goes to 6.0.
        for (Object target : getControls().getItems()) {
            if (target instanceof FontControl) {
                ((FontControl) target).roundFontHeightUp();
            } else {
                float gridSize = LabelParams.defaultParams.getGridSizeOrDefault();
                float displayWidth = (int) Math.floor((((BaseControl) target).getDisplayWidth() + gridSize) / (double) gridSize) * gridSize;
                float displayHeight = (int) Math.floor((((BaseControl) target).getDisplayHeight() + gridSize) / (double) gridSize) * gridSize;
                ((BaseControl) target).setOrthogonalSize(displayWidth);
                ((BaseControl) target).setSizeAlongAxis(displayHeight);
            }
        }
    }

    //缩窄或者缩小
    public void moveBackward() {
        // Mirrors moveForward downward: with grid 1.5, a width of 4.0 gives floor(2.5 / 1.5) = 1,
        // so 1.5, and 4.5 gives 3.0.
        for (Object target : getControls().getItems()) {
            if (target instanceof FontControl) {
                ((FontControl) target).roundFontHeightDown();
            } else {
                float gridSize = LabelParams.defaultParams.getGridSizeOrDefault();
                float displayWidth = (int) Math.floor((((BaseControl) target).getDisplayWidth() - gridSize) / (double) gridSize) * gridSize;
                float displayHeight = (int) Math.floor((((BaseControl) target).getDisplayHeight() - gridSize) / (double) gridSize) * gridSize;
                ((BaseControl) target).setSizeAlongAxis(displayHeight);
                ((BaseControl) target).setOrthogonalSize(displayWidth);
            }
        }
    }

    /**
     * 添加一个属性状态变更的监听器对象。
     *
     * @param listener 要添加的监听器对象，ChangeListener。
     */
    @Override
    public void addListener(ChildListener listener) {
        // RecordListener instances go through onAttach on the control list and all others through
        // its plain listener list; removeListener picks the same route by type, so a listener is
        // removed the way it was added.
        if (listener instanceof RecordListener) {
            controls.onAttach((RecordListener) listener);
        } else {
            controls.addListener(listener);
        }
    }

    @Override
    public Iterator iterator() {
        return controls.iterator();
    }

    /**
     * 删除一个属性状态变更的监听器对象。
     *
     * @param listener 要删除的监听器对象，ChangeListener。
     */
    @Override
    public void removeListener(ChildListener listener) {
        if (listener instanceof RecordListener) {
            controls.onDetach((RecordListener) listener);

        } else {
            controls.removeListener(listener);
        }
    }

    @Override
    public void notifyListeners(ChangeEvent event, boolean isPersistence) {
        controls.notifyListeners(event, isPersistence);
    }

    /**
     * 判断是否可以多选。
     *
     * @param control 要判断的控件。
     * @return 是否可以多选。
     */
    public boolean isMultiSelectable(BaseControl control) {
        if (control == null || control.getParent() == null) {
            return true;
        }

        return control.getParent().acceptsChildren();
    }

    /**
     * 获取第一个选定的控件。
     *
     * @return 第一个选定的控件，没有选定时为 null。
     */
    public BaseControl getFirstControl() {
        // Returns null for an empty selection, so callers must check before use.
        if (isEmpty2()) return null;
        return ((BaseControl) controls.get(0));
    }
}
