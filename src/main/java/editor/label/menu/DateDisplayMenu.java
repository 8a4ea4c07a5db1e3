/*
 * Offers a pick list of date formats for DateTimeControls and writes the chosen one to each of
 * them. The click handler and refreshValue build the same list. It holds every entry of
 * DateTimeControl.dateFormatOptions rendered with the current time, with slot 0 relabelled as the
 * hide text. Both find the current format by its position in that array. Choosing slot 0 stores an
 * empty format, and any other slot stores the matching option string.
 */
package editor.label.menu;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzTime;
import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.ValueItem;
import app.resource2.StringIds;
import editing.ControlEditor;

import java.util.ArrayList;
import java.util.List;

/**
 *  日期菜单
 */
public class DateDisplayMenu extends BasePropertyController {
    public DateDisplayMenu(EditorContext editor) {
        super(editor);
        // The item's shown text changes only in refreshValue, so it reflects the DateTimeControl
        // returned by findControl, while a choice made here is written to all of them.
        item = new ValueItem(null, StringIds.DzLabelEditor_label_date_display, null, true) {
            @Override
            public void onClick(View v) {
                List<String> formats = DzArrayList.fromArray(DateTimeControl.dateFormatOptions);
                // indexOf compares strings by equality, so a current format that is not one of the
                // options gives -1.
                int formatIndex = formats.indexOf(((DateTimeControl) DateDisplayMenu.this.findControl(DateTimeControl.class)).getDateFormat());
                // Each option is shown as the current date in that format, a live preview instead
                // of the pattern text.
                List<String> values = formatAll(formats);
                // Slot 0 keeps its position but shows the hide label, so menu positions still
                // match dateFormatOptions indexes.
                values.set(0, ResourceStrings.getString(StringIds.DzLabelEditor_label_hide));

                getControl().getStyleManager()
                        .showMenu(getControl(), StringIds.DzLabelEditor_label_date_display, values, formatIndex, new ControlEditor.ValueCallback() {
                            @Override
                            public void onCancel(Object value) {
                            }

                            @Override
                            public void onValue(Object oldValue, Object value) {
                                // The menu reports the chosen position; a null parse result or a
                                // negative index leaves every control unchanged.
                                IntValue res = IntValue.parseValue(value);
                                if (res != null && res.value >= 0) {
                                    // Example: picking position 2 stores dateFormatOptions[2],
                                    // while picking 0 stores an empty string.
                                    int index = res.value;
                                    // 将属性应用到所有的控件上
                                    String format = (index == 0 ? "" : DateTimeControl.dateFormatOptions[index]);
                                    // Only DateTimeControls among the controller's controls
                                    // receive the format; other control types are skipped.
                                    for (BaseControl c : (List<BaseControl>) DateDisplayMenu.this.getControls()) {
                                        if (c instanceof DateTimeControl) {
                                            ((DateTimeControl) c).setDateFormat(format);
                                        }
                                    }
                                }
                            }
                        });
            }
        };
    }

    /**
     * Returns null for a null list; otherwise returns a new list in the same order and length,
     * each entry produced by DzTime.formatNow.
     */
    private List<String> formatAll(List<String> formats) {
        if (formats == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (String format : formats) {
            values.add(DzTime.formatNow(format));
        }
        return values;
    }

    @Override
    public void refreshValue(int itemId) {
        List<String> formats = DzArrayList.fromArray(DateTimeControl.dateFormatOptions);
        int formatIndex = formats.indexOf(((DateTimeControl) findControl(DateTimeControl.class)).getDateFormat());
        List<String> values = formatAll(formats);
        values.set(0, ResourceStrings.getString(StringIds.DzLabelEditor_label_hide));
        // When the current format is not among the options (index -1), the item's shown value is
        // left as it was.
        if (formatIndex < 0 || formatIndex >= values.size()) {
            return;
        }

        //得到当前属性设置的值
        String sValue = values.get(formatIndex);
        ((ValueItem) item).setValue(sValue);
    }
}
