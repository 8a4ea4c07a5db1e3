package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.resource2.ViewIds;

/**
 * The editor's insert list: shapes come from the shape popup, tables from the size dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorInsertTest {

    static void tapInsertItem(MainActivity main, int position) {
        RecyclerView insertList = main.findViewById(ViewIds.recycler_editor_params);
        insertList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        insertList.layout(0, 0, 1080, 200);
        View item = insertList.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(item.findViewById(ViewIds.ll_editor_params_view).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theShapeItemInsertsTheShapePickedInItsPopupAndTheTableItemATableOfTheChosenSize() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        tapInsertItem(main, 6);
        ViewGroup options = main.findViewById(ViewIds.popup_bottom_layout);
        assertTrue(options.findViewWithTag("4").performClick());
        shadowOf(Looper.getMainLooper()).idle();

        List<?> children = main.getLabelControl().getChildList().getItems();
        assertEquals(1, children.size());
        assertEquals(RectangleControl.RectangleType.Circle, ((RectangleControl) children.get(0)).getRectangleType());

        tapInsertItem(main, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(ViewIds.table_size_rows)).setValue(3);
        ((NumberPicker) dialog.findViewById(ViewIds.table_size_columns)).setValue(4);
        assertTrue(dialog.findViewById(ViewIds.confirm_view).performClick());

        TableControl table = (TableControl) main.getLabelControl().getChildList().getItems().get(1);
        assertEquals(3, table.getRowCount());
        assertEquals(4, table.getColumnCount());
    }
}
