/*
 * Lets the user set a print count for each selected row of the label's sheet, and reports the
 * counts through PrintNumberCallback at load and after each change. loadItems builds a
 * SheetRowData for each sheet row whose index is in selectedRows and puts a header item at
 * position 0; printNumbers gets one entry of 1 for each item, the header included. The adapter
 * shows both lists, and its onNumberChanged builds a new count list, hands it to the adapter and
 * calls notifyResult. A change at position 0 applies to every entry at once, and counts are held
 * to 1..500.
 */
package com.syrovia.weidabase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.weidabase.adapter.DataSetPrintNumAdapter;

import model.SheetRowData;

import app.resource2.ViewIds;
import app.drawable.LayoutRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSetPrintNumberFragment extends DzBaseFragment {
    private final CmActivity activity;
    private final LabelControl labelControl;
    /**
     * Sheet row indexes to show; contains is called with a boxed Integer, so entries must be
     * Integers to match.
     */
    private final List selectedRows;
    private final PrintNumberCallback callback;

    private DzExcel excel;
    private DzExcel.DzSheet sheet;
    private List items;
    /**
     * Replaced by a new list on each change instead of being edited in place; the same list object
     * goes to the adapter and to the callback.
     */
    private DzArrayList printNumbers;
    /**
     * Counts stay within 1..500.
     */
    private final int maxNumber = 500;
    private final int minNumber = 1;
    private DataSetPrintNumAdapter adapter;

    /**
     * Used by the fragment manager when it re-creates the fragment with its dialog; with no label
     * nothing is loaded.
     */
    public DataSetPrintNumberFragment() {
        this(null, null, null, null);
    }

    public DataSetPrintNumberFragment(CmActivity activity, LabelControl labelControl, List selectedRows, PrintNumberCallback callback) {
        this.activity = activity;
        this.labelControl = labelControl;
        this.selectedRows = selectedRows;
        this.callback = callback;
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new DataSetPrintNumAdapter(activity, this.excel, this.items, this.printNumbers,
                maxNumber, minNumber) {
            @Override
            public void onNumberChanged(int rowPosition, int newNumber, int clickType) {
                DzArrayList updatedNumbers = new DzArrayList();
                // clickType 0 decrements, 1 sets the typed number and 2 increments.
                if (clickType == 0) {
                    // Position 0 is the header row, and a change there applies to every entry.
                    if (rowPosition == 0) {
                        for (int i = 0; i < printNumbers.size(); i++) {
                            int number = (int) printNumbers.get(i);
                            number--;
                            if (number <= minNumber) {
                                number = minNumber;
                            }
                            updatedNumbers.add(number);
                        }
                    } else {
                        for (int i = 0; i < printNumbers.size(); i++) {
                            int number = (int) printNumbers.get(i);
                            if (rowPosition == i) {
                                number--;
                                if (number <= minNumber) {
                                    number = minNumber;
                                }
                            }
                            updatedNumbers.add(number);
                        }
                    }
                } else if (clickType == 1) {
                    if (rowPosition == 0) {
                        for (int i = 0; i < printNumbers.size(); i++) {
                            // Every entry takes newNumber, clamped; e.g. 600 sets all counts to
                            // 500, and 0 sets them all to 1.
                            int number = newNumber;
                            if (number >= maxNumber) {
                                number = maxNumber;
                            } else if (number <= minNumber) {
                                number = minNumber;
                            }
                            updatedNumbers.add(number);
                        }
                    } else {
                        for (int i = 0; i < printNumbers.size(); i++) {
                            int number = (int) printNumbers.get(i);
                            if (rowPosition == i) {
                                number = newNumber;
                            }
                            // The clamp runs on every entry here, not only on the changed one.
                            if (number >= maxNumber) {
                                number = maxNumber;
                            } else if (number <= minNumber) {
                                number = minNumber;
                            }
                            updatedNumbers.add(number);
                        }
                    }
                } else if (clickType == 2) {
                    if (rowPosition == 0) {
                        for (int i = 0; i < printNumbers.size(); i++) {
                            int number = (int) printNumbers.get(i);
                            // For example, counts [1, 3, 500] become [2, 4, 500] when the header's
                            // plus is used.
                            number++;
                            if (number >= maxNumber) {
                                number = maxNumber;
                            }
                            updatedNumbers.add(number);
                        }
                    } else {
                        for (int i = 0; i < printNumbers.size(); i++) {
                            int number = (int) printNumbers.get(i);
                            if (rowPosition == i) {
                                number++;
                                if (number >= maxNumber) {
                                    number = maxNumber;
                                }
                            }
                            updatedNumbers.add(number);
                        }
                    }
                }
                // The field is swapped first so that the adapter and notifyResult both see the new
                // list.
                printNumbers = updatedNumbers;
                adapter.setValues(printNumbers);
                adapter.notifyDataSetChanged();
                notifyResult();
            }
        };
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Here the sheet must not be null. Null columnNames give an empty header list, and
     * buildCellMap then returns null cells.
     */
    private SheetRowData createHeaderItem() {
        SheetRowData sheetRowData = new SheetRowData();
        List headerList = this.sheet.columnNames != null ? new ArrayList(this.sheet.columnNames) : new ArrayList();
        int size = headerList.size();
        sheetRowData.rowIndex = 0;
        sheetRowData.columnCount = size;
        sheetRowData.images = new HashMap();
        sheetRowData.cells = buildCellMap(headerList, size);
        return sheetRowData;
    }

    /**
     * Returns early, leaving items and printNumbers null, when there is no label, data or sheet.
     * The sheet comes straight from excelSource.sheet rather than being looked up by name.
     */
    private void loadItems() {
        if (labelControl == null) {
            return;
        }
        ExcelData excelSource = labelControl.getExcelData();
        if (excelSource == null) {
            return;
        }
        this.sheet = excelSource.sheet;
        this.excel = excelSource.excel;
        if (sheet == null) {
            return;
        }
        this.items = new ArrayList();
        this.printNumbers = new DzArrayList();
        List rowValues = this.sheet.rows;
        Map overrideMap = this.sheet.images;
        int columnCount = this.sheet.columnNames != null ? this.sheet.columnNames.size() : 0;
        // Rows outside selectedRows are skipped, and the kept rows stay in sheet order.
        for (int rowIndex = 1; rowIndex < this.sheet.rowCount; rowIndex++) {
            if (selectedRows.contains(rowIndex)) {
                Map rowOverride = new HashMap();
                Map cells = new HashMap();
                List cellValues = new ArrayList();
                if (rowValues != null && rowIndex < rowValues.size() && rowValues.get(rowIndex) != null) {
                    cellValues = (List) rowValues.get(rowIndex);
                }
                for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                    // cell keys are 1-based "row_column"
                    String coordinate = rowIndex + 1 + "_" + (columnIndex + 1);
                    if (overrideMap.containsKey(coordinate)) {
                        rowOverride.put(columnIndex, overrideMap.get(coordinate));
                    } else if (columnIndex < cellValues.size()) {
                        cells.put(columnIndex, cellValues.get(columnIndex));
                    } else {
                        cells.put(columnIndex, "");
                    }
                }
                SheetRowData sheetRowData = new SheetRowData();
                sheetRowData.rowIndex = rowIndex;
                sheetRowData.columnCount = columnCount;
                sheetRowData.cells = cells;
                sheetRowData.images = rowOverride;
                this.items.add(sheetRowData);
                this.printNumbers.add(1);
            }
        }
        // The header goes to index 0, but its count is appended at the end; since every count
        // starts at 1, the values still line up.
        this.items.add(0, createHeaderItem());
        this.printNumbers.add(1);
        // Reports the starting counts at once, so the caller has them even if nothing is changed.
        notifyResult();
    }

    /**
     * The result holds the fragment's current list object; a later change replaces the field with
     * a new list rather than altering this one.
     */
    private void notifyResult() {
        if (callback != null) {
            PrintNumberResult result = new PrintNumberResult();
            result.printNumbers = printNumbers;
            callback.onConfirmed(result);
        }
    }

    /**
     * Same mapping as the selection fragment: indexes past the end of the list get "", and a null
     * or empty list gives null.
     */
    public Map buildCellMap(List list, int columnCount) {
        if (list == null || list.size() == 0) {
            return null;
        }
        Map cells = new HashMap();
        for (int i = 0; i < columnCount; i++) {
            if (i < list.size()) {
                cells.put(i, list.get(i));
            } else {
                cells.put(i, "");
            }
        }
        return cells;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadItems must run before setupRecyclerView, because the adapter is built from excel,
        // items and printNumbers.
        View rootView = inflater.inflate(LayoutRes.layout_data_set_print_num, container, false);
        loadItems();
        setupRecyclerView(rootView);
        return rootView;
    }

    public static class PrintNumberResult {
        public DzArrayList printNumbers;
    }

    /**
     * Called once at load and again after every count change.
     */
    public interface PrintNumberCallback {
        void onConfirmed(PrintNumberResult result);
    }
}
