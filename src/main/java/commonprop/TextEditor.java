/*
 * A four-segment item labelled B, I, U and S, with indices 0 to 3, maps to bold, italic, underline
 * and strike-through, and isStyleOn reads the same mapping. After each toggle the item is
 * refreshed to show the first active style, so it shows a single style even when several are on.
 */
package commonprop;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

/**
 * Font style of the selected texts: tapping bold, italic, underline or strike-through toggles that
 * style on every selected text (taking the first text's state).
 */
public class TextEditor extends BasePropertyController {
    public TextEditor(EditorContext context) {
        super(context);
        // An index of -1 starts the item with no segment selected.
        item = new SeparateValueItem(StringIds.DzLabelEditor_label_font_style_bold, -1, "B;I;U;S") {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                FontControl first = (FontControl) findControl(FontControl.class);
                // If no text is selected, or the index is outside 0..3, nothing changes.
                if (first == null || index < 0 || index > 3) {
                    return;
                }
                // The new state is the inverse of the first text's state. For example, with bold
                // on for the first text and off for another, tapping B turns bold off on both.
                boolean on = !isStyleOn(first, index);
                for (BaseControl control : getControls()) {
                    if (control instanceof FontControl) {
                        FontControl c = (FontControl) control;
                        switch (index) {
                            case 0: c.setFakeBold(on); break;
                            case 1: c.setItalic(on); break;
                            case 2: c.setUnderline(on); break;
                            default: c.setStrikeThru(on); break;
                        }
                    }
                }
                // Redraws the segment from the new state; refreshValue does not read the flags
                // value.
                refreshValue(2);
            }
        };
    }

    /**
     * Index 3 and every other value fall through to strike-through, so callers keep the index
     * within 0..3.
     */
    static boolean isStyleOn(FontControl c, int index) {
        switch (index) {
            case 0: return c.isFakeBold();
            case 1: return c.isItalic();
            case 2: return c.isUnderline();
            default: return c.isStrikeThru();
        }
    }

    /**
     * Shows the first style that is on, or none.
     */
    @Override
    public void refreshValue(int flags) {
        // With no text selected the loop is skipped and -1 clears the selection. For example, with
        // italic and underline both on, segment 1 is selected.
        FontControl c = (FontControl) findControl(FontControl.class);
        int selected = -1;
        for (int i = 0; i < 4 && c != null; i++) {
            if (isStyleOn(c, i)) {
                selected = i;
                break;
            }
        }
        ((SeparateValueItem) item).setSelectedIndex(selected);
    }
}
