/*
 * Shows and changes the font of selected font controls. Clicking the item asks the settings of the
 * control found by type to pick a font, starting from that control's current name. The picked
 * value is set as a String on every FontControl among getControls(). refreshValue shows a readable
 * title through resolveFontName.
 */
package app.editor.props;

import android.view.View;

import editing.ControlEditor;
import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.ValueItem;

import java.util.Map;

public class FontNameProperty extends BasePropertyController {
    public FontNameProperty(EditorContext context) {
        super(context);
        item = new ValueItem(null, StringIds.DzLabelEditor_fontName_prop_name, null, true) {
            @Override
            public void onClick(View view) {
                FontControl control = (FontControl) findControl(FontControl.class);
                control.getSettings().selectFont(control, control.getFontName(), new ControlEditor.ValueCallback() {
                    // Cancelling the picker leaves every control's font as it was.
                    @Override
                    public void onCancel(Object target) {
                    }

                    @Override
                    public void onValue(Object target, Object value) {
                        // The picked value is cast to String, so the picker must deliver the font
                        // name in that form.
                        for (BaseControl control : getControls()) {
                            if (control instanceof FontControl) {
                                ((FontControl)control).setFontName((String) value);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Maps a stored font name to display text. Empty or unsupported names show the default title,
     * names that are keys in FontManager's map show the mapped title, and any other name is shown
     * as stored. For example, an empty string yields the default title.
     */
    private String resolveFontName(String fontName) {
        String defaultTitle = ResourceStrings.getString(StringIds.wd_default);
        if (StringUtils.isEmpty(fontName)) return defaultTitle;
        else if (FontManager.notSupportedFont(fontName)) return defaultTitle;

        Map<String, String> fontNameMap = FontManager.getFontNameMap();
        if (null != fontNameMap && fontNameMap.containsKey(fontName)) {
            return fontNameMap.get(fontName);
        }
        return fontName;
    }

    @Override
    public void refreshValue(int modFlags) {
        FontControl control = (FontControl) findControl(FontControl.class);
        String value = resolveFontName(control.getFontName());
        ((ValueItem) item).setValue(value);
    }
}
