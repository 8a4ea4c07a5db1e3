/*
 * Edits the font height of selected font controls in two ways: through a stepper whose integer
 * value is a preset index times 1000, and through a list picker of presets. Both ways resolve a
 * preset's size, record it with setSize, which also syncs fontIndex and the stepper, and then send
 * LabelUtils.toDisplaySize of that size to every FontControl. refreshValue feeds the control's
 * current font height into setSize. A negative fontIndex marks a size that getSizeIndex placed at
 * no preset, and getDisplayValue then shows the raw number.
 */
package app.editor.props;

import android.view.View;

import editing.ControlEditor;
import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.LabelUtils;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.menu.StepperItem;

import java.util.ArrayList;
import java.util.List;

import editor.control.binding.ListSelector;

public class FontSizeProperty extends BasePropertyController {
    public FontSizeProperty(EditorContext context) {
        super(context);
        item = new FontSizeItem();
    }

    /**
     * Moves one step from oldValue in the direction of newValue, then rounds toward zero to a
     * multiple of step and clamps the result. Example with step 1000: 2000 to anything larger
     * gives 3000, and 2000 to anything smaller gives 1999 and then 1000. 0 going down gives -1000,
     * which is clamped to 0. An unchanged value gives 0 before clamping, which is then raised to
     * minSize.
     */
    private int clampStep(int oldValue, int newValue, int minSize, int maxSize, int step) {
        int size;
        if (oldValue < newValue) {
            size = oldValue + step;
        } else if (oldValue > newValue) {
            if (oldValue > 0) {
                size = oldValue - 1;
            } else {
                size = oldValue - step;
            }
        } else {
            size = 0;
        }
        size = size / step * step;
        if (size < minSize) {
            size = minSize;
        }
        if (size > maxSize) {
            size = maxSize;
        }
        return size;
    }

    /**
     * The stepper range and the labels come from this array, while onClick lists
     * LabelUtils.FONT_SIZES, and the index picked there goes into FONT_SIZES.
     */
    private final LabelUtils.FontSize[] fontSizes = LabelUtils.getFontSizes();

    @Override
    public void refreshValue(int modFlags) {
        ((FontSizeItem) item).setSize(((FontControl) findControl(FontControl.class)).getFontHeight());
    }

    class FontSizeItem extends StepperItem {
        /**
         * length.value holds the last size passed to setSize, and the nearly-equals check in
         * setSize compares against it.
         */
        protected final EditorLength length = new EditorLength();
        /**
         * Either a preset index or the negative value that getSizeIndex returns for a size that
         * matches no preset.
         */
        protected int fontIndex = 0;

        public FontSizeItem() {
            super(null, StringIds.DzLabelEditor_fontSize_prop_name, Math.round(0 * 1000), Math.round(0), Math.round((fontSizes.length - 1) * 1000), false);
        }

        @Override
        protected void onStep(View view, int oldValue, int newValue) {
            // Gives the target preset index, for example 3 when the stepper moves up from 2000.
            int size = clampStep(oldValue, newValue, 0, (fontSizes.length - 1) * 1000, 1000) / 1000;
            // The clamped step result is ignored here. With k = -fontIndex - 1, stepping up goes
            // to k and stepping down goes to k - 1, with a floor of 0. Example: fontIndex -4 steps
            // up to 3 or down to 2, and -1 steps up to 0 or down to 0.
            if (fontIndex < 0) {
                if (oldValue < newValue) {
                    fontIndex = -fontIndex - 1;
                } else {
                    fontIndex = -fontIndex - 2;
                }
                if (fontIndex < 0) {
                    fontIndex = 0;
                }
            } else {
                fontIndex = size;
            }

            float fontSize = fontSizes[fontIndex].size;
            setSize(fontSize);
            fontSize = LabelUtils.toDisplaySize(fontSize);
            for (BaseControl control : getControls()) {
                if (control instanceof FontControl) {
                    ((FontControl) control).setFontHeight(fontSize);
                }
            }
        }

        public void setSize(float fontSize) {
            // A size close to the stored one changes nothing, which avoids redrawing when
            // refreshValue reports the height that was just set.
            if (!FuzzyFloat.nearlyEquals(length.value, fontSize, 2)) {
                length.value = fontSize;
                fontIndex = LabelUtils.getSizeIndex(fontSize);
                if (fontIndex >= 0) {
                    super.setValue(fontIndex * 1000);
                } else if (fontIndex == -1) {
                    super.setValue(1000);
                } else {
                    super.setValue((-fontIndex - 1) * 1000);
                }
                refreshView();
            }
        }

        @Override
        protected Object getDisplayValue() {
            // Only a preset index has a name, and any other size is shown as the number with one
            // decimal.
            if (fontIndex >= 0) {
                String t = fontSizes[fontIndex].toString();
                if (!StringUtils.equalsNullSafe(DzApplication.getInstance().language, "zh") && !StringUtils.equalsNullSafe(DzApplication.getInstance().language, "tc")) {
                    // 对于非中文的情况下，需要在字号名称后面添加单位文字：pt
                    t += " pt";
                }
                return t;
            }
            return FuzzyFloat.formatFloat(length.value, 1);
        }

        @Override
        public void onClick(View view) {
            ListSelector selector = getControl().getStyleManager();
            BaseControl control = getControl();
            float fontSize = length.value;
            if (null != selector && null != control) {
                List<NameValueItem> sizes = new ArrayList<>();
                for (LabelUtils.FontSize size : LabelUtils.FONT_SIZES) {
                    sizes.add(new NameValueItem.DefaultNameValueItem(size.getName(), size.getValue()));
                }
                // This local shadows the field and can be negative, in which case the picker
                // starts without a matching preset.
                int fontIndex = LabelUtils.getSizeIndex(fontSize);
                selector.pickColumn(control, StringIds.DzLabelEditor_fontSize_prop_name, sizes, fontIndex, new ControlEditor.ValueCallback() {
                    @Override
                    public void onCancel(Object target) {
                    }

                    @Override
                    public void onValue(Object target, Object value) {
                        IntValue intValue = IntValue.parseValue(value);
                        // Values that do not parse, or that are negative, are ignored, so no
                        // control changes.
                        if (null != intValue && intValue.value >= 0) {
                            float fontSize = LabelUtils.FONT_SIZES[intValue.value].size;
                            setSize(fontSize);
                            fontSize = LabelUtils.toDisplaySize(fontSize);
                            for (BaseControl control : getControls()) {
                                if (control instanceof FontControl) {
                                    ((FontControl) control).setFontHeight(fontSize);
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
