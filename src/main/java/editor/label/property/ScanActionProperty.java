/*
 * Shows and edits the content of the selected ContentControls. A scan icon starts an action
 * through the style manager, and a scanned text result is written into every ContentControl.
 * refreshValue chooses between raw content and display text based on the content type and data
 * binding.
 */
package editor.label.property;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;

import scan.ScanTask;

import app.drawable.DrawableIds;
import app.resource2.StringIds;
import app.ui.IconValueItem;

import editor.control.binding.ControlDataBinder;

public class ScanActionProperty extends BasePropertyController {
	public ScanActionProperty(EditorContext aContext) {
		super(aContext);

		item = new IconValueItem(null, StringIds.wd_content_prop_name, null, //
				DrawableIds.icon_action_scan, true) {
			@Override
			protected void onEndIconClick() {
				// handleAction runs for the single current control, but onPicked applies the
				// result to the whole selection.
				ScanActionProperty.this.getContext().getStyleManager().handleAction( //
						getControl(), o -> onPicked(o));
			}

			@Override
			public void onClick(View view) {
				ControlDataBinder.ControlBinding.canBatchEdit(getControls());
			}

			private void onPicked(Object value) {
				// Only scan results are applied, to every ContentControl in the
				// selection.
				if (value instanceof ScanTask.Result) {
					for (BaseControl control : getControls()) {
						if (control instanceof ContentControl) {
							((ContentControl) control).setContent(((ScanTask.Result) value).text);
						}
					}
				}
			}
		};
	}

	@Override
	public void refreshValue(int aType) {
		ContentControl control = (ContentControl) findControl(ContentControl.class);
		// Excel content shows the display text when the document is data-bound or the content
		// holds a value= marker in square, lenticular or fullwidth brackets; otherwise it shows
		// the raw content.
		if (control.getContentType() == ContentControl.ContentType.Excel) {
			String excel = control.getContent();
			if (control.getDocument().isDataBound(false)) {
				((IconValueItem) item).setValue(control.getDisplayText());
			} else {
				if (StringUtils.containsText(excel, "[value=") || //
						StringUtils.containsText(excel, "【value=") || //
						StringUtils.containsText(excel, "［value=")) {
					((IconValueItem) item).setValue(control.getDisplayText());
				} else {
					((IconValueItem) item).setValue(control.getContent());
				}
			}
		} else {
			((IconValueItem) item).setValue(control.getContent());
		}
	}
}
