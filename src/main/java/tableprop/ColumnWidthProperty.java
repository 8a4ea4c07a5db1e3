/*
 * Opens the table settings screen from a value row to edit the column widths of a table. A tap
 * collects the current width of each column of the control that findControl returns and passes
 * that list to TableSettingActivity. When the user confirms with OK, the returned widths are
 * written back column by column.
 */
package tableprop;

import android.app.Activity;
import android.view.View;

import com.syrovia.editor.label.control.*;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.TableSettingActivity;

import java.util.ArrayList;
import java.util.List;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;
import table.ColumnSettings;

/**
 * Column widths (mm) of a table, set on the table settings screen.
 */
public class ColumnWidthProperty extends BasePropertyController {
    private final CmActivity activity;

    public ColumnWidthProperty(CmActivity activity, EditorContext context) {
        super(context);
        this.activity = activity;
        item = new ValueItem(null, StringIds.DzLabelEditor_column_width, null, true) {
            @Override
            public void onClick(View view) {
                TableControl table = (TableControl) findControl(TableControl.class);
                List<Float> widths = new ArrayList<>();
                // Table columns are numbered from 1, so list entry 0 holds the width of column 1.
                for (int i = 1; i <= table.getColumnCount(); i++) {
                    widths.add(table.getColumnWidth(i));
                }
                TableSettingActivity.start(ColumnWidthProperty.this.activity, StringIds.DzLabelEditor_column_width, widths, new DzActivity.Listener() {
                    @Override
                    public void onOk(Activity screen, Object result) {
                        List<Float> chosen = ((ColumnSettings) result).widths;
                        // Only as many columns are set as the returned list holds. The i + 1 shift
                        // maps list positions back to 1-based columns; for example, entry 2 goes
                        // to column 3.
                        for (int i = 0; i < chosen.size(); i++) {
                            table.setColumnWidth(i + 1, chosen.get(i));
                        }
                    }
                });
            }
        };
    }
}
