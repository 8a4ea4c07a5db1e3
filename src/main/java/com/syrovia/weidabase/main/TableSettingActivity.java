/*
 * Edits the column widths, in millimetres, of a table handed in through start, and returns them as
 * a ColumnSettings when the title option is tapped. start stores the title and a copy of the
 * widths in static fields before launching. onCreate sums the widths into a fixed total and builds
 * one stepper per column, plus a divide-equally button. Each stepper or typed change goes through
 * resizeColumn, which rewrites the static list so the total is kept, and then the whole list is
 * rebuilt. Stepper values are thousandths of a millimetre, so 500 is the 0.5 mm minimum.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.IntValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.weidabase.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import table.ColumnSettings;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.DrawableIds;
import app.drawable.LayoutRes;
import app.ui.TextButtonItem;

public class TableSettingActivity extends BaseActivity {
    /**
     * Minimum width and rounding unit in thousandths of a millimetre, which is 0.5 mm.
     */
    private final int minWidth = 500;
    /**
     * Largest width one column can take while every other column keeps 0.5 mm; three columns
     * totalling 30 mm give 29 mm.
     */
    private float maxColumnWidth;
    /**
     * Column indexes in the order they were last changed, oldest first. resizeColumn holds these
     * widths fixed and rescales only the other columns.
     */
    private List lockedColumns;
    /**
     * Sum of the starting widths. It stays fixed while editing and is the total every resize
     * keeps.
     */
    private float totalWidth;
    private DzListView listView;
    private static int titleRes;
    private int columnCount;
    /**
     * Static so that start can hand the widths over before the activity is created. resizeColumn
     * replaces it with a new list, while divideEqually edits it in place.
     */
    private static List columnWidths;

    /**
     * Opens the screen for a table's column widths (mm); the listener gets a ColumnSettings.
     */
    public static void start(Context context, int titleRes, List<Float> widths, DzActivity.Listener listener) {
        TableSettingActivity.titleRes = titleRes;
        TableSettingActivity.columnWidths = new ArrayList<>(widths);
        DzActivity.startActivityClass(TableSettingActivity.class, context, listener);
    }

    public TableSettingActivity() {
        lockedColumns = new ArrayList<>();
    }

    // Sets one column's width and rescales the unlocked columns so the total stays the same,
    // keeping every column at least 0.5
    private void resizeColumn(int index, float width) {
        List nowColumnWidths = new ArrayList<>(columnWidths);
        float oldWidth = (float) nowColumnWidths.get(index);
        // An unchanged width leaves nothing to redistribute, so the lock order is left as it is.
        if(oldWidth == width) {
            return;
        }
        nowColumnWidths.set(index, width);

        boolean increaseWidth = width > oldWidth;

        // When a column grows, columns already at 0.5 mm or less move to the end of the lock list,
        // so the growth is not taken from them.
        if(increaseWidth) {
            for (int i = 0; i < nowColumnWidths.size(); i++) {
                if((float) nowColumnWidths.get(i) <= 0.5f) {
                    if(lockedColumns.contains(i)) {
                        lockedColumns.remove((Integer)i);
                    }
                    lockedColumns.add(i);
                }
            }
        }
        // Removing and then adding moves the edited column to the newest position without
        // duplicating it.
        if(lockedColumns.contains(index)) {
            lockedColumns.remove((Integer)index);
        }
        lockedColumns.add(index);

        // With every column locked none could absorb the change, so one is released. On growth
        // that is the oldest locked column wider than 0.5 mm, and on shrink the oldest locked
        // column; remove(i) and remove(0) remove by position.
        if (lockedColumns.size() >= nowColumnWidths.size()) {
            if (increaseWidth) {
                List lockedColumn = new ArrayList<>(lockedColumns);
                for (int i = 0; i < lockedColumn.size(); i++) {
                    if ((float) nowColumnWidths.get((int) lockedColumn.get(i)) > 0.5f) {
                        if(lockedColumns.size() > i) {
                            lockedColumns.remove(i);
                            break;
                        }
                    }
                }
            } else {
                lockedColumns.remove(0);
            }
        }

        float unlockTotalWidth = 0;
        for (int i = 0; i < nowColumnWidths.size(); i++) {
            if (lockedColumns.contains(i)) {
                continue;
            }
            unlockTotalWidth += (float)nowColumnWidths.get(i);
        }
        // With no unlocked width to scale, the change is dropped and columnWidths stays as it was.
        if(unlockTotalWidth <= 0) {
            return;
        }

        // Width left for the unlocked columns once the locked widths are taken from the fixed
        // total.
        double remainWidth = totalWidth;
        for(int i=0;i<lockedColumns.size();i++) {
            remainWidth -= (float)nowColumnWidths.get((int)lockedColumns.get(i));
        }

        List tempWidths = new ArrayList<>(nowColumnWidths);
        nowColumnWidths.clear();
        for(int i = 0; i < tempWidths.size(); i++){
            if(lockedColumns.contains(i)) {
                nowColumnWidths.add((float)tempWidths.get(i));
            } else {
                // Each unlocked column keeps its share. With [10, 10, 10] and column 0 set to 16,
                // remain is 14 and the unlocked total is 20, so columns 1 and 2 become 7 each.
                nowColumnWidths.add((float) (((float) tempWidths.get(i) * remainWidth / unlockTotalWidth)));
            }
        }

        // If any column fell below 0.5 mm, one pass walks the unlocked columns in index order,
        // then the locked ones oldest first. Each short column is raised to 0.5 and the shortfall
        // is taken from the next column in that order. For example, [10, 19, 1] with column 0 set
        // to 29 scales to [29, 0.95, 0.05]; column 2 becomes 0.5 and its 0.45 comes from column 0,
        // giving [28.55, 0.95, 0.5].
        for(int i=0;i < nowColumnWidths.size();i++) {
            if((float) nowColumnWidths.get(i) < 0.5f) {
                float deficit = 0.0f;
                List orderList = new ArrayList();
                for(int j=0;j<nowColumnWidths.size();j++) {
                    if(!lockedColumns.contains(j)) {
                        orderList.add(j);
                    }
                }
                orderList.addAll(lockedColumns);
                for(int j=0; j<orderList.size(); j++) {
                    int nowColumn = (int)orderList.get(j);
                    if((float) nowColumnWidths.get(nowColumn) < 0.5f) {
                        deficit = (float) nowColumnWidths.get(nowColumn);
                        nowColumnWidths.set(nowColumn, 0.5f);
                        if(orderList.size() > (j+1)) {
                            int nextColumn = (int) orderList.get(j+1);
                            nowColumnWidths.set(nextColumn, (float) nowColumnWidths.get(nextColumn) - (0.5f - deficit));
                        }

                    }
                }
                // The break ends the outer scan after that single pass.
                break;
            }
        }
        // Replaces the static reference with the new list, which buildItemList and the confirm
        // result then read.
        columnWidths = nowColumnWidths;
    }

    private void initViews() {
        showBackIconOnly(DrawableIds.icon_title_back);
        listView = (DzListView) findViewById(ViewIds.table_listview);
    }

    private void loadColumnWidths() {
        // Starts with no locks; totalWidth adds onto its initial 0.
        lockedColumns = new ArrayList<>();
        if (columnWidths != null && columnWidths.size() > 0) {
            columnCount = columnWidths.size();
            for (float item : (List<Float>) columnWidths) {
                totalWidth += item;
            }
        }

        maxColumnWidth = totalWidth - 0.5f * (columnCount - 1);
    }

    /**
     * Gives every column totalWidth / columnCount, so 30 mm over three columns gives 10 each. The
     * list is changed in place and the lock list is kept.
     */
    private void divideEqually() {
        if (columnCount > 0) {
            float avgWidth = totalWidth / columnCount;
            columnWidths.clear();
            for (int i = 0; i < columnCount; i++) {
                columnWidths.add(avgWidth);
            }
        }
    }

    private void setupTitleBar() {
        setTitle(ResourceStrings.getString(titleRes));
        setOptionText(ResourceStrings.getString(StringIds.DzCommon_confirm));
    }

    @Override
    public void onHandlerMessage() {
        super.onHandlerMessage();
        // Title and items are built again from the current static fields.
        setupTitleBar();
        buildItemList();
    }

    /**
     * Recreates the whole adapter after every change, so each stepper shows the widths left by the
     * last resize.
     */
    protected void buildItemList() {
        ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        itemsBuilder.beginGroup();
        {
            itemsBuilder.add(new TextButtonItem(StringIds.wd_prop_table_divide_all_equally, ColorResources.DZ_GRAY_COLOR) {
                @Override
                public void onClick(View view) {
                    divideEqually();
                    buildItemList();
                }
            });
        }
        itemsBuilder.endGroup();

        if(columnWidths != null && columnCount > 0) {
            itemsBuilder.beginGroup();
            for (int i = 0; i < columnCount; i++) {
                float width = (float) columnWidths.get(i);
                final int index = i;
                // Widths reach the stepper in thousandths, truncated by the int cast, with a range
                // from 500 up to maxColumnWidth * 1000.
                itemsBuilder.add(new StepperItem(null, IntValue.toDecimalString(index+1), (int)(width*1000), minWidth, (int)(maxColumnWidth*1000)) {

                    @Override
                    protected Object getDisplayValue() {
                        // Turns thousandths back into millimetres for display; 12500 becomes 12.5
                        // before it is formatted to two decimals.
                        return FuzzyFloat.formatFloat(value/1000f, 2) + ResourceStrings.getString(StringIds.DzLabelEditor_str_mm);
                    }

                    // Steps the width in 0.5 mm units and keeps it within range
                    @Override
                    protected void onStep(View view, int action, int value) {
                        int tempValue = 0;
                        // Adds 500 when action is below value and subtracts 1 when it is above and
                        // positive, then rounds down. Equal inputs leave 0, which the lower clamp
                        // then raises.
                        if(action < value) {
                            tempValue = action + minWidth;
                        } else if(action > value) {
                            if (action > 0)
                                tempValue = action - 1;
                            else
                                tempValue = action - minWidth;
                        }
                        // Integer division rounds down to a multiple of 500, so 12800 becomes
                        // 12500, which is 12.5 mm.
                        tempValue = (tempValue / minWidth) * minWidth;
                        if(tempValue < minValue) {
                            tempValue = minValue;
                        }
                        if(tempValue > maxValue) {
                            tempValue = maxValue;
                        }
                        setValue(tempValue);
                        // The stepper is set before resizeColumn, and the rebuild afterwards shows
                        // the redistributed widths of all columns.
                        resizeColumn(index, (float)tempValue/1000);
                        buildItemList();
                    }

                    @Override
                    protected void onValueTapped(View view) {
                        final String hint = ResourceStrings.getString(StringIds.DzLabelEditor_general_hint_mm) + "\n" + EditorLength.t(Integer.toString(0), Float.toString(maxColumnWidth));
                        // The dialog is prefilled with the width captured when the list was built.
                        // The entry is clamped to the range 0 to maxColumnWidth, a null parse
                        // result becomes 0, and any error while applying it is only printed.
                        InputDialog dialog = new InputDialog(IntValue.toDecimalString(index+1), hint, FuzzyFloat.formatFloat(width, 2), true, rtn -> {
                            try {
                                FuzzyFloat floatValue = FuzzyFloat.valueOf(rtn);
                                float value = 0f;
                                if(floatValue != null) {
                                    value = Math.max(0f, Math.min(floatValue.value, maxColumnWidth));
                                }
                                this.setValue((int)(value*1000));
                                resizeColumn(index, value);
                                buildItemList();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "InputDialog");
                    }
                });
            }
            itemsBuilder.endGroup();
        }
        listView.setAdapter(itemsBuilder.build());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_table_setting);

        initViews();
        setupTitleBar();
        // Must run before buildItemList, which needs columnCount and maxColumnWidth.
        loadColumnWidths();
        buildItemList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static list once the screen closes; a recreation (e.g. rotation) keeps it.
        if (isFinishing()) {
            columnWidths = null;
        }
        lockedColumns = null;
    }

    @Override
    public void onTitleOptionClick(View view) {
        super.onTitleOptionClick(view);
        ColumnSettings result = new ColumnSettings();
        // The result holds the same list object as the static field, so nulling that field later
        // in onDestroy does not empty it.
        result.widths = columnWidths;
        confirm(result);
        finish();
    }
}
