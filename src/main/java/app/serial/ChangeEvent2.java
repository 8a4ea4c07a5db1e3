/*
 * Carries one property change to listeners as an immutable record of its target, old and new
 * values and change type.
 */
package app.serial;

import com.syrovia.editor.DzProvider;

public class ChangeEvent2 {
    public final ChangeListener2 listener;
    public final PropertyDef target;
    public final Object oldValue;
    public final Object newValue;
    public final DzProvider.ChangedType changeType;

    public ChangeEvent2(ChangeListener2 listener, PropertyDef target, Object oldValue, Object newValue, DzProvider.ChangedType changeType) {
        super();
        this.listener = listener;
        this.target = target;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.changeType = changeType;
    }

    /**
     * With no target every flag test is false; otherwise the target decides, and the three helpers
     * below test fixed masks through it.
     */
    public boolean hasFlag(int flag) {
        return target == null ? false : target.hasFlag(flag);
    }

    public boolean isStructural() {
        return hasFlag(4098);
    }

    public boolean isAttributeChange() {
        return hasFlag(64);
    }

    public boolean isValueChange() {
        return hasFlag(3);
    }

}
