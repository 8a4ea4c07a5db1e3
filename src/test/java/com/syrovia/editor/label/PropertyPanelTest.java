/*
 * Builds the property menu for a selected control with ControlGroupPlanner and drives single rows,
 * found by their class, against a label on a created DzActivity. For a text, the menu must have
 * more than ten rows, each with a view, and the X row must move the text. For a time control, plus
 * on the seconds row raises the offset. For a one-column table, the column count row adds a
 * column. buildMenu runs before findStepDyn in every case, and the rows read the selection made
 * beforehand.
 */
package com.syrovia.editor.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;
import android.widget.ListView;

import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ItemsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.props.FontSizeProperty;
import app.resource2.ViewIds;
import app.labelprop.TileProp;
import commonprop.LockEditor;
import editor.label.menu.SecondOffsetMenu;
import layout.ControlGroupPlanner;
import tableprop.ColumnCountProperty;
import ui.props.XEditor;

@RunWith(RobolectricTestRunner.class)
public class PropertyPanelTest {

    @Test
    public void panelOfASelectedTextEditsTheText() {
        // The activity is only created, not resumed, which is enough for row views to be built.
        DzActivity activity = Robolectric.buildActivity(DzActivity.class).create().get();
        LabelControl label = LabelControl.create(null, new LabelParams(true));
        TextControl text = (TextControl) label.createControl("Text");
        label.addChild(text);
        label.getSelectionManager().selectControl(text);

        ControlGroupPlanner planner = new ControlGroupPlanner(activity, label);
        ItemsAdapter menu = planner.buildMenu();
        // A selected text yields more than ten rows.
        assertTrue(menu.getCount() > 10);
        ListView list = new ListView(activity);
        // Each row's view is built with a null convertView, so every row gets a fresh view.
        for (int i = 0; i < menu.getCount(); i++) {
            assertNotNull(menu.getView(i, null, list));
        }
        assertNotNull(planner.findStepDyn(FontSizeProperty.class));
        assertNotNull(planner.findStepDyn(LockEditor.class));
        // Rows the text does not offer are not found, and findStepDyn gives null.
        assertNull(planner.findStepDyn(TileProp.class));

        // The X row steps the selected text by 0.5 mm and shows the new position.
        XEditor x = (XEditor) planner.findStepDyn(XEditor.class);
        // The text starts at X = 0, so a shift of 0.5 gives 0.5 mm.
        x.shift(0.5f);
        assertEquals(0.5f, text.getX(), 0.001f);
        planner.applyLevel(2);
        // After applyLevel(2) the X row reports the new position.
        assertEquals(0.5f, x.getValue(), 0.001f);
    }

    @Test
    public void plusOnTheSecondOffsetAddsOneSecond() {
        DzActivity activity = Robolectric.buildActivity(DzActivity.class).create().get();
        LabelControl label = LabelControl.create(null, new LabelParams(true));
        DateTimeControl time = (DateTimeControl) label.createControl("Time");
        label.addChild(time);
        label.getSelectionManager().selectControl(time);

        ControlGroupPlanner planner = new ControlGroupPlanner(activity, label);
        ItemsAdapter menu = planner.buildMenu();
        ListView list = new ListView(activity);
        for (int i = 0; i < menu.getCount(); i++) {
            // Row views must exist before the click below, because img_add is found inside the
            // row's view.
            menu.getView(i, null, list);
        }
        SecondOffsetMenu seconds = (SecondOffsetMenu) planner.findStepDyn(SecondOffsetMenu.class);
        // A click on the add image takes the offset from 0 to 1 second.
        seconds.getItem().getView().findViewById(ViewIds.img_add).performClick();
        assertEquals(1, time.getSecondOffset());
    }

    @Test
    public void aOneColumnTableGetsAColumnFromTheColumnCountRow() {
        DzActivity activity = Robolectric.buildActivity(DzActivity.class).create().get();
        LabelControl label = LabelControl.create(null, new LabelParams(true));
        TableControl table = (TableControl) label.createControl("Table");
        label.addChild(table);
        // The count is set to 1 before selecting, so the row starts from one column.
        table.setColumnCount(1);
        label.getSelectionManager().selectControl(table);

        ControlGroupPlanner planner = new ControlGroupPlanner(activity, label);
        // The menu itself is not used, but building it is what lets findStepDyn find the row.
        planner.buildMenu();
        ((ColumnCountProperty) planner.findStepDyn(ColumnCountProperty.class)).shift(1);
        assertEquals(2, table.getColumnCount());
    }
}
