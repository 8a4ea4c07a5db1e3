/*
 * Offers two content-type choices for the selected content controls, maps the segment to a content
 * type enum value and applies it to every one of them. Choosing the Excel type first opens a data
 * input dialog when the first control's document is not in Excel mode or its column index is not
 * positive. The dialog's outcome then decides whether the type is applied or the segment is put
 * back.
 */
package app.labelprop;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceStrings;

import editor.label.property.ContentDialogHelper;
import app.resource2.StringIds;
import editing.ControlEditor;

import java.util.List;

/**
 * 内容类型属性
 */
public class ContentTypeProp extends BasePropertyController {
    public ContentTypeProp(final CmActivity activity, EditorContext context) {
        super(context);

        StringBuilder sb = new StringBuilder();
        sb.append(ResourceStrings.getString(StringIds.DzLabelEditor_contentType_values_image)).append(";");
        sb.append(ResourceStrings.getString(StringIds.DzLabelEditor_dataFile_prop_name));

        item = new SeparateValueItem(Integer.valueOf(StringIds.DzLabelEditor_contentType_prop_name), 0, sb.toString()) {
            @Override
            protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                if (oldIndex == newIndex) {
                    return;
                }

                ContentControl.ContentType contentType;
                // Segment 0 maps to ordinal 0 and segment 1 to ordinal 2; ordinal 1 is never
                // picked here.
                if (newIndex == 0) {
                    contentType = ContentControl.ContentType.values()[0];
                } else {
                    contentType = ContentControl.ContentType.values()[2];
                }

                final List list = getControlsOf(ContentControl.class);
                if (list == null || list.isEmpty()) {
                    return;
                }

                // Only the first content control is checked for Excel mode and column, and that
                // result governs all of them.
                if (contentType == ContentControl.ContentType.Excel &&
                        (!((ContentControl) list.get(0)).getDocument().isExcelMode(false) ||
                        ((ContentControl) list.get(0)).getColumnIndex() <= 0)) {
                    ContentDialogHelper.showDataInput(activity, ContentTypeProp.this, v, new ControlEditor.ValueCallback() {
                        @Override
                        public void onValue(Object sender, Object value) {
                            // Confirming applies Excel to the captured controls with UIClick as
                            // the change type, whatever type the original tap reported.
                            applyContentType(list, ContentControl.ContentType.Excel, IOSStyleView.OnChangeType.UIClick);
                        }

                        @Override
                        public void onCancel(Object sender) {
                            // Cancelling re-reads the controls so the segment returns to their
                            // current type.
                            ContentTypeProp.this.refreshValue(0);
                        }
                    });
                } else {
                    applyContentType(list, contentType, type);
                }
            }
        };
    }

    @Override
    public void refreshValue(int changeMode) {
        ContentControl ct = (ContentControl) findControl(ContentControl.class);
        int selectIndex = ct.getContentType().ordinal();
        // Ordinal 2 is shown as segment 1; any other ordinal is used as the index unchanged.
        if (selectIndex == 2) {
            selectIndex = 1;
        }

        ((SeparateValueItem) item).setSelectedIndex(selectIndex);
    }

    protected void applyContentType(List controls, ContentControl.ContentType type, IOSStyleView.OnChangeType changeType) {
        for (ContentControl c : (List<ContentControl>) controls) {
            c.setContentType(type);
        }
    }
}
