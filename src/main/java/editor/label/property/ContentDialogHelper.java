/*
 * Lets the user choose which data column feeds the selected content controls. When the document is
 * data-bound, a column picker is shown. Otherwise, or when the picked column index is beyond the
 * sheet's columns, a text dialog takes a column name typed by hand. Each choice is written to
 * every ContentControl of the controller, and the caller's ValueCallback is told on confirm or
 * cancel.
 */
package editor.label.property;

import android.view.View;

import editor.BasePropertyController;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;

import app.resource2.StringIds;

import editor.control.binding.ExcelColumnSelector;

import editing.ControlEditor.ValueCallback;

import java.util.List;

public abstract class ContentDialogHelper extends BasePropertyController {
	/**
	 * Only the static helpers are used; the controller is built with a null context.
	 */
	protected ContentDialogHelper() {
		super(null);
	}

	/**
	 * Switches each ContentControl to Excel content and sets its column name, then reports the
	 * typed text as the new value, with a null old value.
	 */
	private static void applyInputValue(BasePropertyController aController, //
			final ValueCallback callback, String value) {
		for (BaseControl control : aController.getControls()) {
			if (control instanceof ContentControl) {
				((ContentControl) control).setContentType(ContentControl.ContentType.Excel);
				((ContentControl) control).setDataColumnName(value);
			}
		}

		if (callback != null) {
			callback.onValue(null, value);
		}
	}

	public static void showDataInput(final CmActivity activity, //
			final BasePropertyController aController, View view, final ValueCallback callback) {
		final ContentControl control = (ContentControl) aController.findControl( //
				ContentControl.class);
		// Content of the first ContentControl, used as the default text of the manual input
		// dialog.
		final String value = control.getContent();
		if (control.getDocument().isDataBound(false)) {
			// 对于文档中有数据绑定的，则显示一个字段列表的选择
			ExcelColumnSelector.showColumnPicker(control.getStyleManager(), //
					control, control instanceof ImageControl, control.getDataColumn(), //
					new ValueCallback() {
						@Override
						public void onValue(Object oldValue, Object newValue) {
							// Unlike applyInputValue, this path does not set the content type; the
							// callback is left to do that.
							if (newValue instanceof Integer) {
								IntValue intValue = IntValue.parseValue(newValue);
								ExcelData sheet = control.getDocument().getExcelData();
								if (intValue != null) {
									// The picker index is 1-based. With three column names, 2 maps
									// to get(1), the second name, while 4 is past the end and asks
									// for manual input.
									if (intValue.value > sheet.sheet.columnNames.size()) {
										// 如果不在指定的数量内，表示之前的绑定字段已经
										// 不存在了，需要让用户进行重新输入，进行手动绑定。
										new InputDialog(ResourceStrings.getString( //
												StringIds.DzLabelEditor_dataColumn_prop_name), null, //
												value, false, //
												text -> {
													applyInputValue(aController, callback, text);
												}).show(activity.getSupportFragmentManager(), //
														"InputDialog");
										// Returning here keeps the outer callback from firing
										// before the manual dialog is confirmed.
										return;
									} else {
										String columnName = sheet.sheet.columnNames.get(intValue.value - 1);
										for (BaseControl baseControl : aController.getControls()) {
											if (baseControl instanceof ContentControl) {
												((ContentControl) baseControl).setDataColumn(intValue.value);
												((ContentControl) baseControl).setDataColumnName(columnName);
											}
										}
									}
								}
							} else if (newValue instanceof String) {
								// A String choice sets only the column name and leaves each
								// control's column index as it was.
								List<BaseControl> controls = aController.getControls();
								if (controls != null && !controls.isEmpty()) {
									for (BaseControl baseControl : controls) {
										if (baseControl instanceof ContentControl) {
											((ContentControl) baseControl).setDataColumnName((String) newValue);
										}
									}
								}
							}

							// Runs for every confirm, except when the manual input dialog was just
							// opened. That dialog's confirm calls the callback through
							// applyInputValue.
							if (callback != null) {
								callback.onValue(oldValue, newValue);
							}
						}

						@Override
						public void onCancel(Object value) {
							if (callback != null) {
								callback.onCancel(value);
							}
						}
					});
		} else {
			new InputDialog(ResourceStrings.getString( //
					StringIds.DzLabelEditor_dataColumn_prop_name), null, value, false, //
					InputText -> {
						applyInputValue(aController, callback, InputText);
					}).show(activity.getSupportFragmentManager(), //
							"InputDialog");
		}
	}
}
