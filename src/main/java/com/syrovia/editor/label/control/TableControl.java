/*
 * Lays out and edits a label table whose cells are child controls stored row by row. Column
 * widths, row heights, line width and merged ranges are held as properties. distributeRowHeights
 * and distributeColumnWidths rescale the lists to the control's size, and LayoutCache turns the
 * lists and merges into cell positions, visibility and the line rectangles that onDraw fills.
 * Merged ranges are Rects whose left and right hold 1-based rows and whose top and bottom hold
 * 1-based columns, while cell Points carry the column in x and the row in y. Saving runs
 * writeOpen, then the property writes, then writeClose, with a TableSnapshot supplying trimmed
 * lists in between.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.parser.FloatList;
import com.syrovia.editor.label.parser.RectList;
import com.syrovia.editor.label.utils.EditorLength;

import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Children are row-major: the cell at 1-based row r and column c is child (r - 1) *
 * getColumnWidths().size() + c - 1, so every structural edit must keep the child list in step with
 * the width and height lists.
 */
public class TableControl extends ContainerControl {
    public static final PropertyDef widthProp2;
    public static final PropertyDef heightProp3;
    public static final PropertyDef lineWidthProp;
    public static final PropertyDef rowCountProp;
    public static final PropertyDef colCountProp;
    public static final PropertyDef rowHeightsProp;
    public static final PropertyDef colWidthsProp;
    public static final PropertyDef mergedRangesProp;

    /**
     * Per child index, a map from cell type code (0 text, 1 barcode, 2 QR code, 3 image) to the
     * control last used for that type at that index, so insertChildOfType can switch a cell back
     * to an earlier control instead of building a new one.
     */
    private Map cellMap;

    static {
        // The defaults fit the default grid: three columns of 8 plus four 0.25 lines give 25, and
        // two rows of 5 plus three lines give 10.75; 8 and 5 are also the sizes
        // distributeColumnWidths and distributeRowHeights pad with when their list is empty.
        widthProp2 = new PropertyDef(TableControl.class, BaseControl.widthProp, 25.0F);
        heightProp3 = new PropertyDef(TableControl.class, BaseControl.heightProp, 10.75F);
        lineWidthProp = new PropertyDef(TableControl.class, "lineWidth", 0.25F, 4098);
        rowCountProp = new PropertyDef(TableControl.class, "rows;row;rowCount", 2, 4130);
        colCountProp = new PropertyDef(TableControl.class, "cols;col;colCount", 3, 4130);
        rowHeightsProp = new PropertyDef(TableControl.class, "rowHeight", null, 4098, FloatList.PARSER);
        colWidthsProp = new PropertyDef(TableControl.class, "colWidth", null, 4098, FloatList.PARSER);
        // Merged ranges are parsed by RectList.PARSER; each Rect keeps rows in left and right and
        // columns in top and bottom, both 1-based and inclusive.
        mergedRangesProp = new PropertyDef(TableControl.class, "group", null, 4130, RectList.PARSER);
    }

    @Override
    protected void onDraw(BaseControl.DrawContext context) {
        super.onDraw(context);

        // The line width in millimetres is converted to pixels and used both as the outer frame's
        // stroke and as the thickness of the inner lines; with no positive width nothing of the
        // grid is drawn.
        float scaledW = getManager().mmToPixels(getCellSpacing());
        if (scaledW <= 0) {
            return;
        }

        context.paint.setStrokeWidth(scaledW);
        context.paint.setStyle(Paint.Style.STROKE);

        // Insetting the frame by half the stroke keeps the whole stroke inside the control: for a
        // 4 px line the rectangle runs from 2 to width - 2, so the painted band covers 0 to 4 on
        // each edge.
        float halfWidth = scaledW / 2;

        context.canvas.drawRect(halfWidth, halfWidth, context.width - halfWidth, context.height - halfWidth, context.paint);
        context.paint.setStyle(Paint.Style.FILL);

        // Inner lines are already pixel rectangles built by LayoutCache, so they are filled rather
        // than stroked; layoutCache is assigned in resetSnapshot.
        for (RectF rect : (DzArrayList<RectF>) layoutCache.rectFrames) {
            context.canvas.drawRect(rect, context.paint);
        }
    }

    /**
     * Normalises the table on each dirty change: missing lists are created, counts clamped to
     * 1..30, sizes rescaled to the displayed size, invalid merges dropped and the child count
     * matched to the lists.
     */
    @Override
    public void setDirty(boolean value) {
        super.setDirty(value);

        if (getValue(rowHeightsProp) == null) {
            setValue(rowHeightsProp, new FloatList());
        }

        if (getValue(colWidthsProp) == null) {
            setValue(colWidthsProp, new FloatList());
        }

        if (getValue(mergedRangesProp) == null) {
            setValue(mergedRangesProp, new RectList());
        }

        // 30 is the cap on rows and columns that addRow, insertRow, setRowCount and their column
        // counterparts also enforce.
        int rowCount = getRowCount();
        if (rowCount < 1) {
            setInt(rowCountProp, 1);
        } else if (rowCount > 30) {
            setInt(rowCountProp, 30);
        }

        int colCount = getColumnCount();
        if (colCount < 1) {
            setInt(colCountProp, 1);
        } else if (colCount > 30) {
            setInt(colCountProp, 30);
        }

        // Rescaling pads each list up to its count before the lists are read back, so rc and cc
        // below are at least the counts.
        distributeRowHeights(getDisplayHeight());
        FloatList rowHeights = getRowHeights();

        distributeColumnWidths(getDisplayWidth());
        FloatList columnWidths = getColumnWidths();

        RectList unmergedRect = (RectList) getValue(mergedRangesProp);
        if (unmergedRect == null) {
            unmergedRect = new RectList();
            setValue(mergedRangesProp, unmergedRect);
        }

        // rc and cc are list sizes, which can exceed the counts after setRowCount or
        // setColumnCount shrinks the table; merges and children are checked against these sizes.
        int rc = rowHeights.size();
        int cc = columnWidths.size();
        // 删除越界或与前面区域重叠的合并区域
        for (int i = unmergedRect.size() - 1; i >= 0; i--) {
            Rect r = (Rect) unmergedRect.get(i);
            // A merge is kept when it starts at row and column 1 or later, is not inverted on
            // either axis and ends within the lists; since each entry is compared only with
            // earlier ones, the earlier of two overlapping merges survives, e.g. rows 1-2 columns
            // 1-2 followed by rows 2-3 column 2 leaves just the first.
            if (r.left >= 1 && r.top >= 1 && r.width() >= 0 && r.height() >= 0 && r.right <= rc && r.bottom <= cc) {
                for (int j = i - 1; j >= 0; j--) {
                    if (intersects((Rect) unmergedRect.get(j), r)) {
                        unmergedRect.remove(i);
                        break;
                    }
                }
            } else {
                unmergedRect.remove(i);
            }
        }
        int childCount = getChildCount();
        int expectedCount = rc * cc;
        // The row-major index arithmetic needs exactly rows times columns of children: extra
        // trailing children are cut and missing ones are appended as empty text cells.
        if (childCount > expectedCount) {
            children.resize(expectedCount);
        } else if (childCount < expectedCount) {
            while (childCount < expectedCount) {
                super.addChild(createEmptyCell());
                childCount++;
            }
        }
        // Reapplies the style as for an existing cell, so text cells keep auto height off without
        // their alignment being reset.
        for (int i = 0; i < expectedCount; i++) {
            Object child = getChild(i);
            if (child instanceof BaseControl)
                applyCellStyle((BaseControl) child, false);
        }
    }

    /**
     * Built when the cache is empty or stale; entries are keyed by the child index at build time.
     */
    private void buildCellMap() {
        // Replaces the whole cache, so controls remembered for other types at any index are
        // discarded; each child gets a fresh map holding just itself under its type code, and a
        // child of none of the four types gets an empty map.
        cellMap = new HashMap<Integer, Object>();
        List tableChildren = getChildList().getItems();

        if (tableChildren == null || tableChildren.size() <= 0) return;

        for (int i = 0; i < tableChildren.size(); ++i) {
            ContentControl control = (ContentControl) tableChildren.get(i);
            Map m = new HashMap<Integer, Object>();
            if (control instanceof TextControl) {
                m.put(0, control);
            } else if (control instanceof BarcodeControl) {
                m.put(1, control);
            } else if (control instanceof QRCodeControl) {
                m.put(2, control);
            } else if (control instanceof ImageControl) {
                m.put(3, control);
            }

            cellMap.put(i, m);
        }
    }

    /**
     * Matches the first selected item by identity against the children and returns its index, or
     * -1 when there are no children, no selection, or the first selected item is not a cell of
     * this table.
     */
    private int findSelectedIndex() {
        List tableChildren = getChildList().getItems();

        if (tableChildren == null || tableChildren.size() <= 0) return -1;

        List list = getSelectedList().getItems();
        if (list == null || list.size() <= 0) return -1;

        Object obj = list.get(0);
        for (int i = 0; i < tableChildren.size(); ++i) {
            if (tableChildren.get(i) == obj) return i;
        }

        return -1;
    }

    /**
     * Reports that this container takes no children from outside; its cells come from
     * createEmptyCell and insertChildOfType.
     */
    @Override
    public boolean acceptsChildren() {
        return false;
    }

    /**
     * Swaps the selected cell for a control of the given type code (0 text, 1 barcode, 2 QR code,
     * 3 image), reusing the control cached for that index and type when there is one. Returns
     * false when nothing in this table is selected, and true otherwise.
     */
    public boolean insertChildOfType(LabelParams manager, int typeIndex) {
        // The cache is built on first use.
        if (cellMap == null || cellMap.size() <= 0) {
            buildCellMap();
        }
        int selectedIndex = findSelectedIndex();

        if (selectedIndex == -1)
            return false;

        ContentControl selectedControl = (ContentControl) getChild(selectedIndex);
        Map mm = (Map) cellMap.get(selectedIndex);
        if (mm == null || !mm.containsValue(selectedControl)) {
            // Cells have moved since the cache was built, so it is rebuilt from the current
            // children.
            buildCellMap();
            mm = (Map) cellMap.get(selectedIndex);
        }
        ContentControl contents = null;

        // When the requested type is the cell's current type, the cached entry is the selected
        // control itself, so it is removed and reinserted unchanged.
        if (mm.containsKey(typeIndex)) {
            contents = (ContentControl) mm.get(typeIndex);
        } else {
            // A new text cell gets the same style as createEmptyCell's cells: fixed height and
            // centred both ways.
            if (typeIndex == 0) {
                contents = new TextControl(manager);
                ((TextControl) contents).setAutoHeight(false);
                contents.setVerAlignment(BaseControl.VerticalAlignment.Center);
                contents.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            } else if (typeIndex == 1) {
                contents = new BarcodeControl(manager);
            } else if (typeIndex == 2) {
                contents = new QRCodeControl(manager);
            } else if (typeIndex == 3) {
                contents = new ImageControl(manager);
            }

            // The new control takes over the selected cell's content, content type and data-column
            // binding, so switching type keeps what the cell shows, and it is cached for later
            // switches back.
            if (contents != null) {
                contents.setContent(selectedControl.getContent());
                contents.setContentType(selectedControl.getContentType());
                contents.setDataColumn(selectedControl.getDataColumn());
                contents.setDataColumnName(selectedControl.getDataColumnName());
                contents.setDataColumn(selectedControl.getDataColumn());

                mm.put(typeIndex, contents);
            }
        }

        List controls = new ArrayList();
        if (contents != null) {
            // The replacement goes into the same child index so its row-major position and any
            // merge covering it stay valid; it becomes the whole selection, and resetSnapshot,
            // which rebuilds the layout cache unless given xorYKey, is then called with
            // pendingState.
            if (removeChildAt(selectedIndex)) {
                contents.setSelectedType(SelectionManager.SelectedType.First);
                insertChild(selectedIndex, contents);
                controls.add(contents);
            }

            SelectionManager selectionManager = getSelectionManager();
            selectionManager.setSelection(controls);
            resetSnapshot(pendingState);
        }

        return true;
    }

    /**
     * Result of getMergeType: NotMerged for a cell outside every multi-cell merge, MergedMaster
     * for the top-left cell of a merge, MergedClient for the other cells it covers.
     */
    public enum MergeType {
        NotMerged,
        MergedMaster,
        MergedClient
    }

    /**
     * Table geometry computed once in the constructor from the current lists, counts and merges:
     * cell bounds per control in millimetres and inner line rectangles in pixels. Building one
     * also sets each cell's position, size and visibility, so constructing it rearranges the
     * children.
     */
    protected class LayoutCache {
        /**
         * Inner grid lines in pixels, filled by onDraw after the outer frame.
         */
        protected final DzArrayList rectFrames;
        /**
         * Maps each placed cell control to its full area in millimetres before the 0.25 inset;
         * drawChild paints the cell background over it.
         */
        protected final Map boundsByControl;
        /**
         * Counts captured at build time; the lists may hold more entries than these.
         */
        protected final int rowCount;
        protected final int colCount;

        protected LayoutCache() {
            this.rectFrames = new DzArrayList();
            this.boundsByControl = new HashMap();
            FloatList rowHeights = TableControl.this.getRowHeights();
            FloatList colWidths = TableControl.this.getColumnWidths();
            int colWidthsSize = colWidths.size();
            this.rowCount = TableControl.this.getRowCount();
            this.colCount = TableControl.this.getColumnCount();
            // 作为标记：被合并区域覆盖（非主单元格）的位置都指向它
            Rect paintableRange = new Rect(1, 1, this.rowCount, this.colCount);
            // rectArray[row][col] stays null for a plain cell, holds the merge Rect for a merge's
            // top-left cell, and holds the paintableRange marker for the other cells the merge
            // covers.
            Rect[][] rectArray = new Rect[this.rowCount][];
            // 某行下方的横线在该列处被合并区域遮住
            boolean[][] hiddenRowLines = new boolean[this.rowCount][];
            // 某列右侧的竖线在该行处被合并区域遮住
            boolean[][] hiddenColumnLines = new boolean[this.rowCount][];

            for (int i = 0; i < this.rowCount; ++i) {
                rectArray[i] = new Rect[this.colCount];
                hiddenRowLines[i] = new boolean[this.colCount];
                hiddenColumnLines[i] = new boolean[this.colCount];
            }

            RectList unmergedRect = (RectList) TableControl.this.getValue(TableControl.mergedRangesProp);

            // Each merge is clipped to the grid first, so an entry reaching past a shrunk table
            // marks only existing cells, and a clipped range that is inverted or a single cell is
            // skipped by isMultiCell; the top-left cell is set after the covered cells so it is
            // not left as the marker.
            for (int i = unmergedRect.size() - 1; i >= 0; --i) {
                Rect mergeRange = intersectRect(unmergedRect.get(i), paintableRange);
                if (isMultiCell(mergeRange)) {
                    for (int row = mergeRange.left - 1; row < mergeRange.right; ++row) {
                        for (int col = mergeRange.top - 1; col < mergeRange.bottom; ++col) {
                            rectArray[row][col] = paintableRange;
                        }
                    }

                    rectArray[mergeRange.left - 1][mergeRange.top - 1] = mergeRange;
                }
            }

            // Visibility is set for every child in the list grid, which uses colWidthsSize as the
            // row stride: cells beyond the counts become Gone, covered cells Invisible, the rest
            // Visible. With 4 width entries but colCount 3, child 7 is row 1 column 3 (0-based)
            // and is Gone.
            for (int row = rowHeights.size() - 1; row >= 0; --row) {
                for (int col = colWidthsSize - 1; col >= 0; --col) {
                    Object child = TableControl.this.getChild(row * colWidthsSize + col);
                    if (child instanceof BaseControl) {
                        BaseControl cell = (BaseControl) child;
                        if (row < this.rowCount && col < this.colCount) {
                            if (rectArray[row][col] == paintableRange) {
                                cell.setVisibility(BaseControl.Visibility.Invisible);
                            } else {
                                cell.setVisibility(BaseControl.Visibility.Visible);
                            }
                        } else {
                            cell.setVisibility(BaseControl.Visibility.Gone);
                        }
                    }
                }
            }

            // Cells start one line width in from the edge and each column or row advances by its
            // size plus one line: with spacing 0.25 and widths 8, columns start at x 0.25, 8.5 and
            // 16.75.
            float spacing = TableControl.this.getCellSpacing();

            float y = spacing;
            for (int row = 0; row < this.rowCount; ++row) {
                float rowHeight = ((EditorLength) rowHeights.get(row)).value;
                float x = spacing;
                for (int col = 0; col < this.colCount; ++col) {
                    float colWidth = ((EditorLength) colWidths.get(col)).value;
                    Rect range = rectArray[row][col];
                    if (range != paintableRange) {
                        Object child = TableControl.this.getChild(row * colWidthsSize + col);
                        if (child instanceof BaseControl) {
                            float width;
                            float height;
                            // A master cell grows by each further column and row of its range plus
                            // the line before it, and the lines inside the range are flagged
                            // hidden. For rows 1-2 and columns 1-2 with widths 8 and spacing 0.25
                            // the width is 8 + 0.25 + 8 = 16.25, and the vertical line right of
                            // column 1 is hidden in both rows.
                            if (range != null) {
                                width = colWidth;
                                for (int top = range.top; top < range.bottom; top++) {
                                    width += spacing + ((EditorLength) colWidths.get(top)).value;
                                    for (int i = range.left - 1; i < range.right; i++) {
                                        hiddenColumnLines[i][top - 1] = true;
                                    }
                                }
                                height = rowHeight;
                                for (int left = range.left; left < range.right; left++) {
                                    height += spacing + ((EditorLength) rowHeights.get(left)).value;
                                    for (int i = range.top - 1; i < range.bottom; i++) {
                                        hiddenRowLines[left - 1][i] = true;
                                    }
                                }
                            } else {
                                width = colWidth;
                                height = rowHeight;
                            }

                            BaseControl cell = (BaseControl) child;
                            // The control sits 0.25 inside its area on each side so the grid line
                            // stays clear; an area under 1 gets a 0.5 control centred in it, and
                            // one under 0.5 a 0.5 control at its start. Width 8 at x 0.25 gives x
                            // 0.5 and width 7.5; width 0.8 at x 0.25 gives x 0.4 and width 0.5.
                            if (width >= 1.0F) {
                                cell.setX(x + 0.25F);
                                cell.setWidth(width - 0.5F);
                            } else if (width >= 0.5F) {
                                cell.setX((width - 0.5F) / 2.0F + x);
                                cell.setWidth(0.5F);
                            } else {
                                cell.setX(x);
                                cell.setWidth(0.5F);
                            }

                            if (height >= 1.0F) {
                                cell.setY(y + 0.25F);
                                cell.setHeight(height - 0.5F);
                            } else if (height >= 0.5F) {
                                cell.setY((height - 0.5F) / 2.0F + y);
                                cell.setHeight(0.5F);
                            } else {
                                cell.setY(y);
                                cell.setHeight(0.5F);
                            }

                            this.boundsByControl.put(cell, new CellBounds(x, y, width, height));
                        }
                    }

                    // x advances column by column even past covered cells, so later columns land
                    // in place whatever the merges.
                    x += colWidth + spacing;
                }

                y += rowHeight + spacing;
            }

            // Lines are built in millimetres first. For each row boundary the columns are scanned:
            // a run of columns whose line is not hidden becomes one segment, a run ending at a
            // hidden column stops at that column's start x, and a run reaching the last column
            // stops at the inner right edge, pos - spacing.
            DzArrayList lines = new DzArrayList();
            float lineX = 0.0F;
            float lineY = 0.0F;

            // 横线
            for (int row = 0; row < this.rowCount - 1; ++row) {
                // lineY is the top of the gap under the row: with spacing 0.25 and a first row of
                // 5, the first line runs from y 5.25 to 5.5, just below the row that ends at 5.25.
                lineY += ((EditorLength) rowHeights.get(row)).value + spacing;
                int col = 0;
                float pos = spacing;
                while (col < this.colCount) {
                    float start;
                    while (true) {
                        if (col >= this.colCount) {
                            start = -1.0F;
                            break;
                        }
                        float colWidth = ((EditorLength) colWidths.get(col)).value;
                        if (!hiddenRowLines[row][col]) {
                            start = pos;
                            break;
                        }
                        col++;
                        pos += colWidth + spacing;
                    }
                    // No visible column is left on this boundary, so its scan ends.
                    if (col >= this.colCount) {
                        break;
                    }
                    while (col < this.colCount) {
                        float colWidth = ((EditorLength) colWidths.get(col)).value;
                        if (hiddenRowLines[row][col]) {
                            lines.add(new RectF(start, lineY, pos, lineY + spacing));
                            break;
                        }
                        col++;
                        pos += colWidth + spacing;
                    }
                    // Without merges a boundary yields one segment; with three columns of 8 and
                    // spacing 0.25 it spans x 0.25 to 24.75, the inner edges of the outer frame.
                    if (col >= this.colCount) {
                        lines.add(new RectF(start, lineY, pos - spacing, lineY + spacing));
                    }
                }
            }

            // 竖线
            for (int col = 0; col < this.colCount - 1; ++col) {
                lineX += ((EditorLength) colWidths.get(col)).value + spacing;
                int row = 0;
                float pos = spacing;
                while (row < this.rowCount) {
                    float start;
                    while (true) {
                        if (row >= this.rowCount) {
                            start = -1.0F;
                            break;
                        }
                        float rowHeight = ((EditorLength) rowHeights.get(row)).value;
                        if (!hiddenColumnLines[row][col]) {
                            start = pos;
                            break;
                        }
                        row++;
                        pos += rowHeight + spacing;
                    }
                    if (row >= this.rowCount) {
                        break;
                    }
                    while (row < this.rowCount) {
                        float rowHeight = ((EditorLength) rowHeights.get(row)).value;
                        if (hiddenColumnLines[row][col]) {
                            lines.add(new RectF(lineX, start, lineX + spacing, pos));
                            break;
                        }
                        row++;
                        pos += rowHeight + spacing;
                    }
                    if (row >= this.rowCount) {
                        lines.add(new RectF(lineX, start, lineX + spacing, pos - spacing));
                    }
                }
            }

            // Each millimetre rectangle is converted edge by edge to pixels for onDraw.
            LabelParams manager = TableControl.this.getManager();
            for (Object item : lines) {
                RectF line = (RectF) item;
                this.rectFrames.add(new RectF(manager.mmToPixels(line.left), manager.mmToPixels(line.top),
                        manager.mmToPixels(line.right), manager.mmToPixels(line.bottom)));
            }
        }

        /**
         * Returns null for a null control or one not placed in this build, such as a cell covered
         * by a merge or beyond the counts; drawChild then paints no background for it.
         */
        CellBounds getCellBounds(BaseControl control) {
            if (control == null) {
                return null;
            } else {
                return !this.boundsByControl.containsKey(control) ? null : (CellBounds) this.boundsByControl.get(control);
            }
        }

        /**
         * Holds an area as a RectF built from origin and size, so right is x + width and bottom is
         * y + height.
         */
        class CellBounds {
            final RectF bounds;

            CellBounds(float x, float y, float width, float height) {
                this.bounds = new RectF(x, y, width + x, height + y);
            }
        }
    }

    /**
     * Inclusive test in the table's convention: the point's y (row) is checked against left..right
     * and its x (column) against top..bottom, so Point(2, 3), column 2 row 3, lies in Rect(3, 1,
     * 4, 2).
     */
    protected static boolean containsPoint(Rect rect, Point pt) {
        if (pt.y >= rect.left && pt.y <= rect.right && pt.x >= rect.top && pt.x <= rect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive overlap test on both axes, so ranges sharing a single row or column edge count as
     * intersecting: rows 1-2 and 2-3 overlap at row 2.
     */
    protected static boolean intersects(Rect r1, Rect r2) {
        if (Math.max(r1.left, r2.left) > Math.min(r1.right, r2.right)) {
            return false;
        }
        if (Math.max(r1.top, r2.top) > Math.min(r1.bottom, r2.bottom)) {
            return false;
        }
        return true;
    }

    /**
     * Empty means inverted on either axis; a single-cell Rect with left equal to right and top
     * equal to bottom is not empty, while Rect(31, 31, 0, 0), used as a starting value, is.
     */
    protected static boolean isEmptyRect(Rect rect) {
        return rect.right < rect.left || rect.bottom < rect.top;
    }

    /**
     * True when the range covers more than one cell without being inverted: Rect(2, 1, 3, 1), rows
     * 2-3 of column 1, qualifies; Rect(2, 1, 2, 1), one cell, does not, and neither does an
     * inverted range.
     */
    protected static boolean isMultiCell(Rect range) {
        return (range.right > range.left && range.bottom >= range.top) || (range.right >= range.left && range.bottom > range.top);
    }

    /**
     * Clips r1 to r2 without checking overlap, so the result can be inverted; callers test it with
     * isMultiCell or isEmptyRect.
     */
    protected static Rect intersectRect(Rect r1, Rect r2) {
        return new Rect(Math.max(r1.left, r2.left), Math.max(r1.top, r2.top), Math.min(r1.right, r2.right), Math.min(r1.bottom, r2.bottom));
    }

    /**
     * Point of the range's first cell, column in x and row in y, the form cellIndexOf and
     * findMergeIndex take.
     */
    protected static Point topLeftOf(Rect rect) {
        return new Point(rect.top, rect.left);
    }

    /**
     * Rows come from the points' y and columns from their x, so one cell Point(c, r) gives Rect(r,
     * c, r, c).
     */
    protected static Rect rectFromPoints(Point pt1, Point pt2) {
        return new Rect(pt1.y, pt1.x, pt2.y, pt2.x);
    }

    /**
     * Grows the range to include 1-based row rowIndex and column colIndex, or collapses an empty
     * range onto that one cell; a null rect is ignored.
     */
    protected static void extendRect(Rect rect, int rowIndex, int colIndex) {
        if (rect != null) {
            if (isEmptyRect(rect)) {
                rect.right = rowIndex;
                rect.left = rowIndex;
                rect.bottom = colIndex;
                rect.top = colIndex;
            } else {
                if (rect.left > rowIndex) {
                    rect.left = rowIndex;
                }
                if (rect.right < rowIndex) {
                    rect.right = rowIndex;
                }
                if (rect.top > colIndex) {
                    rect.top = colIndex;
                }
                if (rect.bottom < colIndex) {
                    rect.bottom = colIndex;
                }
            }
        }
    }

    /**
     * Same as extendRect with the cell given as a Point, row in y and column in x; a null rect or
     * point leaves things unchanged.
     */
    protected static void extendRectToPoint(Rect rect, Point pt) {
        if (rect != null && pt != null) {
            if (isEmptyRect(rect)) {
                rect.left = pt.y;
                rect.right = pt.y;
                rect.top = pt.x;
                rect.bottom = pt.x;
            } else {
                if (rect.left > pt.y) {
                    rect.left = pt.y;
                }
                if (rect.right < pt.y) {
                    rect.right = pt.y;
                }
                if (rect.top > pt.x) {
                    rect.top = pt.x;
                }
                if (rect.bottom < pt.x) {
                    rect.bottom = pt.x;
                }
            }
        }
    }

    /**
     * Grows union to cover rect, copying rect outright when union is empty; mergeCells builds its
     * bounding range this way.
     */
    protected static void unionRect(Rect union, Rect rect) {
        if (union != null && rect != null) {
            if (isEmptyRect(union)) {
                union.left = rect.left;
                union.top = rect.top;
                union.right = rect.right;
                union.bottom = rect.bottom;
            } else {
                if (union.left > rect.left) {
                    union.left = rect.left;
                }
                if (union.right < rect.right) {
                    union.right = rect.right;
                }
                if (union.top > rect.top) {
                    union.top = rect.top;
                }
                if (union.bottom < rect.bottom) {
                    union.bottom = rect.bottom;
                }
            }
        }
    }

    /**
     * Point of the range's last cell, column in x and row in y.
     */
    protected static Point bottomRightOf(Rect rect) {
        return new Point(rect.bottom, rect.right);
    }

    /**
     * Row-major child index of a 1-based cell, bounded by the list sizes, or -1 outside them; with
     * 3 columns Point(2, 2) gives 3 * 1 + 2 - 1 = 4.
     */
    protected int cellIndexOf(Point range) {
        AbstractCollection rowHeights = getRowHeights();
        AbstractCollection colWidths = getColumnWidths();

        if (range.x >= 1 && range.x <= colWidths.size()) {
            if (range.y >= 1 && range.y <= rowHeights.size()) {
                return colWidths.size() * (range.y - 1) + range.x - 1;
            }
        }

        return -1;
    }

    /**
     * Scans from the end so that, where stored merges overlap, the latest entry containing the
     * cell wins; a null point or no match gives -1.
     */
    protected int findMergeIndex(Point range) {
        if (range == null) {
            return -1;
        }

        RectList unmergedRect = (RectList) getValue(mergedRangesProp);
        for (int i = unmergedRect.size() - 1; i >= 0; i--) {
            if (containsPoint(unmergedRect.get(i), range)) {
                return i;
            }
        }

        return -1;
    }

    public TableControl(LabelParams manager) {
        super(manager, "Cells");
    }

    /**
     * Paints the cell background over its full area before the cell draws itself. When printing it
     * is opaque black for an anti-colour cell and opaque white otherwise; outside printing a
     * selected cell gets the selection colour when drawing for the editor, an anti-colour cell its
     * first colour or the background colour, and any other cell colour 0, which is fully
     * transparent.
     */
    @Override
    protected void drawChild(BaseControl childControl, Canvas canvas, DrawResult drawResult) {
        LabelParams manager = getManager();
        if (childControl.isSupportSelect()) {
            int color = 0;
            if (drawResult == DrawResult.Print) {
                // 打印时，只处理反色
                color = childControl.isAntiColor() ? 0xFF000000 : 0xFFFFFFFF;
            } else {
                // 编辑时，外框色优先于反色
                if (drawResult == DrawResult.Editor && childControl.hasSelection())
                    color = manager.getTableCellSelectedColor();
                else if (childControl.isAntiColor()) {
                    int[] colors = childControl.getColorArray();
                    color = (colors != null && colors.length > 0 ? colors[0] : getManager().backgroundColor);
                }
            }

            // Cells without cached bounds, such as those covered by a merge, get no background.
            LayoutCache.CellBounds cellBounds = layoutCache.getCellBounds(childControl);
            if (cellBounds != null) {
                Paint colorPaint = createSelectionPaint(getSelectionFlags());
                colorPaint.setColor(color);
                colorPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(manager.mmToViewRect(cellBounds.bounds), colorPaint);
            }
        }

        // A text cell in editing mode is not drawn by the table, though its background is still
        // painted above.
        boolean cont = true;
        if (childControl instanceof TextControl) {
            TextControl textChild = (TextControl) childControl;
            if (textChild.isEditing()) {
                cont = false;
            }
        }

        if (cont)
            super.drawChild(childControl, canvas, drawResult);
    }

    /**
     * Pending changes are committed before the snapshot so the written lists include them;
     * savedState stays set until writeClose, and properties written in between go through the
     * snapshot branch of writeStringProperty.
     */
    @Override
    public void writeOpen(XmlSerializer s, String tag, Iterable parentChain) throws IOException {
        commitPending();
        savedState = new TableSnapshot();
        super.writeOpen(s, tag, parentChain);
    }

    /**
     * Clearing savedState after the base close sends later property writes back to the live
     * values.
     */
    @Override
    public void writeClose(XmlSerializer s, String tag, Iterable parentChain) throws IOException {
        super.writeClose(s, tag, parentChain);
        savedState = null;
    }

    /**
     * While a snapshot exists, widths, heights and merges are written from its trimmed copies
     * rather than from the live lists, which can be longer than the counts; other keys, and any
     * write outside writeOpen and writeClose, take the base path.
     */
    @Override
    public void writeStringProperty(XmlSerializer s, PropertyDef key, String text) throws IOException {
        TableSnapshot snapshot = this.savedState;
        if (snapshot == null) {
            super.writeStringProperty(s, key, text);
        } else if (key == colWidthsProp) {
            XmlDocs.writeTextTag(s, key.name, snapshot.columnWidths.toString(), text);
        } else if (key == rowHeightsProp) {
            XmlDocs.writeTextTag(s, key.name, snapshot.rowHeights.toString(), text);
        } else if (key == mergedRangesProp) {
            XmlDocs.writeTextTag(s, key.name, snapshot.mergeRects.toString(), text);
        } else {
            super.writeStringProperty(s, key, text);
        }
    }

    /**
     * Except for xorYKey, setSizeInternal gets the size of the smallest table whose cells are 0.5
     * each way, the lists are rescaled to the displayed size, and layoutCache is rebuilt from
     * them. For 3 columns with 0.25 lines the width passed is 1.5 + 1.0 = 2.5.
     */
    @Override
    protected void resetSnapshot(PropertyDef key) {
        super.resetSnapshot(key);
        if (key == BaseControl.xorYKey) return;
        int rows = getRowCount();
        int cols = getColumnCount();
        this.setSizeInternal((cols * 0.5f) + ((cols + 1) * getCellSpacing()), (rows * 0.5f) + ((rows + 1) * getCellSpacing()));
        distributeColumnWidths(getDisplayWidth());
        distributeRowHeights(getDisplayHeight());
        this.layoutCache = new LayoutCache();
    }

    public FloatList getColumnWidths() {
        return (FloatList) getValue(colWidthsProp);
    }

    /**
     * Returns the clipped merge containing the cell, or the single-cell range when the cell is
     * unmerged or its merge clips to nothing.
     */
    public Rect getMergedRect(Point cell) {
        int idx = findMergeIndex(cell);
        if (idx < 0) {
            return rectFromPoints(cell, cell);
        }

        RectList mergeRects = (RectList) getValue(mergedRangesProp);
        Rect result = intersectRect(mergeRects.get(idx), new Rect(1, 1, getRowCount(), getColumnCount()));
        if (isEmptyRect(result)) {
            return rectFromPoints(cell, cell);
        }
        return result;
    }

    /**
     * Merge range of a child control, found through its row-major position.
     */
    public Rect getMergedRectOf(BaseControl childControl) {
        return getMergedRect(cellOf(childControl));
    }

    public int getColumnCount() {
        return getInt(colCountProp);
    }

    /**
     * Index is 1-based; values outside the list give 0.
     */
    public float getColumnWidth(int index) {
        FloatList colWidths = getColumnWidths();
        if (index <= 0 || index > colWidths.size()) return 0f;
        return ((EditorLength) colWidths.get(index - 1)).value;
    }

    /**
     * Sums the first colCount widths plus one line per column and one more; three columns of 8
     * with 0.25 lines give 24 + 1 = 25.
     */
    protected void updateTableWidth() {
        AbstractList colWidths = getColumnWidths();
        int colCount = getColumnCount();
        float totalWidth = (colCount + 1) * getCellSpacing();
        for (int i = 0; i < colCount; i++) {
            totalWidth += ((EditorLength) colWidths.get(i)).value;
        }
        super.setOrthogonalSize(totalWidth);
    }

    /**
     * Index is 1-based; an out-of-range index or an unchanged width returns false. A cloned list
     * is stored through setValue instead of editing the stored one, and the table width is then
     * recomputed from the widths, so other columns keep their sizes.
     */
    public boolean setColumnWidth(int index, double width) {
        FloatList oldColWidths = getColumnWidths();
        if (index <= 0 || index > oldColWidths.size()) {
            return false;
        }

        if (((EditorLength) oldColWidths.get(index - 1)).equalsValue(width)) {
            return false;
        }
        FloatList colWidths = (FloatList) oldColWidths.clone();
        colWidths.set(index - 1, new EditorLength(width));
        setValue(colWidthsProp, colWidths);
        updateTableWidth();
        return true;
    }

    /**
     * Inserts before column beforeColumn (1-based), or before the selected cell's column when
     * beforeColumn is zero or negative; count + 1 appends through addColumn. The new column copies
     * the width of the column it is inserted before.
     */
    public boolean insertColumn(int beforeColumn) {
        if (getColumnCount() >= 30) return false;

        int pos = beforeColumn;
        // 非正数时使用当前选中的单元格
        if (pos <= 0) {
            Point selectedCell = getSelectedCell();
            if (selectedCell == null) {
                return false;
            }
            pos = selectedCell.x;
        }
        if (pos == getColumnCount() + 1) {
            return addColumn();
        } else if (pos <= 0 || pos > getColumnCount()) {
            return false;
        }
        // colCount is the new column count, which the cell insertions below use as the row stride.
        FloatList oldColWidths = getColumnWidths();
        int colCount = oldColWidths.size() + 1;
        int rowCount = getRowHeights().size();

        FloatList colWidths = (FloatList) oldColWidths.clone();
        float tmp = ((EditorLength) colWidths.get(pos - 1)).value;
        colWidths.add(pos - 1, new EditorLength(tmp));

        setValue(colWidthsProp, colWidths);

        // Rows are filled top to bottom: once each row above i has its extra cell, row i starts at
        // i * colCount. With 3 columns becoming 4 and pos 2, cells go in at 1 and then 5.
        for (int i = 0; i < rowCount; i++) {
            insertChild((i * colCount) + pos - 1, createEmptyCell());
        }

        // Merges starting at or after the column shift right, those ending before it stay, and
        // those spanning it widen by one: columns 2-3 with pos 2 become 3-4, columns 1-3 become
        // 1-4.
        boolean isMergeRangesChanged = false;
        RectList mergeList = (RectList) getValue(mergedRangesProp);
        if (mergeList != null && !mergeList.isEmpty()) {
            RectList tarRanges = new RectList(mergeList.size());
            for (int j = 0; j < mergeList.size(); j++) {
                Rect curRange = (Rect) mergeList.get(j);
                if (curRange.top >= pos) {
                    tarRanges.add(new Rect(curRange.left, curRange.top + 1, curRange.right, curRange.bottom + 1));
                    isMergeRangesChanged = true;
                } else if (curRange.bottom < pos) {
                    tarRanges.add(curRange);
                } else {
                    tarRanges.add(new Rect(curRange.left, curRange.top, curRange.right, curRange.bottom + 1));
                    isMergeRangesChanged = true;
                }
            }

            if (isMergeRangesChanged) {
                setValue(mergedRangesProp, tarRanges);
            }
        }

        // The list and children already have the new column, so addColumn just raises the count
        // and rescales every width to the table width. Three widths of 8 becoming four in a
        // 25-wide table share 25 - 1.25 = 23.75, so each becomes 5.9375.
        addColumn();

        return true;
    }

    /**
     * Deletes column index (1-based), or the selected cell's column when index is zero or
     * negative; a one-column table is left alone. The selection taken first is used at the end to
     * select the cell now at that position.
     */
    public boolean deleteColumn(int index) {
        if (getColumnCount() <= 1) {
            return false;
        }

        Point selectedCell = getSelectedCell();
        int pos = index;

        // 非正数时使用当前选中的单元格
        if (pos <= 0) {
            if (selectedCell == null) return false;
            pos = selectedCell.x;
        }

        if (pos > getColumnCount() || pos <= 0) {
            return false;
        }

        // colCount is the new count and the stride for removal: with 4 columns becoming 3 and pos
        // 2, cells are removed at 1 and then 4, since row 0 is already one shorter when row 1 is
        // handled.
        FloatList oldColWidths = getColumnWidths();
        int colCount = oldColWidths.size() - 1;
        int rowCount = getRowHeights().size();
        FloatList colWidths = (FloatList) oldColWidths.clone();
        colWidths.remove(pos - 1);
        setValue(colWidthsProp, colWidths);

        for (int i = 0; i < rowCount; i++) {
            super.removeChildAt((i * colCount) + pos - 1);
        }

        // Merges after the column shift left, those starting at it keep their start and lose one
        // column at the end, those before it stay, and those spanning it shrink by one.
        boolean isMergeRangesChanged = false;
        RectList mergeList = (RectList) getValue(mergedRangesProp);
        if (mergeList != null && !mergeList.isEmpty()) {
            RectList tarRanges = new RectList(mergeList.size());
            for (int j = 0; j < mergeList.size(); j++) {
                Rect curRange = mergeList.get(j);
                if (curRange.top > pos) {
                    tarRanges.add(new Rect(curRange.left, curRange.top - 1, curRange.right, curRange.bottom - 1));
                    isMergeRangesChanged = true;
                } else if (curRange.top == pos) {
                    tarRanges.add(new Rect(curRange.left, curRange.top, curRange.right, curRange.bottom - 1));
                    isMergeRangesChanged = true;
                } else if (curRange.bottom < pos) {
                    tarRanges.add(curRange);
                } else {
                    Rect afterRect = new Rect(curRange.left, curRange.top, curRange.right, curRange.bottom - 1);
                    if (isMultiCell(afterRect)) { //使合并区域缩至1行时要取消合并状态
                        tarRanges.add(afterRect);
                    }
                    isMergeRangesChanged = true;
                }
            }

            if (isMergeRangesChanged) {
                setValue(mergedRangesProp, tarRanges);
            }
        }

        // The list and children already lack the column; removeColumn lowers the count and
        // rescales the remaining widths to the table width.
        removeColumn();

        // 强制选中一个Cell
        if (selectedCell != null) {
            // The old position is clamped to the new last column, so deleting the final column
            // selects its left neighbour.
            if (selectedCell.x > getColumnCount()) {
                selectedCell.x = getColumnCount();
            }
            int newSelectedCellIndex = cellIndexOf(selectedCell);
            if (newSelectedCellIndex >= 0) {
                Object newSelectedObj = getChild(newSelectedCellIndex);
                if (newSelectedObj instanceof BaseControl) {
                    getSelectionManager().selectControl((BaseControl) newSelectedObj);
                }
            }
        }

        return true;
    }

    /**
     * Accepts 1 to 30 and returns false when setInt does. Growing appends copies of the last width
     * and inserts empty cells at the end of each row, from the last row up so positions still to
     * fill do not move: 2 rows going from 3 to 4 columns insert at 6, then at 3. Shrinking leaves
     * extra widths and cells; LayoutCache marks them Gone and TableSnapshot trims the widths when
     * saving.
     */
    public boolean setColumnCount(int count) {
        if (count < 1 || count > 30) return false;

        if (!setInt(colCountProp, count)) {
            return false;
        }

        FloatList colWidths = getColumnWidths();

        int oldValue = colWidths.size();
        if (count > oldValue) {
            colWidths = (FloatList) colWidths.clone();

            float tmp = ((EditorLength) colWidths.get(oldValue - 1)).value;
            for (int i = oldValue; i < count; i++) {
                colWidths.add(new EditorLength(tmp));
            }

            setValue(colWidthsProp, colWidths);
            for (int i = getRowHeights().size(); i > 0; i--) {
                for (int j = oldValue; j < count; j++) {
                    insertChild(i * oldValue, createEmptyCell());
                }
            }
        }
        distributeColumnWidths(getWidth());

        return true;
    }

    /**
     * Lowers the column count by one through setColumnCount, refusing to go below 1.
     */
    public boolean removeColumn() {
        int colCount = getColumnCount();
        if (colCount <= 1) {
            return false;
        } else {
            return setColumnCount(colCount - 1);
        }
    }

    /**
     * Raises the column count by one through setColumnCount, refusing to go above 30.
     */
    public boolean addColumn() {
        int colCount = getColumnCount();
        if (colCount >= 30) {
            return false;
        } else {
            return setColumnCount(colCount + 1);
        }
    }

    /**
     * The minimum of 3 columns matches the default column count.
     */
    public int getMinColumns() {
        return 3;
    }

    /**
     * The minimum of 2 rows matches the default row count.
     */
    public int getMinRows() {
        return 2;
    }

    /**
     * Without the isFlagSet0xc flag the limit comes from the owning label: 80% of its height when
     * the label is wide, otherwise half of getPageWidth, that is 40% of the label width; with the
     * flag it is 30.
     */
    public double getMaxWidth() {
        if (!isFlagSet0xc()) {
            LabelControl lc = (LabelControl) getDocument().getSelf();
            if (lc.isWide()) {
                return lc.getLabelHeight() * 0.8;
            } else {
                return getPageWidth() * 0.5;
            }
        } else {
            return 30.0d;
        }
    }

    // 取 0.25 的整数倍，至少 0.25
    public double getDefaultLineWidth() {
        // Four percent of the smaller of page width and max width, floored to quarters: 20 gives
        // 0.8, which floors to three quarters, 0.75, and anything under 6.25 still gives 0.25.
        return Math.max(1, (int) Math.floor(Math.min(getPageWidth(), getMaxWidth()) * 0.04 / 0.25)) * 0.25;
    }

    /**
     * 80% of the owning label's width, or 30 when isFlagSet0xc is set.
     */
    public double getPageWidth() {
        if (!isFlagSet0xc()) {
            return ((LabelControl) getDocument().getSelf()).getLabelWidth() * 0.8;
        } else {
            return 30.0d;
        }
    }

    public FloatList getRowHeights() {
        return (FloatList) getValue(rowHeightsProp);
    }

    /**
     * Converts a child's row-major index into Point(column, row), both 1-based, using the width
     * list size as the stride; index 4 with 3 columns gives Point(2, 2). A control that is not a
     * child gives null.
     */
    public Point cellOf(BaseControl childControl) {
        int cellIndex = indexOfChild(childControl);
        if (cellIndex < 0) {
            return null;
        }

        int colCount = getColumnWidths().size();
        return new Point((cellIndex % colCount) + 1, (cellIndex / colCount) + 1);
    }

    /**
     * Bounding range of the selected cells, or null when none is selected; the inverted start
     * value makes the first cell found replace it. When fewer than a quarter of the cells are
     * selected the selected controls are walked, otherwise every cell is asked hasSelection: with
     * 6 cells and one selected, 4 < 6 picks the first way.
     */
    public Rect getSelectionRect() {
        SelectionManager selectionManager = getSelectionManager();
        Rect selectionRect = new Rect(31, 31, 0, 0);

        if (selectionManager.getCount() * 4 < getRowCount() * getColumnCount()) {
            for (Object element : selectionManager.getControls()) {
                if (element instanceof BaseControl) {
                    BaseControl control = (BaseControl) element;
                    if (control.getParent() == this) {
                        extendRectToPoint(selectionRect, cellOf(control));
                    }
                }
            }
        } else {
            int colCount = getColumnWidths().size();
            for (int row = getRowCount(); row > 0; row--) {
                for (int col = getColumnCount(); col > 0; col--) {
                    Object child = getChild((row - 1) * colCount + col - 1);
                    if (child instanceof BaseControl && ((BaseControl) child).hasSelection()) {
                        extendRect(selectionRect, row, col);
                    }
                }
            }
        }

        return isEmptyRect(selectionRect) ? null : selectionRect;
    }

    /**
     * Top-left cell of the selection as Point(column, row), or null with no selection.
     */
    public Point getSelectedCell() {
        Rect range = getSelectionRect();
        if (range == null) {
            return null;
        }
        return topLeftOf(range);
    }

    /**
     * Index is 1-based; values outside the list give 0.
     */
    public float getRowHeight(int index) {
        FloatList rowHeights = getRowHeights();
        if (index <= 0 || index > rowHeights.size()) return 0f;
        return ((EditorLength) rowHeights.get(index - 1)).value;
    }

    /**
     * Sums the first rowCount heights plus one line per row and one more; two rows of 5 with 0.25
     * lines give 10 + 0.75 = 10.75.
     */
    protected void updateTableHeight() {
        AbstractList rowHeights = getRowHeights();
        int rowCount = getRowCount();
        float totalHeight = (rowCount + 1) * getCellSpacing();
        for (int i = 0; i < rowCount; i++) {
            totalHeight += ((EditorLength) rowHeights.get(i)).value;
        }
        super.setSizeAlongAxis(totalHeight);
    }

    /**
     * Auto height is turned off for every text cell; alignment is centred only for new cells, so
     * existing cells keep their alignment.
     */
    protected void applyCellStyle(BaseControl child, boolean isNewCell) {
        if (child instanceof TextControl) {
            TextControl textChild = (TextControl) child;
            textChild.setAutoHeight(false);
            if (isNewCell) {
                textChild.setHorAlignment(BaseControl.HorizontalAlignment.Center);
                textChild.setVerAlignment(BaseControl.VerticalAlignment.Center);
            }
        }
    }

    /**
     * Filler cell used wherever the grid gains a position: an empty text control styled as new and
     * marked not loaded and not dirty.
     */
    protected BaseControl createEmptyCell() {
        TextControl cell = new TextControl(getManager());
        cell.setLoaded(false);
        applyCellStyle(cell, true);
        cell.setDirty(false);
        return cell;
    }

    public boolean addRow() {
        int rowCount = getRowCount();
        if (rowCount >= 30) {
            return false;
        } else {
            return setRowCount(rowCount + 1);
        }
    }

    /**
     * Row counterpart of insertColumn: the position comes from beforeRow or the selected cell's
     * row, and the new row copies the height of the row it precedes.
     */
    public boolean insertRow(int beforeRow) {
        if (getRowCount() >= 30) return false;

        int pos = beforeRow;
        // 非正数时使用当前选中的单元格
        if (pos <= 0) {
            Point selectedCell = getSelectedCell();
            if (selectedCell == null) {
                return false;
            }
            pos = selectedCell.y;
        }

        if (pos == getRowCount() + 1) {
            return addRow();
        } else if (pos <= 0 || pos > getRowCount()) {
            return false;
        }

        FloatList rowHeights = getRowHeights();
        int colCount = getColumnWidths().size();

        rowHeights = (FloatList) rowHeights.clone();
        float tmp = ((EditorLength) rowHeights.get(pos - 1)).value;
        rowHeights.add(pos - 1, new EditorLength(tmp));

        setValue(rowHeightsProp, rowHeights);

        // Rows are stored one after another, so the whole new row goes in as colCount cells at the
        // same index, each pushing the previous one right.
        int startIndex = (pos - 1) * colCount;
        for (int i = 0; i < colCount; i++) {
            insertChild(startIndex, createEmptyCell());
        }

        // Merges starting at or below the row move down, those ending above it stay, and those
        // spanning it grow by one row.
        boolean isMergeRangesChanged = false;
        RectList mergeList = (RectList) getValue(mergedRangesProp);
        if (mergeList != null && !mergeList.isEmpty()) {
            RectList tarRanges = new RectList(mergeList.size());
            for (int j = 0; j < mergeList.size(); j++) {
                Rect curRange = (Rect) mergeList.get(j);
                if (curRange.left >= pos) {
                    tarRanges.add(new Rect(curRange.left + 1, curRange.top, curRange.right + 1, curRange.bottom));
                    isMergeRangesChanged = true;
                } else if (curRange.right < pos) {
                    tarRanges.add(curRange);
                } else {
                    tarRanges.add(new Rect(curRange.left, curRange.top, curRange.right + 1, curRange.bottom));
                    isMergeRangesChanged = true;
                }
            }

            if (isMergeRangesChanged) {
                setValue(mergedRangesProp, tarRanges);
            }
        }

        // The list and cells already include the row; addRow raises the count and rescales heights
        // to the table height.
        addRow();

        return true;
    }

    /**
     * Row counterpart of deleteColumn; a one-row table is left alone.
     */
    public boolean deleteRow(int row) {
        if (getRowCount() <= 1) {
            return false;
        }

        Point selectedCell = getSelectedCell();
        int pos = row;

        // 非正数时使用当前选中的单元格
        if (pos <= 0) {
            if (selectedCell == null) {
                return false;
            }
            pos = selectedCell.y;
        }

        if (pos > getRowCount() || pos <= 0) {
            return false;
        }

        FloatList rowHeights = getRowHeights();
        int colCount = getColumnWidths().size();
        rowHeights = (FloatList) rowHeights.clone();
        rowHeights.remove(pos - 1);
        setValue(rowHeightsProp, rowHeights);

        // A row's cells are contiguous, so removing at startIndex colCount times takes the whole
        // row.
        int startIndex = (pos - 1) * colCount;
        for (int i = 0; i < colCount; i++) {
            super.removeChildAt(startIndex);
        }

        // Merges below the row move up, those starting at it keep their start and lose one row at
        // the end, those above it stay, and those spanning it shrink by one.
        boolean isMergeRangesChanged = false;
        RectList mergeList = (RectList) getValue(mergedRangesProp);
        if (mergeList != null && !mergeList.isEmpty()) {
            RectList tarRanges = new RectList(mergeList.size());
            for (int j = 0; j < mergeList.size(); j++) {
                Rect curRange = mergeList.get(j);
                int mergeHeadColIndex = curRange.left;
                if (mergeHeadColIndex > pos) {
                    tarRanges.add(new Rect(curRange.left - 1, curRange.top, curRange.right - 1, curRange.bottom));
                    isMergeRangesChanged = true;
                } else if (mergeHeadColIndex == pos) {
                    tarRanges.add(new Rect(curRange.left, curRange.top, curRange.right - 1, curRange.bottom));
                    isMergeRangesChanged = true;
                } else if (curRange.right < pos) {
                    tarRanges.add(curRange);
                } else {
                    Rect afterRect = new Rect(curRange.left, curRange.top, curRange.right - 1, curRange.bottom);
                    if (isMultiCell(afterRect)) { //使合并区域缩至1行时要取消合并状态
                        tarRanges.add(afterRect);
                    }
                    isMergeRangesChanged = true;
                }
            }

            if (isMergeRangesChanged) {
                setValue(mergedRangesProp, tarRanges);
            }
        }

        removeRow();

        // 强制选中一个Cell
        if (selectedCell != null) {
            // The old position is clamped to the new last row, so deleting the final row selects
            // the row above.
            if (selectedCell.y > getRowCount()) {
                selectedCell.y = getRowCount();
            }
            int newSelectedCellIndex = cellIndexOf(selectedCell);
            if (newSelectedCellIndex >= 0) {
                Object newSelectedObj = getChild(newSelectedCellIndex);
                if (newSelectedObj instanceof BaseControl) {
                    getSelectionManager().selectControl((BaseControl) newSelectedObj);
                }
            }
        }

        return true;
    }

    public boolean removeRow() {
        int rowCount = getRowCount();
        if (rowCount <= 1) {
            return false;
        } else {
            return setRowCount(rowCount - 1);
        }
    }

    /**
     * Accepts 1 to 30 and returns false when setInt does. Growing appends copies of the last
     * height and, since new rows come last, appends their cells after the last child; shrinking
     * keeps extra heights and cells, as setColumnCount does. Heights are then rescaled to the
     * table height.
     */
    public boolean setRowCount(int count) {
        if (count < 1 || count > 30) return false;

        if (!setInt(rowCountProp, count)) {
            return false;
        }

        FloatList rowHeights = getRowHeights();
        int oldValue = rowHeights.size();
        if (count > oldValue) {
            rowHeights = (FloatList) rowHeights.clone();
            float tmp = ((EditorLength) rowHeights.get(oldValue - 1)).value;
            for (int i = oldValue; i < count; i++) {
                rowHeights.add(new EditorLength(tmp));
            }
            setValue(rowHeightsProp, rowHeights);
            // One empty cell per column of each new row: with 3 columns, 2 rows becoming 4 add 6
            // cells.
            int offset = (count - oldValue) * getColumnWidths().size();
            while (offset > 0) {
                super.addChild(createEmptyCell());
                offset--;
            }
        }
        distributeRowHeights(getHeight());
        return true;
    }

    public int getRowCount() {
        return getInt(rowCountProp);
    }

    /**
     * Rescales the row heights so rows plus rowCount + 1 lines fill len. A missing list is
     * created, and a short one padded with its last height, or 5 when empty. Heights are scaled by
     * the available space over the sum of the first rowCount rows, or split evenly when that sum
     * is 0: with 0.25 lines, two rows of 5 and len 20.75 the ratio is 20 / 10 = 2 and each row
     * becomes 10.
     */
    protected void distributeRowHeights(double len) {
        int rowCount = getRowCount();
        double availableSpace = len - ((rowCount + 1) * getCellSpacing());

        FloatList rowHeights = getRowHeights();
        if (rowHeights == null) {
            rowHeights = new FloatList();
            setValue(rowHeightsProp, rowHeights);
        }

        if (rowHeights.size() < rowCount) {
            float tmp;
            if (rowHeights.isEmpty()) {
                tmp = 5f;
            } else {
                tmp = ((EditorLength) rowHeights.get(rowHeights.size() - 1)).value;
            }

            while (rowHeights.size() < rowCount) {
                rowHeights.add(new EditorLength(tmp));
            }
        }

        // Entries beyond rowCount are left out of the sum but are still scaled by the ratio.
        double oldHeight = 0;
        for (int i = 0; i < rowCount; i++) {
            oldHeight += ((EditorLength) rowHeights.get(i)).value;
        }

        rowHeights = (FloatList) rowHeights.clone();
        if (oldHeight == 0) {
            for (int i = 0; i < rowCount; i++) {
                rowHeights.set(i, new EditorLength(availableSpace / rowCount));
            }
        } else {
            double ratio = availableSpace / oldHeight;
            for (int i = 0; i < rowHeights.size(); i++) {
                rowHeights.set(i, new EditorLength(((EditorLength) rowHeights.get(i)).value * ratio));
            }
        }

        setValue(rowHeightsProp, rowHeights);
    }

    /**
     * Column counterpart of distributeRowHeights, padding with the last width or 8: three columns
     * of 8 in a 49-wide table with 0.25 lines get 48 / 24 = 2 as the ratio and become 16 each.
     */
    protected void distributeColumnWidths(double len) {
        int colCount = getColumnCount();
        double availableSpace = len - ((colCount + 1) * getCellSpacing());

        FloatList colWidths = getColumnWidths();
        if (colWidths == null) {
            colWidths = new FloatList();
            setValue(colWidthsProp, colWidths);
        }

        if (colWidths.size() < colCount) {
            float tmp;
            if (colWidths.isEmpty()) {
                tmp = 8f;
            } else {
                tmp = ((EditorLength) colWidths.get(colWidths.size() - 1)).value;
            }

            while (colWidths.size() < colCount) {
                colWidths.add(new EditorLength(tmp));
            }
        }

        double oldWidth = 0;
        for (int i = 0; i < colCount; i++) {
            oldWidth += ((EditorLength) colWidths.get(i)).value;
        }

        colWidths = (FloatList) colWidths.clone();
        if (oldWidth == 0) {
            for (int i = 0; i < colCount; i++) {
                colWidths.set(i, new EditorLength(availableSpace / colCount));
            }
        } else {
            double ratio = availableSpace / oldWidth;
            for (int i = 0; i < colWidths.size(); i++) {
                colWidths.set(i, new EditorLength(((EditorLength) colWidths.get(i)).value * ratio));
            }
        }

        setValue(colWidthsProp, colWidths);
    }

    /**
     * Hit testing on a cell goes to applyDrag with the position, coordinates and extra map; the
     * child argument is not used.
     */
    @Override
    protected BaseControl hitTestChild(BaseControl child, HitTestPosition pos, float px, float py, Map extra) {
        return applyDrag(pos, px, py, extra);
    }

    /**
     * Empty override, so no overlay pass is drawn for the table's children.
     */
    @Override
    protected void drawChildrenWithOverlays(BaseControl.DrawContext context) {
    }

    /**
     * Each child is hit-tested through hitTestInset with an inset of 0.5.
     */
    @Override
    protected BaseControl.HitTestResult hitTestControl(BaseControl child, PointF pt) {
        return child.hitTestInset(pt, 0.5f);
    }

    /**
     * True when any cell accepts the text; empty text or a table with no cells gives false.
     */
    @Override
    public boolean acceptsText(String text) {
        if (StringUtils.isEmpty(text)) return false;

        List tableChildren = getChildList().getItems();
        if (tableChildren == null || tableChildren.size() <= 0) return false;
        for (Object obj : tableChildren) {
            BaseControl conobj = (BaseControl) obj;
            if (conobj.acceptsText(text)) return true;
        }

        return false;
    }

    /**
     * True when any cell accepts the string; empty text or a table with no cells gives false.
     */
    @Override
    public boolean acceptsString(String text) {
        if (StringUtils.isEmpty(text)) return false;

        List tableChildren = getChildList().getItems();
        if (tableChildren == null || tableChildren.size() <= 0) return false;

        for (Object obj : tableChildren) {
            BaseControl conobj = (BaseControl) obj;
            if (conobj.acceptsString(text)) return true;
        }

        return false;
    }

    /**
     * Delegates to the first cell whose acceptsString accepts the path, returning null when none
     * does or the path is empty.
     */
    @Override
    public String resolvePath(String path) {
        if (StringUtils.isEmpty(path)) return null;

        List tableChildren = getChildList().getItems();
        if (tableChildren == null || tableChildren.size() <= 0) return null;
        for (Object obj : tableChildren) {
            BaseControl conobj = (BaseControl) obj;
            if (conobj.acceptsString(path)) return conobj.resolvePath(path);
        }

        return null;
    }

    /**
     * Once the base accepts the width, sizes along that axis are rescaled; when isSideways is true
     * the axes swap, so width drives the row heights.
     */
    @Override
    public boolean setWidth(float w) {
        if (!super.setWidth(w)) return false;
        if (isSideways()) {
            distributeRowHeights(w);
        } else {
            distributeColumnWidths(w);
        }
        return true;
    }

    /**
     * Once the base accepts the height, sizes along that axis are rescaled; when isSideways is
     * true height drives the column widths.
     */
    @Override
    public boolean setHeight(float h) {
        if (!super.setHeight(h)) return false;
        if (isSideways()) {
            distributeColumnWidths(h);
        } else {
            distributeRowHeights(h);
        }
        return true;
    }

    /**
     * Caps the line width so each row and column can keep 0.5: when lines plus half-units reach a
     * dimension the width becomes (size - count * 0.5) / (count + 1). For a 10.75-high table with
     * 2 rows, 3 * lw + 1 reaches 10.75 at 3.25, so anything larger is cut to 3.25. After setDouble
     * succeeds both lists are rescaled to the new spacing.
     */
    public boolean setLineWidth(double lineWidth) {
        if ((getRowCount() + 1) * lineWidth + getRowCount() * 0.5f >= getHeight()) {
            lineWidth = Math.min(lineWidth, (getHeight() - getRowCount() * 0.5f) / (getRowCount() + 1));
        }

        if ((getColumnCount() + 1) * lineWidth + getColumnCount() * 0.5f >= getWidth()) {
            lineWidth = Math.min(lineWidth, (getWidth() - getColumnCount() * 0.5f) / (getColumnCount() + 1));
        }

        if (!setDouble(lineWidthProp, lineWidth)) {
            return false;
        }
        distributeColumnWidths(getWidth());
        distributeRowHeights(getHeight());
        return true;
    }

    /**
     * Line width in millimetres; it is both the gap between cells and the outer frame thickness.
     */
    public float getCellSpacing() {
        return getFloat(lineWidthProp);
    }

    public boolean setLineWidth(float lineWidth) {
        return setLineWidth((double) lineWidth);
    }


    public boolean setColumnWidth(int index, float width) {
        return setColumnWidth(index, (double) width);
    }

    public boolean setRowHeight(int index, float height) {
        return setRowHeight(index, (double) height);
    }

    /**
     * Index is 1-based; an out-of-range index or an unchanged height returns false. A cloned list
     * is stored and the table height recomputed from the heights, so other rows keep their sizes.
     */
    public boolean setRowHeight(int index, double height) {
        FloatList oldRowHeights = getRowHeights();
        if (index <= 0 || index > oldRowHeights.size()) {
            return false;
        }

        if (((EditorLength) oldRowHeights.get(index - 1)).equalsValue(height)) {
            return false;
        }
        FloatList rowHeights = (FloatList) oldRowHeights.clone();
        rowHeights.set(index - 1, new EditorLength(height));
        setValue(rowHeightsProp, rowHeights);
        updateTableHeight();
        return true;
    }

    /**
     * Removing a cell control keeps the cell count: a text cell is cleared and restyled in place
     * with its selection state kept, and any other control gets a fresh empty cell inserted at its
     * index before it is removed, with the selection moved to the new cell. Items that are not
     * controls go to the base.
     */
    @Override
    public boolean removeChild(Object child) {
        if (child instanceof BaseControl) {
            int cellIndex = indexOfChild(child);
            if (cellIndex < 0) return false;
            BaseControl control = (BaseControl) child;

            if (control instanceof TextControl) {
                SelectionManager.SelectedType st = control.getSelectedType();
                control.clear();
                applyCellStyle(control, true);
                control.setSelectedType(st);
                return true;
            }

            BaseControl emptyControl = createEmptyCell();
            insertChild(cellIndex, emptyControl);
            SelectionManager selectionManager = getSelectionManager();
            selectionManager.replaceControl(control, emptyControl);

            return super.removeChild(child);
        } else {
            return super.removeChild(child);
        }
    }

    /**
     * x and y cannot be set as properties on a table; other keys follow the base rules.
     */
    @Override
    protected boolean canSetValue(PropertyDef key) {
        if (key != BaseControl.xProp && key != BaseControl.yProp) {
            return super.canSetValue(key);
        }
        return false;
    }

    /**
     * Type entry pairing this class with the Table creator.
     */
    @Override
    public TagRegistry.ClassEntry getType() {
        return tableTypeInfo;
    }

    @Override
    public int getMaxChildCount() {
        return 796;
    }

    /**
     * 合并单元格
     * @param targetCells 需要合并的单元格控件
     * @return 成功合并后，返回值为被合并单元格的Master Cell引用
     */
    public BaseControl mergeCells(List targetCells) {
        if (targetCells == null || targetCells.size() < 2) {
            return null;
        }

        // The union starts empty and grows by each target's current merge range, so picking one
        // cell of an existing merge pulls the whole merge in; cells at row 1 column 1 and row 2
        // column 2 give Rect(1, 1, 2, 2).
        Rect modRect = new Rect(31, 31, 0, 0);
        for (Object obj : targetCells) {
            BaseControl control = (BaseControl) obj;
            Rect curRect = getMergedRectOf(control);
            if (curRect != null) {
                unionRect(modRect, curRect);
            }
        }

        if (!isMultiCell(modRect)) {
            return null;
        }

        // If both corners fall in the same stored merge the range is already merged and null is
        // returned. Otherwise every merge touching the range is dropped, the range appended, and
        // the cell at its top-left returned as master when setValue succeeds.
        int leftTopCellIndex = findMergeIndex(topLeftOf(modRect));
        int rightBottomCellIndex = findMergeIndex(bottomRightOf(modRect));
        if (leftTopCellIndex < 0 || leftTopCellIndex != rightBottomCellIndex) {
            RectList mergeList = (RectList) ((RectList) getValue(mergedRangesProp)).clone();
            for (int i = mergeList.size() - 1; i >= 0; i--) {
                if (intersects(modRect, mergeList.get(i))) {
                    mergeList.remove(i);
                }
            }
            mergeList.add(modRect);
            return setValue(mergedRangesProp, mergeList) ? (BaseControl) getChild(cellIndexOf(new Point(modRect.top, modRect.left))) : null;
        }

        return null;
    }

    /**
     * 取消合并单元格
     * @param targetCell 需要取消合并的单元格
     * @return 成功取消时返回true；单元格未合并时返回false
     */
    public boolean removeMerge(BaseControl targetCell) {
        // Removes the latest stored merge containing the cell, working on a clone; a control that
        // is not a child finds no merge and gives false.
        Point cell = cellOf(targetCell);
        int dirtyMergeIndex = findMergeIndex(cell);
        if (dirtyMergeIndex < 0) {
            return false;
        }

        RectList mergeList = (RectList) ((RectList) getValue(mergedRangesProp)).clone();
        mergeList.remove(dirtyMergeIndex);
        return setValue(mergedRangesProp, mergeList);
    }

    /**
     * 获取单元格的合并状态
     */
    public MergeType getMergeType(Point cell) {
        // The merge is clipped to the current counts first, and a clip leaving one cell or none
        // counts as unmerged. The master is the clipped top-left: for rows 2-3 and columns 1-2,
        // Point(1, 2) is master and Point(2, 3) a client.
        int dirtyMergeIndex = findMergeIndex(cell);
        if (dirtyMergeIndex < 0) {
            return MergeType.NotMerged;
        }

        RectList mergeList = (RectList) getValue(mergedRangesProp);
        Rect mergedRect = intersectRect(mergeList.get(dirtyMergeIndex),
                new Rect(1, 1, getRowCount(), getColumnCount()));
        if (!isMultiCell(mergedRect)) {
            return MergeType.NotMerged;
        }

        if (mergedRect.left == cell.y && mergedRect.top == cell.x) {
            return MergeType.MergedMaster;
        } else {
            return MergeType.MergedClient;
        }
    }

    /**
     * 获取单元格的合并状态
     */
    public MergeType getMergeTypeOf(BaseControl cell) {
        return getMergeType(cellOf(cell));
    }

    /**
     * Creator for the Table tag; the creation context is cast to LabelParams and becomes the
     * manager.
     */
    private static final XmlDocs.ClassCreator tableCreator = new XmlDocs.ClassCreator() {
        @Override
        public String getTagName() {
            return "Table";
        }

        @Override
        public Object create(XmlDocs.CreatorContext context) {
            return new TableControl((LabelParams) context);
        }
    };

    protected static final TagRegistry.ClassEntry tableTypeInfo =
            new TagRegistry.ClassEntry(TableControl.class, tableCreator);

    /**
     * Orders merges by descending first row, then descending first column, so TableSnapshot writes
     * a merge starting at row 3 before one starting at row 1.
     */
    public static final Comparator rectOrderComparator = new Comparator<Rect>() {
        @Override
        public int compare(Rect r1, Rect r2) {
            if (r2.left - r1.left != 0) {
                return r2.left - r1.left;
            }

            return r2.top - r1.top;
        }
    };
    /**
     * Non-null only between writeOpen and writeClose.
     */
    protected TableControl.TableSnapshot savedState;
    /**
     * Rebuilt in resetSnapshot; onDraw and drawChild read it.
     */
    protected TableControl.LayoutCache layoutCache;

    /**
     * Copies taken at save time: width and height lists trimmed to the counts, cloned only when
     * trimming is needed, and merges clipped to the grid, with single-cell or empty results
     * dropped and the rest sorted by rectOrderComparator.
     */
    protected class TableSnapshot {
        protected final FloatList columnWidths;
        protected final FloatList rowHeights;
        protected final RectList mergeRects;

        TableSnapshot() {
            FloatList oldColWidths = getColumnWidths();
            int colWidthsSize = oldColWidths.size();
            int colCount = getColumnCount();
            if (colWidthsSize > colCount) {
                oldColWidths = (FloatList) oldColWidths.clone();
                oldColWidths.truncate(colCount);
            }
            this.columnWidths = oldColWidths;

            FloatList oldRowHeights = getRowHeights();
            int rowHeightsSize = oldRowHeights.size();
            int rowCount = getRowCount();
            if (rowHeightsSize > rowCount) {
                oldRowHeights = (FloatList) oldRowHeights.clone();
                oldRowHeights.truncate(rowCount);
            }
            this.rowHeights = oldRowHeights;

            RectList oldMergeRects = (RectList) getValue(mergedRangesProp);
            oldMergeRects = (RectList) oldMergeRects.clone();
            Rect mergeBoundary = new Rect(1, 1, rowCount, colCount);
            for (int i = oldMergeRects.size() - 1; i >= 0; i--) {
                Rect modMergeRect = intersectRect(oldMergeRects.get(i), mergeBoundary);
                if (isMultiCell(modMergeRect)) {
                    oldMergeRects.set(i, modMergeRect);
                } else {
                    oldMergeRects.remove(i);
                }
            }

            oldMergeRects.sort(rectOrderComparator);
            this.mergeRects = oldMergeRects;
        }
    }
}
