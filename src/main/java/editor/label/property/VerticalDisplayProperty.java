/*
 * Toggles vertical text display for every TextControl in the selection and skips other control
 * types. refreshValue shows the state of the first TextControl found, so a mixed selection
 * reflects only that control's setting.
 */
package editor.label.property;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;
import com.syrovia.view.menu.SwitcherItem;

import app.resource2.StringIds;

public class VerticalDisplayProperty extends BasePropertyController {
	public VerticalDisplayProperty(EditorContext aContext) {
		super(aContext);

		item = new SwitcherItem(StringIds.DzLabelEditor_vertical_display, false) {
			@Override
			protected void onChanged(View view, boolean newValue, OnChangeType type) {
				for (BaseControl control : getControls()) {
					if (control instanceof TextControl) {
						((TextControl) control).setVerDisplay(newValue);
					}
				}
			}
		};
	}

	@Override
	public void refreshValue(int aType) {
		((SwitcherItem) item).setChecked(((TextControl) //
				findControl(TextControl.class)).isVerDisplay());
	}
}
