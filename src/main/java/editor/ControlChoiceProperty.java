package editor;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

/**
 * A choice row for one enum value of the selected controls of type T, read with get and written
 * with set: segment i is the enum's i-th constant. Choosing another segment sets it on every such
 * control; the row shows the first one's value.
 */
public abstract class ControlChoiceProperty<T extends BaseControl, E extends Enum<E>> extends BasePropertyController {
    private final Class<T> type;

    protected ControlChoiceProperty(EditorContext context, Class<T> type, Class<E> values, int name, String choices) {
        super(context);
        this.type = type;
        item = new SeparateValueItem(name, 0, choices) {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType changeType) {
                if (lastIndex == index) return;
                for (BaseControl control : getControls()) {
                    if (type.isInstance(control)) {
                        set(type.cast(control), values.getEnumConstants()[index]);
                    }
                }
            }
        };
    }

    protected abstract E get(T control);

    protected abstract void set(T control, E value);

    @Override
    public void refreshValue(int flags) {
        ((SeparateValueItem) item).setSelectedIndex(get(type.cast(findControl(type))).ordinal());
    }
}
