/*
 * Edits the line spacing of selected font controls through a four-segment item. Three segments map
 * to FontControl.LineSpace presets, and the last one stands for a custom number in mm that is
 * entered in a dialog. setSpacing is the one place that sets value and the selected segment, while
 * onChanged and applyInput push the spacing to every FontControl. refreshValue passes the
 * control's getLineSpaceValue to setSpacing, which tells a LineSpace apart from a numeric value.
 */
package app.editor.props;

import android.text.TextUtils;
import android.view.View;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.ObjectUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.FontControl.LineSpace;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

public class LineSpaceProperty extends BasePropertyController {
    private final CmActivity mActivity;

    public LineSpaceProperty(CmActivity activity, EditorContext context) {
        super(context);
        this.mActivity = activity;
        item = new LineSpaceItem(0);
    }

    @Override
    public void refreshValue(int modFlags) {
        ((LineSpaceItem) item).setSpacing(((FontControl) findControl(FontControl.class)).getLineSpaceValue());
    }

    /**
     * Segmented item with three preset spacings and a custom entry. value holds either a LineSpace
     * or, for custom spacing, a FuzzyFloat.
     */
    class LineSpaceItem extends SeparateValueItem {
        protected Object value;

        public LineSpaceItem(int initSelect) {
            // The labels are joined with ";" in segment order, and the index mappings in onChanged
            // and setSpacing rely on this order.
            super(StringIds.DzLabelEditor_lineSpace_prop_name, initSelect, ResourceStrings.getString(StringIds.DzLabelEditor_lineSpace_values_10) + ";" + ResourceStrings.getString(StringIds.DzLabelEditor_lineSpace_values_15) + ";" + ResourceStrings.getString(StringIds.DzLabelEditor_lineSpace_values_20) + ";" + ResourceStrings.getString(StringIds.DzLabelEditor_lineSpace_values_custom));
        }

        /**
         * Empty or unparsable input yields 0. setSpacing clamps it to 0..100, and the clamped
         * number is read back from value for the controls; the cast holds because the dialog only
         * opens while value is a FuzzyFloat.
         */
        private void applyInput(String input) {
            float lineSpace = 0.0f;
            if (!TextUtils.isEmpty(input)) {
                try {
                    FuzzyFloat mmValue = FuzzyFloat.valueOf(input);
                    lineSpace = mmValue.value;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            setSpacing(lineSpace);
            lineSpace = ((FuzzyFloat) value).value;
            for (BaseControl control : getControls()) {
                if (control instanceof FontControl) {
                    ((FontControl) control).setLineSpace(lineSpace);
                }
            }
        }

        @Override
        protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
            // The last segment's index is taken as LineSpace.values().length - 1, so the four
            // segments line up only while LineSpace has four constants.
            if (newIndex < FontControl.LineSpace.values().length - 1) {
                FontControl.LineSpace lineSpace;
                // Segment to preset: 0 maps to values[0], 1 to values[2] and 2 to values[3], and
                // values[1] has no segment of its own.
                switch (newIndex) {
                    case 1:
                        lineSpace = FontControl.LineSpace.values()[2];
                        break;
                    case 2:
                        lineSpace = FontControl.LineSpace.values()[3];
                        break;
                    case 0:
                    default:
                        lineSpace = FontControl.LineSpace.values()[0];
                        break;
                }
                for (BaseControl control : getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl) control).setLineSpace(lineSpace);
                    }
                }
                setSpacing(lineSpace);
            } else {
                // Switching to custom starts from the current spacing converted to a float with a
                // fallback of 0, and applies that to every font control.
                float lineSpace = FuzzyFloat.toFloat(((FontControl) findControl(FontControl.class)).getLineSpaceValue(), 0);
                for (BaseControl control : getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl) control).setLineSpace(lineSpace);
                    }
                }
                // Storing a float first makes value a FuzzyFloat, which onClick requires before it
                // opens the dialog.
                setSpacing(lineSpace);
                // The dialog opens at once, so choosing the custom segment leads straight into
                // entering the number.
                onClick(getView());
            }
        }

        public void setSpacing(Object spacing) {
            // An equal spacing returns early, and then neither the segment nor the view refreshes.
            if (!ObjectUtils.equalsNullSafe(value, spacing)) {
                if (spacing instanceof FontControl.LineSpace) {
                    value = spacing;
                    LineSpace lineSpace = (LineSpace) spacing;
                    int index = 0;
                    // Mirrors the mapping in onChanged: ordinal 2 selects segment 1 and ordinal 3
                    // selects segment 2, while ordinals 0 and 1 both select segment 0.
                    switch (lineSpace.ordinal()) {
                        case 2:
                            index = 1;
                            break;
                        case 3:
                            index = 2;
                            break;
                        case 0:
                        case 1:
                        default:
                            break;
                    }
                    setSelectedIndex(index);
                } else {
                    float lineSpace = FuzzyFloat.toFloat(spacing, 0.0f);
                    // Example: 150 is stored as 100, and -2 is stored as 0.
                    if (lineSpace < 0.0f) {
                        lineSpace = 0.0f;
                    } else if (lineSpace > 100.0f) {
                        lineSpace = 100f;
                    }
                    value = new FuzzyFloat(lineSpace);
                    // Any non-LineSpace spacing selects the custom segment.
                    setSelectedIndex(LineSpace.values().length - 1);
                }
                refreshView();
            }
        }

        @Override
        protected void onAttachedToWindow(View view) {
            super.onAttachedToWindow(view);
            // The listener replaces the default click handling of the custom segment's label only,
            // so tapping that segment again while it is selected can reopen the dialog.
            final View customView = getSeparateView().getTextView(LineSpace.values().length - 1);
            if (null != customView) {
                customView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the custom segment is already selected, the tap only reopens the
                        // dialog. Otherwise it selects the segment and runs onChanged itself, and
                        // the oldIndex of 0 it passes is not read there.
                        if (getSelectedIndex() == LineSpace.values().length - 1) {
                            LineSpaceItem.this.onClick(view);
                        } else {
                            setSelectedIndex(LineSpace.values().length - 1);
                            onChanged(view, 0, LineSpace.values().length - 1, IOSStyleView.OnChangeType.UIClick);
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
            // Preset spacings have no number to edit, so the dialog opens only for a FuzzyFloat.
            if (!(value instanceof FuzzyFloat)) return;

            String mmValue = new EditorLength((FuzzyFloat) value).getValueString();
            new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_lineSpace_prop_name), ResourceStrings.getString(StringIds.DzLabelEditor_general_hint_mm), mmValue, true, this::applyInput).show(mActivity.getSupportFragmentManager(), "InputDialog");
        }
    }
}
