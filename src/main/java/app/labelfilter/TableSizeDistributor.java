/*
 * Keeps one distributor per table control, each holding a snapshot of that table's column widths
 * and row heights, and evens them out on request. bindTable reads widths and heights through the
 * table's 1-based indices and sums them. distributeColumns and distributeRows split each total
 * equally and write the new sizes back. The snapshot is taken only when bindTable runs, which
 * getInstance does once per table, so later size changes on the table are not seen until bindTable
 * is called again.
 */
package app.labelfilter;

import com.syrovia.editor.label.control.TableControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableSizeDistributor {
    private static Map instances;
    private TableControl table;
    private List columnWidths;
    private float totalColumnWidth;
    private int columnCount;
    private float columnStartOffset;
    private List rowHeights;
    private float totalRowHeight;
    private int rowCount;
    private float rowStartOffset;

    private List columnCache = new ArrayList();
    private List rowCache = new ArrayList();

    private TableSizeDistributor(TableControl tableControl) {
        bindTable(tableControl);
    }

    /**
     * Instances are cached in a static map keyed by the control and created lazily, so repeated
     * calls for the same control return the same object and the map keeps it alive.
     */
    public static TableSizeDistributor getInstance(TableControl tableControl) {
        if (instances == null) {
            instances = new HashMap();
        }

        if (!instances.containsKey(tableControl)) {
            TableSizeDistributor distributor = new TableSizeDistributor(tableControl);
            instances.put(tableControl, distributor);
        }

        return (TableSizeDistributor) instances.get(tableControl);
    }

    private void applyColumnWidths() {
        if (columnWidths != null && !columnWidths.isEmpty()) {
            for (int index = 0; index < columnWidths.size(); index++) {
                float width = (Float) columnWidths.get(index);
                // List index 0 is table column 1.
                table.setColumnWidth(index + 1, width);
            }
        }
    }

    private void applyRowHeights() {
        if (rowHeights != null && !rowHeights.isEmpty()) {
            for (int index = 0; index < rowHeights.size(); index++) {
                float height = (Float) rowHeights.get(index);
                table.setRowHeight(index + 1, height);
            }
        }
    }

    public void distributeColumns() {
        if (columnCount <= 0) {
            return;
        }

        // E.g. widths 10, 20 and 30 total 60, so each of the 3 columns becomes 20; a table with no
        // columns, or a distributor that was never bound, returns above.
        float width = totalColumnWidth / columnCount;
        columnWidths.clear();

        for (int i = 0; i < columnCount; i++) {
            columnWidths.add(width);
        }

        columnCache = new ArrayList();
        applyColumnWidths();
    }

    public void distributeRows() {
        if (rowCount <= 0) {
            return;
        }

        float height = totalRowHeight / rowCount;
        rowHeights.clear();

        for (int i = 0; i < rowCount; i++) {
            rowHeights.add(height);
        }

        rowCache = new ArrayList();
        applyRowHeights();
    }

    public void bindTable(TableControl tableControl) {
        // A null control keeps the previous state; for a new instance it leaves the counts at
        // zero, so the distribute methods do nothing.
        if (tableControl == null) {
            return;
        }

        table = tableControl;

        columnWidths = new ArrayList();
        totalColumnWidth = 0.0F;
        columnStartOffset = 0.0F;
        int columnCount = table.getColumnCount();

        for (int index = 1; index <= columnCount; index++) {
            float width = table.getColumnWidth(index);
            columnWidths.add(width);
        }

        columnCache = new ArrayList();

        // The count starts at zero; count and total are taken from the columns if the table has
        // any.
        this.columnCount = 0;
        if (columnWidths != null && !columnWidths.isEmpty()) {
            this.columnCount = columnWidths.size();
            float total = 0.0F;

            // The loop body is empty; the update clause adds each width to total.
            for (Iterator iterator = columnWidths.iterator(); iterator.hasNext(); total += (Float) iterator.next()) {
            }

            totalColumnWidth = total;
        }

        columnStartOffset = totalColumnWidth - (this.columnCount - 1) * 0.5F;

        rowHeights = new ArrayList();
        totalRowHeight = 0.0F;
        rowStartOffset = 0.0F;
        int rowCount = table.getRowCount();

        // Rows are read the same way as columns, with the same 1-based indexing and zero-count
        // handling.
        for (int index = 1; index <= rowCount; index++) {
            float height = table.getRowHeight(index);
            rowHeights.add(height);
        }

        rowCache = new ArrayList();

        this.rowCount = 0;
        if (rowHeights != null && !rowHeights.isEmpty()) {
            this.rowCount = rowHeights.size();
            float total = 0.0F;

            for (Iterator iterator = rowHeights.iterator(); iterator.hasNext(); total += (Float) iterator.next()) {
            }

            totalRowHeight = total;
        }

        rowStartOffset = totalRowHeight - (this.rowCount - 1) * 0.5F;
    }
}
