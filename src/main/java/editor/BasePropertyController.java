package editor;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the parameter panel: its menu item, and the controls it edits (those of its
 * context). Subclasses build item in their constructor and show the controls' state in
 * refreshValue.
 */
public class BasePropertyController {
    public final EditorContext context;
    protected BaseItem item;

    public BasePropertyController(EditorContext context) {
        this.context = context;
        if (context != null) {
            context.controllers.add(this);
        }
    }

    public EditorContext getEditorContext() {
        return context;
    }

    public EditorContext getContext() {
        return context;
    }

    public List<BaseControl> getControls() {
        return context == null ? new ArrayList<BaseControl>() : context.controls;
    }

    public BaseControl getControl() {
        List<BaseControl> controls = getControls();
        return controls.isEmpty() ? null : controls.get(0);
    }

    /**
     * The first control of type cls, or null.
     */
    public BaseControl findControl(Class cls) {
        for (BaseControl c : getControls()) {
            if (cls.isInstance(c)) {
                return c;
            }
        }
        return null;
    }

    public List findControls(Class cls) {
        List ret = new ArrayList();
        for (BaseControl c : getControls()) {
            if (cls.isInstance(c)) {
                ret.add(c);
            }
        }
        return ret;
    }

    public List getControlsOf(Class cls) {
        return findControls(cls);
    }

    /**
     * Shows the controls' current state in the item; flags tell what changed.
     */
    public void refreshValue(int flags) {
    }

    public BaseItem createItem() {
        refreshValue(2);
        return item;
    }

    public BaseItem getItem() {
        return createItem();
    }

    public BaseItem toItem() {
        return createItem();
    }

    public Object createIcon() {
        return null;
    }

    public Object getFooterHint() {
        return null;
    }

    public Object getTipContent() {
        return null;
    }
}
