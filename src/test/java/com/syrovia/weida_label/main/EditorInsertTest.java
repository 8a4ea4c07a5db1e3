/*
 * Drives the editor's insert list and label canvas through Robolectric. It checks that the shape
 * and table items add the expected controls, and that table cells sit on a grid where taps can
 * select them and a merge can join them. The public helpers tapInsertItem, tapLabel and dragLabel
 * are shared with other tests. tapLabel and dragLabel turn label millimetres into view pixels
 * through touchLabel. Each helper then runs the main looper, so posted editor updates land before
 * the assertions.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.view.LabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.resource2.ViewIds;

/**
 * The editor's insert list: shapes come from the shape popup, tables from the size dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorInsertTest {

    public static void tapInsertItem(MainActivity main, int position) {
        RecyclerView insertList = main.findViewById(ViewIds.recycler_editor_params);
        // The list is measured and laid out by hand at 1080 × 200 px so its view holders exist;
        // without a layout findViewHolderForAdapterPosition returns null and the next line fails.
        insertList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        insertList.layout(0, 0, 1080, 200);
        View item = insertList.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(item.findViewById(ViewIds.ll_editor_params_view).performClick());
        // The editor updates its panels 10 ms after a change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static TableControl insertTable(MainActivity main, int rows, int columns) {
        // Position 4 is the table item; it opens the size dialog, which is read below as the
        // latest dialog.
        tapInsertItem(main, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(ViewIds.table_size_rows)).setValue(rows);
        ((NumberPicker) dialog.findViewById(ViewIds.table_size_columns)).setValue(columns);
        assertTrue(dialog.findViewById(ViewIds.confirm_view).performClick());
        // After confirm the new table is expected at the end of the label's child list, so the
        // last item is taken; the cast fails if anything else was added last.
        List<?> children = main.getLabelControl().getChildList().getItems();
        return (TableControl) children.get(children.size() - 1);
    }

    /** Taps the canvas taps times at the label point (x, y) mm; the editor shows the label at the top of its view. */
    public static void tapLabel(MainActivity main, float x, float y, int taps) {
        // Events alternate down and up, 60 ms apart in event time: taps = 2 gives down at 0, up at
        // 60, down at 120 and up at 180, a double tap.
        for (int i = 0; i < 2 * taps; i++) {
            touchLabel(main, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, i * 60, x, y);
        }
        // Half a second of looper time lets work posted by the taps run before the caller checks
        // the selection or a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Drags the selected control from the label point (x, y) mm by (dx, dy) mm, in five moves. */
    public static void dragLabel(MainActivity main, float x, float y, float dx, float dy) {
        touchLabel(main, MotionEvent.ACTION_DOWN, 0, x, y);
        for (int i = 1; i <= 6; i++) {
            // Moves 1 to 5 reach i/5 of the offset at 30 ms steps, and the sixth event is the up
            // at the full offset because min(i, 5) caps it; for dx = 3 the x offsets are 0.6, 1.2,
            // 1.8, 2.4, 3 and 3.
            touchLabel(main, i <= 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, i * 30, x + dx * Math.min(i, 5) / 5, y + dy * Math.min(i, 5) / 5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Draws the canvas, then sends it action at the label point (x, y) mm, after millis. */
    private static void touchLabel(MainActivity main, int action, long millis, float x, float y) {
        LabelView view = main.findViewById(ViewIds.labelview_editor);
        // A draw into an off-screen bitmap comes first, so the millimetre conversions below read
        // the view's state after a draw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        LabelControl label = view.getLabelControl();
        LabelParams p = label.getManager();
        float left = (view.getWidth() - p.mmToViewLength(label.getLabelWidth())) / 2;
        // Vertically the label is centred unless that puts it below 5 % of the view height: in a
        // 1000 px view with a 300 px label, min(350, 50) puts its top at 50 px.
        float top = Math.min((view.getHeight() - p.mmToViewLength(label.getLabelHeight())) / 2, view.getHeight() * 0.05f);
        long now = SystemClock.uptimeMillis();
        // Every event gets now as its down time and now plus millis as its event time, which
        // carries the gaps the callers set.
        MotionEvent e = MotionEvent.obtain(now, now + millis, action, left + p.mmToViewLength(x), top + p.mmToViewLength(y), 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void eachTableCellIsPlacedOnItsGridCellSoTapsSelectCellsAndMergeThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Label 40 x 30 mm, line width 0.5: columns of 11.33 mm, rows of 8 mm.
        TableControl table = insertTable(main, 3, 3);
        // Cells are read in child order; in a 3 × 3 table index 5 is row 1, column 2, as the
        // expected bounds below show.
        List<?> cells = table.getChildList().getItems();
        LabelView view = main.findViewById(ViewIds.labelview_editor);
        // The point (8, 6.5) mm lies in the first row and first column, so this tap selects cell
        // 0.
        tapLabel(main, 8f, 6.5f, 1);
        assertEquals(cells.get(0), view.getSelectedItems().get(0));
        BaseControl cell5 = (BaseControl) cells.get(5);
        // Expected left: 2 mm margin + 0.5 line + two column steps of 11.833 + half a line (0.25),
        // about 26.42 mm.
        assertEquals(2f + 0.5f + 2 * 11.833f + 0.25f, cell5.getBounds().left, 0.01f);
        // Expected top: 2 + 0.5 + one row step of 8.5 + 0.25 = 11.25 mm, the second row.
        assertEquals(2f + 0.5f + 8.5f + 0.25f, cell5.getBounds().top, 0.01f);
        assertEquals(11.333f - 0.5f, cell5.getWidth(), 0.01f);
        // Multiple selection is switched on, so the next taps add cells instead of replacing the
        // selection.
        assertTrue(main.findViewById(ViewIds.img_multiple).performClick());
        tapLabel(main, 20f, 6.5f, 1);
        // Together with cell 0, the taps at x = 20 mm in the first two rows add cells 1 and 4,
        // making three.
        tapLabel(main, 20f, 15f, 1);
        assertEquals(3, view.getSelectedItems().size());

        assertTrue(main.findViewById(ViewIds.btn_merge_cell).performClick());
        // Cell 0, the first selected, is expected to become the master and cell 4 a client; cell 2
        // was never selected and stays unmerged.
        assertEquals(TableControl.MergeType.MergedMaster, table.getMergeTypeOf((BaseControl) cells.get(0)));
        assertEquals(TableControl.MergeType.MergedClient, table.getMergeTypeOf((BaseControl) cells.get(4)));
        assertEquals(TableControl.MergeType.NotMerged, table.getMergeTypeOf((BaseControl) cells.get(2)));
    }

    @Test
    public void theShapeItemInsertsTheShapePickedInItsPopupAndTheTableItemATableOfTheChosenSize() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Position 6 is the shape item; it opens a popup whose options are found by tag, and tag
        // "4" is expected to insert a circle.
        tapInsertItem(main, 6);
        ViewGroup options = main.findViewById(ViewIds.popup_bottom_layout);
        assertTrue(options.findViewWithTag("4").performClick());
        shadowOf(Looper.getMainLooper()).idle();

        List<?> children = main.getLabelControl().getChildList().getItems();
        // The circle is expected to be the label's only child at this point.
        assertEquals(1, children.size());
        assertEquals(RectangleControl.RectangleType.Circle, ((RectangleControl) children.get(0)).getRectangleType());

        TableControl table = insertTable(main, 3, 4);
        assertEquals(3, table.getRowCount());
        assertEquals(4, table.getColumnCount());
        // The table fills the label inside a 2 mm margin.
        assertEquals(2f, table.getX(), 0.001f);
        assertEquals(2f, table.getY(), 0.001f);
        // The expected width is the label width minus the 2 mm margin on each side.
        assertEquals(main.getLabelControl().getLabelWidth() - 4f, table.getWidth(), 0.001f);
    }
}
