/*
 * Maps a segmented choice to the content type of the selected ContentControls. Picking Excel first
 * runs the data-column input and applies the type only once a value is confirmed; on cancel the
 * previous selection is restored. Other choices apply at once, with a toast when degree values
 * cannot be used.
 */
package editor.label.property;

import android.text.TextUtils;
import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.ActivityHelper;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ContentControl.ContentType;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;
import com.syrovia.view.menu.SeparateValueItem;

import app.resource2.StringIds;

import editing.ControlEditor.ValueCallback;

import java.util.List;

public class ContentTypeProperty extends BasePropertyController {
	public ContentTypeProperty(CmActivity activity, EditorContext aContext) {
		super(aContext);

		// 需要显示的文字
		String texts = ResourceStrings.getString(StringIds.DzLabelEditor_contentType_values_manual) + ";" + //
				ResourceStrings.getString(StringIds.DzLabelEditor_contentType_values_degress) + ";" + //
				ResourceStrings.getString(StringIds.DzLabelEditor_dataFile_prop_name);
		// Segment positions index ContentType.values(), and refreshValue uses the ordinal, so
		// these labels must stay in the enum's declaration order.
		item = new SeparateValueItem(StringIds.DzLabelEditor_contentType_prop_name, //
				0, texts) {
			@Override
			protected void onChanged(View view, int oldPos, int newPos, OnChangeType type) {
				ContentType value = ContentType.values()[newPos];
				final List<ContentControl> controls = findControls(ContentControl.class);
				if (controls == null || controls.isEmpty()) {
					return;
				}

				if (value == ContentType.Excel) {
					ContentDialogHelper.showDataInput(activity, ContentTypeProperty.this, //
							view, new ValueCallback() {
								@Override
								public void onValue(Object oldValue, Object newValue) {
									applyContentType(controls, ContentType.Excel, OnChangeType.UIClick);
								}

								@Override
								public void onCancel(Object value) {
									// No type has changed yet, so refreshing puts the selector
									// back on the first control's current type.
									ContentTypeProperty.this.refreshValue(0);
								}
							});
				} else {
					applyContentType(controls, value, type);
				}
			}
		};
	}

	@Override
	public void refreshValue(int aType) {
		((SeparateValueItem) item).setSelectedIndex(((ContentControl) //
				findControl(ContentControl.class)).getContentType().ordinal());
	}

	protected void applyContentType( //
			List<ContentControl> controls, ContentControl.ContentType value, //
			OnChangeType changeType) {
		for (ContentControl control : controls) {
			if (value == ContentControl.ContentType.Degree
					&& (TextUtils.isEmpty(control.getContent()) || //
							!control.isDegreeSequenceValid())) {
				// 如果无法使用角度值的，则进行相应的提示
				ActivityHelper.showToast(ResourceStrings.getString(StringIds.wd_content_cant_degree));
			}

			// The type is set for every control, including any that just triggered the degree
			// warning, and the toast appears once for each such control.
			control.setContentType(value);
		}
	}
}
