package com.syrovia.editor.label;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.BaseItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.TableSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.resource2.ViewIds;
import app.ui.TextButtonItem;
import layout.ControlGroupPlanner;
import tableprop.ColumnWidthProperty;

@RunWith(RobolectricTestRunner.class)
public class TableColumnWidthTest {

    @Test
    public void theColumnWidthRowOpensTheTableScreenAndItsEvenSplitReachesTheTable() {
        TableControl table = splitEvenlyAndConfirm(false);

        assertEquals(15f, table.getColumnWidth(1), 0.001f);
        assertEquals(15f, table.getColumnWidth(2), 0.001f);
    }

    @Test
    public void anEvenSplitMadeBeforeTheScreenTurnsReachesTheTableOnConfirmAfterIt() {
        TableControl table = splitEvenlyAndConfirm(true);

        assertEquals(15f, table.getColumnWidth(1), 0.001f);
        assertEquals(15f, table.getColumnWidth(2), 0.001f);
    }

    /**
     * Opens the table screen from the column width row of a 10 + 20 table, taps the even split,
     * turns the screen when asked (the activity is destroyed and created again), then confirms.
     */
    private static TableControl splitEvenlyAndConfirm(boolean turnTheScreen) {
        DzActivity activity = Robolectric.buildActivity(DzActivity.class).create().get();
        LabelControl label = LabelControl.create(null, new LabelParams(true));
        TableControl table = (TableControl) label.createControl("Table");
        label.addChild(table);
        table.setColumnCount(2);
        table.setColumnWidth(1, 10f);
        table.setColumnWidth(2, 20f);
        label.getSelectionManager().selectControl(table);

        ControlGroupPlanner planner = new ControlGroupPlanner(activity, label);
        planner.buildMenu();
        ((ValueItem) ((ColumnWidthProperty) planner.findStepDyn(ColumnWidthProperty.class)).getItem()).onClick(null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<TableSettingActivity> screen = Robolectric.buildActivity(TableSettingActivity.class, intent).setup();

        ListView list = screen.get().findViewById(ViewIds.table_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (BaseItem.getData(list.getChildAt(i)) instanceof TextButtonItem) list.getChildAt(i).performClick();
        }
        if (turnTheScreen) {
            screen.recreate();
        }
        screen.get().onTitleOptionClick(null);
        return table;
    }
}
