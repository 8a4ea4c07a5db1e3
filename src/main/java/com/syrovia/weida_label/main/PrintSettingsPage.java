/*
 * Shows a list screen of print settings for one label and starts the print job from it. show
 * stores the label view in a static field and starts the list activity. onPostCreate then reads
 * the label's page, direction and gap state and builds every menu item once, and rebuildMenu picks
 * which items to show after each change that adds or removes rows. Stepper items hold values in
 * thousandths, so a page count, copy count or millimetre offset of 3 is stored as 3000 and divided
 * by 1000 when read back. Most edits are written straight to the shared LabelControl, and
 * printLabel reads them back from it, with the page count, copies and collate choice held by the
 * items, to build the print parameters and page list.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.cloud.print.PrintManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.IntValue;
import com.syrovia.common.ViewUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.PrintValues;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.DzActivity;
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.PrinterActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitcherItem;
import com.syrovia.view.menu.HinterItem;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weida_label.base.ListActivityDelegate;
import com.syrovia.weida_label.base.MyListViewActivity;
import com.syrovia.weidabase.data.PreViewType;
import com.syrovia.weidabase.main.DataSelectPreViewActivity;
import com.syrovia.weidabase.main.PrinterDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.label.ui.LabelItemView;
import app.label.property.GapLengthProperty;
import app.label.property.FlipHorizontalProperty;
import com.syrovia.view.DialogResIds;
import app.resource2.StringIds;
import app.ui.CollateCopiesItem;
import editor.EditorContext;
import layout.LayoutInfo;
import printprops.AntiColorProperty;

public class PrintSettingsPage extends ListActivityDelegate {
    /**
     * Static, so the values carry over from show into the page it creates and are shared by every
     * instance. labelView is set only by show, and initFromLabelView overwrites the others each
     * time a page opens.
     */
    private static boolean isMultiPage;
    private static int pageLimit;
    private static int singlePageCount;
    private static int pageCount;
    private static int maxPageCount;
    private static LabelControl labelControl;
    private static LabelView labelView;

    private final int maxCopies;
    private final int minCopies;

    /**
     * Created in buildMenuItems, so refreshPreview can only run after that, which is why
     * onPostCreate draws the preview last.
     */
    private LabelItemView previewView;
    private SwitcherItem selectionSwitch;
    private ValueItem currentPageItem;
    private ValueItem selectPagesItem;
    private SeparateValueItem gapTypeItem;
    private SeparateValueItem directionItem;
    private StepperItem copiesItem;
    private StepperItem pageCountItem;
    private StepperItem singlePageItem;
    private CollateCopiesItem collateItem;

    /**
     * Row count of the label's sheet when the label has Excel data; otherwise it keeps its initial
     * 0.
     */
    private int totalPages;
    private int currentPage;
    private boolean multiSelected = false;
    /**
     * Page numbers chosen in the selection screen, or null while no selection is active.
     * printLabel prints a non-empty list exactly as given and moves the label to its first entry.
     */
    private DzArrayList selectedLabels;
    /**
     * Both hold ordinals read from the label in initFromLabelView. direction seeds the direction
     * item, and findGapTypeIndex turns gapTypeIndex into a gap type menu row.
     */
    private int direction;
    private int gapTypeIndex;
    /**
     * Maps a row position in the gap type menu to a GapType ordinal. When no shown gap types are
     * configured, every row maps to the ordinal at its own position.
     */
    private final Map<Integer, Integer> gapTypeIndexMap;
    /**
     * Copy count as last set through the copies stepper. rebuildMenu uses it only to decide
     * whether the collate row is shown, while printLabel reads the stepper value itself.
     */
    private int copies = 1;
    /**
     * Seeds the collate switch, and the switch's onChanged keeps it in step, but printLabel reads
     * isChecked from the item.
     */
    private boolean collate = false;

    /**
     * Private, so pages are only made by show, which sets labelView before the page is created.
     */
    private PrintSettingsPage(DzActivity.Listener listener) {
        super(listener);
        this.maxCopies = 500;
        this.minCopies = 1;
        this.gapTypeIndexMap = new HashMap<>();
    }

    /**
     * Fits the preview to the screen. The width is the screen width less a 32 dp margin, and the
     * height follows the label's aspect ratio but is capped at half the screen height. For a 40 by
     * 30 label on a 1080 by 2000 px screen at density 3, the width is 1080 - 96 = 984 and the
     * height is 30 * 984 / 40 = 738, under the cap of 1000, so 738 is kept.
     */
    private void refreshPreview() {
        LabelControl control = labelControl;
        if (control == null) {
            return;
        }
        double targetHeight;
        double targetWidth;
        // For the two rotated directions the label is printed sideways, so width and height swap
        // before scaling.
        if (control.getPrintDirection() == DzBitmap.Direction.Normal || labelControl.getPrintDirection() == DzBitmap.Direction.Rotate180) {
            targetWidth = labelControl.getLabelWidth();
            targetHeight = labelControl.getLabelHeight();
        } else {
            targetWidth = labelControl.getLabelHeight();
            targetHeight = labelControl.getLabelWidth();
        }
        // Skips labels with no size and keeps the division below from dividing by a zero width.
        if (targetWidth <= 0.0 || targetHeight <= 0.0) {
            return;
        }

        double scale = ViewUtils.getDensity(this.listActivity);
        int viewWidth = (int) (ViewUtils.getScreenWidth(this.listActivity) - (32.0 * scale));
        int viewHeight = (int) (ViewUtils.getScreenHeight(this.listActivity) * 0.5);
        int scaledHeight = (int) (targetHeight * viewWidth / targetWidth);
        // Only the height is capped; the width stays at the full margin-reduced screen width
        // either way.
        if (scaledHeight <= viewHeight) {
            viewHeight = scaledHeight;
        }
        previewView.setLabel(labelControl, viewWidth, viewHeight);
    }

    /**
     * Reverse lookup of gapTypeIndexMap that returns the menu row whose ordinal equals
     * gapTypeIndex, or row 0 when that gap type is not offered. It relies on buildGapTypeNames
     * having filled the map first. If one ordinal sits in several rows, the row met first in the
     * HashMap iteration wins.
     */
    private int findGapTypeIndex() {
        if (this.gapTypeIndexMap.containsValue(this.gapTypeIndex)) {
            for (Map.Entry entry : this.gapTypeIndexMap.entrySet()) {
                if (((Integer) entry.getValue()).intValue() == this.gapTypeIndex) {
                    return ((Integer) entry.getKey()).intValue();
                }
            }
        }
        return 0;
    }

    /**
     * Builds the gap type row labels from the configured list of gap type names. Each non-empty
     * name becomes a GapType ordinal, its localized label is taken from the full list at that
     * ordinal, and the map records the new row. For a config naming two types whose ordinals are 2
     * and 0, rows 0 and 1 map to ordinals 2 and 0. An empty or missing config offers the full list
     * with an identity map.
     */
    private List buildGapTypeNames() {
        List items = ResourceStrings.getStringList(DialogResIds.GapType, 1);
        String string = ResourceStrings.getString(StringIds.DzCommon_shown_label_gap_type);
        String[] typeIds = StringUtils.split(string);
        List names = new ArrayList();
        if (typeIds != null && typeIds.length > 0) {
            for (String typeId : typeIds) {
                if (!StringUtils.isEmpty(typeId)) {
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // GapType constant, and items.get throws when the list is shorter than the
                    // ordinal.
                    int ordinal = LabelControl.GapType.valueOf(typeId).ordinal();
                    names.add(items.get(ordinal));
                    // Uses names.size() - 1 rather than the loop position, so skipped empty
                    // entries leave no holes in the row numbers.
                    this.gapTypeIndexMap.put(names.size() - 1, ordinal);
                }
            }
        } else {
            names = items;
            for (int i = 0; i < items.size(); i++) {
                this.gapTypeIndexMap.put(i, i);
            }
        }
        return names;
    }

    // Moves one step towards the new value, snaps to the step size and clamps to [min, max].
    private int clampToStep(int newValue, int oldValue, int min, int max, int stepSize) {
        // Traces with a step of 1000: (2000, 3000) gives 3000, and (3000, 2000) gives 2999, which
        // snaps to 2000. Equal values give 0, which the min clamp then raises. For a non-positive
        // newValue above oldValue the whole step is subtracted, so (-1000, -2000) gives -2000.
        int adjusted = newValue < oldValue ? newValue + stepSize : newValue > oldValue ? newValue > 0 ? newValue - 1 : newValue - stepSize : 0;
        // Integer division truncates toward zero, so 2999 becomes 2000 and -1500 becomes -1000.
        adjusted = adjusted / stepSize * stepSize;
        // The clamp runs after snapping, so a min or max that is not a multiple of stepSize is
        // returned as it is.
        if (adjusted < min) {
            adjusted = min;
        }
        if (adjusted > max) {
            adjusted = max;
        }
        return adjusted;
    }

    /**
     * Opens the printer list, and choosing a printer there opens that printer's detail screen
     * through openPrinterDetail.
     */
    private void selectPrinter() {
        PrintSettingsPage self = this;
        PrinterActivity.open(this.listActivity, true, info -> self.openPrinterDetail(info), null);
    }

    /**
     * Opens the multi-select preview of the label's data rows, but only when the label has Excel
     * data, and stores the chosen rows when the user confirms.
     */
    private void selectLabelsForPrint() {
        if (labelControl == null) {
            return;
        }

        DzArrayList tempLabels = new DzArrayList();
        boolean hasExcel = labelControl.hasExcelData(false);
        if (!hasExcel) {
            return;
        }

        // The selection is read from the SelectResult passed to onOk; tempLabels is handed over
        // empty.
        DataSelectPreViewActivity.start(this.listActivity, labelControl, PreViewType.MultiSelect, tempLabels, new DzActivity.Listener() {
            @Override
            public void onOk(Activity callback, Object data) {
                super.onOk(callback, data);
                // Any other data leaves the selection, the switch and the menu unchanged.
                if (data instanceof DataSelectPreViewActivity.SelectResult) {
                    PrintSettingsPage.this.selectedLabels = ((DataSelectPreViewActivity.SelectResult) data).items;
                    PrintSettingsPage.this.multiSelected = true;
                    PrintSettingsPage.this.selectionSwitch.setChecked(true);
                    // Max and value are both set to the selection size in thousandths, so a
                    // selection of 4 rows sets both to 4000.
                    PrintSettingsPage.this.pageCountItem.setMaxValue(PrintSettingsPage.this.selectedLabels.size() * 1000);
                    PrintSettingsPage.this.pageCountItem.setValue(PrintSettingsPage.this.selectedLabels.size() * 1000);
                    // Because multiSelected is now true, the rebuild swaps the page range rows for
                    // the select pages row.
                    PrintSettingsPage.this.rebuildMenu();
                }
            }
        });
    }

    /**
     * Reads the label's state into the page and static fields. It must run before buildMenuItems,
     * which seeds its items from these values.
     */
    private void initFromLabelView() {
        if (labelView == null) {
            return;
        }
        labelControl = labelView.getLabelControl();
        if (labelControl == null) {
            return;
        }
        isMultiPage = labelControl.hasExcelData(true);
        if (isMultiPage) {
            totalPages = labelControl.getExcelData().sheet.rowCount;
        }
        currentPage = labelControl.getCurrentPage();
        // Counts the pages from the current one to the end of the sheet: with 10 rows and current
        // page 3 this gives 7, which also becomes the stepper's upper limit. Without Excel data
        // totalPages is still 0, so the result is the negative of the current page.
        pageCount = (totalPages - currentPage);
        pageLimit = pageCount;
        singlePageCount = 1;
        // Fixed upper limit of 500 for the page count stepper used when the label has no Excel
        // data.
        maxPageCount = 500;
        direction = labelControl.getPrintDirection().ordinal();
        gapTypeIndex = labelControl.getGapType().ordinal();
        String printDarknessStr = ResourceStrings.getString(StringIds.shown_print_drakness);
        if (!StringUtils.isEmpty(printDarknessStr)) {
            IntValue.parseIntOrDefault(printDarknessStr, 0);
        } else {
            labelControl.getPrintDarkness();
        }
    }

    /**
     * Creates every menu item once, each with callbacks that write back to the page fields or to
     * the label, and rebuildMenu later chooses which of them are shown. The steppers keep values
     * in thousandths and divide by 1000 both for display and when read.
     */
    private void buildMenuItems() {
        this.previewView = new LabelItemView();

        this.selectionSwitch = new SwitcherItem(StringIds.wd_diffrent_number_copies, this.multiSelected) {
            @Override
            protected void onChanged(View view, boolean expanded, IOSStyleView.OnChangeType changeType) {
                // The switch is unchecked at once and only turns on again from the OK callback in
                // selectLabelsForPrint. Turning it off clears an active selection; turning it on
                // opens the selection screen.
                PrintSettingsPage.this.selectionSwitch.setChecked(false);
                if (PrintSettingsPage.this.multiSelected) {
                    PrintSettingsPage.this.selectedLabels = null;
                    PrintSettingsPage.this.multiSelected = false;
                    PrintSettingsPage.this.rebuildMenu();
                } else {
                    PrintSettingsPage.this.selectLabelsForPrint();
                }
            }
        };

        this.currentPageItem = new ValueItem(null, StringIds.wd_current_page_number, String.valueOf(currentPage), false);

        // Runs from 1 page up to pageLimit pages, stored in thousandths.
        this.pageCountItem = new StepperItem(StringIds.wd_number_of_page, Math.round(pageCount * 1000), Math.round(1000.0f), Math.round(pageLimit * 1000)) {
            @Override
            protected void onStep(View view, int start, int end) {
                // Keeps the step inside 1..pageLimit pages, then rebuilds so the collate row
                // follows the new page count.
                int newValue = PrintSettingsPage.this.clampToStep(start, end, 1000, PrintSettingsPage.pageLimit * 1000, 1000);
                PrintSettingsPage.pageCount = newValue / 1000;
                PrintSettingsPage.this.rebuildMenu();
                this.setValue(newValue);
            }

            @Override
            public void onValueTapped(View view) {
                // Typing a page count is only offered when the sheet has more than one row.
                if (PrintSettingsPage.this.totalPages <= 1) {
                    return;
                }
                String pageNumberInput = EditorLength.rangeHint(1, PrintSettingsPage.pageLimit, "");
                String message = pageNumberInput + "\n" + ResourceStrings.getString(StringIds.wd_print_printNumber_msg);
                InputDialog dialog = new InputDialog(ResourceStrings.getString(StringIds.wd_number_of_page), message, String.valueOf(this.getValue() / 1000), true, result -> applyInput(result));
                dialog.show(PrintSettingsPage.this.listActivity.getSupportFragmentManager(), "InputDialog");
            }

            // Parses the typed text as a float, truncates it, raises anything at or below 1 to 1
            // and caps it at the layout's page range. Typing 12.7 with startPage 3 and endPage 10
            // gives 12, capped to 8 pages. Empty, unparsable or failing input leaves the count at
            // 1.
            private void applyInput(String result) {
                int parsed = 1;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        FuzzyFloat floatValue = FuzzyFloat.valueOf(result);
                        if (floatValue != null) {
                            int inputValue = (int) floatValue.value;
                            if (floatValue.value <= 1.0f) {
                                inputValue = 1;
                            }
                            if (PrintSettingsPage.labelControl != null) {
                                LayoutInfo layout = PrintSettingsPage.labelControl.getLayoutInfo();
                                if (layout != null) {
                                    int rangeSize = layout.endPage - layout.startPage + 1;
                                    // A negative range size, with the end before the start, skips
                                    // the cap.
                                    if (rangeSize >= 0 && inputValue > rangeSize) {
                                        inputValue = rangeSize;
                                    }
                                }
                            }
                            parsed = inputValue;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                int newValue = parsed * 1000;
                this.setValue(newValue);
                PrintSettingsPage.pageCount = parsed;
                PrintSettingsPage.this.rebuildMenu();
            }

            @Override
            protected Object getDisplayValue() {
                return String.valueOf(this.value / 1000);
            }
        };

        // Copies run from 1 to 500, stored as 1000 to 500000.
        this.copiesItem = new StepperItem(StringIds.dzp_print_printCopies, Math.round(this.copies * 1000), Math.round(1000.0f), Math.round(500000.0f)) {
            @Override
            public void onValueTapped(View view) {
                String maxCopiesStr = EditorLength.rangeHint(1, 500, "");
                InputDialog dialog = new InputDialog(ResourceStrings.getString(StringIds.dzp_print_printCopies), maxCopiesStr, String.valueOf(this.getValue() / 1000), true, result -> applyInput(result));
                dialog.show(PrintSettingsPage.this.listActivity.getSupportFragmentManager(), "InputDialog");
            }

            @Override
            protected void onStep(View view, int start, int end) {
                int newValue = PrintSettingsPage.this.clampToStep(start, end, 1000, 500000, 1000);
                PrintSettingsPage.this.copies = newValue / 1000;
                this.setValue(newValue);
                PrintSettingsPage.this.rebuildMenu();
            }

            // Parses an integer and clamps it to 1..500, so 0 becomes 1 and 900 becomes 500; empty
            // or failing input gives 1 copy.
            private void applyInput(String result) {
                int parsed = 1;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        IntValue intValue = IntValue.parseValue(result);
                        if (intValue != null) {
                            parsed = intValue.value;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        parsed = 1;
                    }
                    if (parsed < 1) {
                        parsed = 1;
                    }
                    if (parsed > 500) {
                        parsed = 500;
                    }
                }
                int newValue = parsed * 1000;
                this.setValue(newValue);
                PrintSettingsPage.this.copies = parsed;
                PrintSettingsPage.this.rebuildMenu();
            }

            @Override
            protected Object getDisplayValue() {
                return String.valueOf(this.value / 1000);
            }
        };

        // Shown instead of the page range rows while a selection is active, and tapping it reopens
        // the selection screen to pick again.
        this.selectPagesItem = new ValueItem(null, StringIds.wd_selecte_page_numberber_copies, null, true) {
            @Override
            public void onClick(View view) {
                PrintSettingsPage.this.selectLabelsForPrint();
            }
        };

        // Page count for a label without Excel data, from 1 up to maxPageCount pages.
        this.singlePageItem = new StepperItem(StringIds.wd_number_of_page, Math.round(singlePageCount * 1000), Math.round(1000.0f), Math.round(maxPageCount * 1000)) {
            @Override
            public void onValueTapped(View view) {
                int maxPagesLimit = 500;
                String pageLimitStr = EditorLength.rangeHint(1, maxPagesLimit, "");
                String message = pageLimitStr + "\n" + ResourceStrings.getString(StringIds.wd_print_printNumber_msg);
                InputDialog dialog = new InputDialog(ResourceStrings.getString(StringIds.wd_number_of_page), message, String.valueOf(this.getValue() / 1000), true, result -> applyInput(result));
                dialog.show(PrintSettingsPage.this.listActivity.getSupportFragmentManager(), "InputDialog");
            }

            @Override
            protected void onStep(View view, int start, int end) {
                int newValue = PrintSettingsPage.this.clampToStep(start, end, 1000, PrintSettingsPage.maxPageCount * 1000, 1000);
                PrintSettingsPage.singlePageCount = newValue / 1000;
                this.setValue(newValue);
                PrintSettingsPage.this.rebuildMenu();
            }

            // Clamps the parsed float to 1..maxPageCount before truncating, so 0.4 gives 1 and 700
            // gives 500; empty or failing input gives 1.
            private void applyInput(String result) {
                int parsed = 1;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        FuzzyFloat floatValue = FuzzyFloat.valueOf(result);
                        if (floatValue != null) {
                            parsed = (int) Math.min(Math.max(floatValue.value, 1.0f), PrintSettingsPage.maxPageCount);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                int newValue = parsed * 1000;
                this.setValue(newValue);
                PrintSettingsPage.singlePageCount = parsed;
                PrintSettingsPage.this.rebuildMenu();
            }

            @Override
            protected Object getDisplayValue() {
                return String.valueOf(this.value / 1000);
            }
        };

        this.collateItem = new CollateCopiesItem(this.collate) {
            @Override
            protected void onChanged(View view, boolean enabled, IOSStyleView.OnChangeType isViewChanged) {
                PrintSettingsPage.this.collate = enabled;
            }
        };

        // Writes the new direction index straight to the label and redraws the preview, which
        // swaps width and height for the rotated directions. The menu rows do not change, so no
        // rebuild follows.
        this.directionItem = new SeparateValueItem(Integer.valueOf(StringIds.dzp_print_orientation), this.direction, Integer.valueOf(StringIds.dzp_print_directions)) {
            @Override
            protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType isViewChanged) {
                if (oldIndex == newIndex) {
                    return;
                }
                PrintSettingsPage.labelControl.setDirectionIndex(newIndex);
                this.setSelectedIndex(newIndex);
                PrintSettingsPage.this.refreshPreviewIfReady();
            }
        };

        // buildGapTypeNames must run before findGapTypeIndex, because the lookup reads the map it
        // fills.
        List gapNames = this.buildGapTypeNames();
        int gapIndex = this.findGapTypeIndex();
        this.gapTypeItem = new SeparateValueItem(Integer.valueOf(StringIds.dzp_label_gaptype), gapIndex, gapNames) {
            @Override
            protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType isViewChanged) {
                // Turns the menu row back into a GapType ordinal, and a row missing from the map
                // is ignored.
                Integer gapType = PrintSettingsPage.this.gapTypeIndexMap.get(newIndex);
                if (gapType != null) {
                    LabelControl.GapType newGapType = LabelControl.GapType.values()[gapType];
                    PrintSettingsPage.labelControl.setGapType(newGapType);
                    this.setSelectedIndex(newIndex);
                    // Rebuilt because the gap length row is only shown while the gap type is not
                    // None.
                    PrintSettingsPage.this.rebuildMenu();
                }
            }
        };
    }

    private void openPrinterDetail(DzPrinterInfo printerInfo) {
        PrinterDetailActivity.open(this.listActivity, printerInfo, null);
    }

    /**
     * Runs from the title bar's search action: with no printer connected it opens the printer list
     * instead of printing.
     */
    private void printOrChoosePrinter() {
        if (DzPrinterManager.isDisconnected()) {
            this.selectPrinter();
        } else {
            this.printLabel();
        }
    }

    /**
     * Collects the label's print settings into a Bundle, works out the pages and copies, and
     * passes them with the label view to PrintManager.
     */
    private void printLabel() {
        if (labelControl == null) {
            return;
        }
        Bundle printParams = new Bundle();
        com.syrovia.printer.ExtendedPrinter.PrinterParam paramConfig = DzPrinterImpl.getInstance().getPrinterParam();
        // Density and speed are sent only when the printer reports at least one level for them.
        if (paramConfig.darknessCount > 0) {
            printParams.putInt("PRINT_DENSITY", labelControl.getPrintDarkness());
        }
        if (paramConfig.speedCount > 0) {
            printParams.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
        }
        printParams.putBoolean("ANTI_COLOR", labelControl.isAntiColor());
        printParams.putBoolean("HOR_FLIP", labelControl.isHorFlip());
        printParams.putInt("PRINT_DIRECTION", labelControl.getPrintDirection().value());
        printParams.putInt("GAP_TYPE", labelControl.getGapType().value());
        // Millimetre values become rounded hundredths of a millimetre, so an offset of 1.25 mm is
        // sent as 125.
        printParams.putInt("HORIZONTAL_OFFSET_01MM", Math.round(labelControl.getHorOffset() * 100.0f));
        printParams.putInt("VERTICAL_OFFSET_01MM", Math.round(labelControl.getVerOffset() * 100.0f));
        printParams.putInt("GAP_LENGTH_01MM", Math.round(labelControl.getGapLength() * 100.0f));

        DzArrayList selectedPages;
        int totalPages;
        // With Excel data the page count is the selection size or else the page count stepper, and
        // without it the other page count stepper; a missing item counts as 1 page. An empty but
        // non-null selection gives 0 pages.
        if (isMultiPage) {
            if (this.selectedLabels != null) {
                totalPages = this.selectedLabels.size();
            } else {
                totalPages = this.pageCountItem != null ? this.pageCountItem.getValue() / 1000 : 1;
            }
        } else {
            totalPages = this.singlePageItem != null ? this.singlePageItem.getValue() / 1000 : 1;
        }

        int copies = this.copiesItem == null ? 1 : this.copiesItem.getValue() / 1000;
        boolean stackedCopies = this.collateItem != null && this.collateItem.isChecked();
        // The job counts as a single job when at most one page prints and hasMatchingChild(true)
        // is false.
        boolean singleJob = totalPages <= 1 && !labelControl.hasMatchingChild(true);
        // A non-empty selection is printed as given, with the label set to its first entry, and
        // copies and collate are not applied to it. Otherwise PrintStateMonitor expands the
        // current page, page count, copies and collate choice into the page list.
        if (this.selectedLabels != null && this.selectedLabels.size() > 0) {
            labelControl.setCurrentPage((Integer) this.selectedLabels.get(0));
            selectedPages = this.selectedLabels;
        } else {
            int currentPageIndex = labelControl.getCurrentPage();
            selectedPages = PrintStateMonitor.getPrintPageList(this.selectedLabels, currentPageIndex, totalPages, copies, stackedCopies);
        }

        PrintManager.print(this.listActivity, labelView, printParams, selectedPages, singleJob, new PrintManager.OnPrintListener() {
            @Override
            public void onToPageNo() {
                LayoutInfo layout = PrintSettingsPage.labelControl.getLayoutInfo();
                if (PrintSettingsPage.isMultiPage) {
                    int bound = layout.endPage - layout.startPage + 1;
                    if (bound >= 0 && PrintSettingsPage.pageCount > bound) {
                        PrintSettingsPage.pageCount = bound;
                    }
                    PrintSettingsPage.this.pageCountItem.setValue(PrintSettingsPage.pageCount * 1000);
                    PrintSettingsPage.this.currentPage = layout.startPage;
                    PrintSettingsPage.this.currentPageItem.setValue(String.valueOf(PrintSettingsPage.this.currentPage));
                }
                PrintSettingsPage.this.refreshPreviewIfReady();
            }

            @Override
            public void onPrintFinish(IDzPrinter.PrintFailReason failReason) {
                // After a print the page count stepper's max becomes the remaining layout range,
                // for example 6000 for start page 5 and end page 10.
                LayoutInfo layout = PrintSettingsPage.labelControl.getLayoutInfo();
                if (layout != null && PrintSettingsPage.this.pageCountItem != null) {
                    int pageCount = layout.endPage - layout.startPage + 1;
                    PrintSettingsPage.this.pageCountItem.setMaxValue(pageCount * 1000);
                }
                // A null failReason counts as success, and only then, when the default label
                // params ask for it, does the screen close.
                if (LabelParams.defaultParams.isReturnPreviousPrinted() && failReason == null) {
                    PrintSettingsPage.this.listActivity.finish();
                }
            }
        });
    }

    /**
     * Draws the preview only once both the label view and its control exist.
     */
    private void refreshPreviewIfReady() {
        if (labelView != null && labelControl != null) {
            this.refreshPreview();
        }
    }

    /**
     * Rebuilds the whole visible list from the items made in buildMenuItems, and is called after
     * each change that adds or removes rows.
     */
    private void rebuildMenu() {
        ItemsBuilder menuBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        EditorContext editorContext = new EditorContext(labelControl);

        menuBuilder.beginGroup();
        menuBuilder.add(this.previewView, ItemMode.Customize);
        menuBuilder.endGroup();

        menuBuilder.beginGroup();
        // With Excel data the switch chooses between the page range rows and the select pages row,
        // and collate is offered only when both copies and pages exceed 1.
        if (isMultiPage) {
            menuBuilder.add(this.selectionSwitch);
            if (!this.multiSelected) {
                menuBuilder.add(this.currentPageItem);
                menuBuilder.add(this.pageCountItem);
                menuBuilder.add(this.copiesItem);
                if (this.copies > 1 && pageCount > 1) {
                    menuBuilder.add(this.collateItem);
                }
            } else {
                menuBuilder.add(this.selectPagesItem);
            }
        } else {
            // Without Excel data, the page count stepper appears only when the label has layout
            // info.
            if (labelControl != null && labelControl.getLayoutInfo() != null) {
                menuBuilder.add(this.singlePageItem);
            }
            menuBuilder.add(this.copiesItem);
            if (this.copies > 1 && singlePageCount > 1) {
                menuBuilder.add(this.collateItem);
            }
        }
        menuBuilder.endGroup();

        // The printer settings groups need the label control, so without it only the preview and
        // page rows are shown.
        if (labelControl != null) {
            menuBuilder.beginGroup();
            menuBuilder.add(this.directionItem);
            menuBuilder.add(this.gapTypeItem);

            if (labelControl.getGapType() != LabelControl.GapType.None) {
                menuBuilder.add(new GapLengthProperty(this.listActivity, editorContext).toItem());
            }

            menuBuilder.endGroup();

            menuBuilder.beginGroup();
            // A darkness of 3 starts the stepper at 4000, and a darkness of 255 starts it at 0.
            int darkness = labelControl.getPrintDarkness();
            // Stepper values are the position times 1000. The range 0..15000 gives positions 0..15,
            // which map to 255 for position 0 and to 0..14 for the rest. The same mapping is used
            // at the start, in onStep and in getDisplayValue.
            menuBuilder.add(new StepperItem(null, Integer.valueOf(StringIds.dzp_print_printDarkness), darkness == 255 ? 0 : (darkness + 1) * 1000, Math.round(0), Math.round(15000), false) {
                @Override
                protected void onStep(View view, int start, int end) {
                    int newValue = PrintSettingsPage.this.clampToStep(start, end, minValue, maxValue, 1000);
                    this.setValue(newValue);
                    // Stepper position 0 stands for 255, the others are shifted down by one
                    int displayValue = newValue / 1000;
                    if (displayValue <= 0) {
                        displayValue = 255;
                    } else {
                        displayValue -= 1;
                    }
                    PrintSettingsPage.labelControl.setPrintDarkness(displayValue);
                }

                @Override
                protected Object getDisplayValue() {
                    int displayValue = this.value / 1000;
                    if (displayValue <= 0) {
                        return PrintValues.darknessValue(255);
                    }
                    return PrintValues.darknessValue(displayValue - 1);
                }
            });

            // Speed uses the darkness mapping over positions 0..5, so 255 maps to position 0 and
            // 0..4 to positions 1..5; a speed of 2 starts the stepper at 3000.
            int speed = labelControl.getPrintSpeed();
            menuBuilder.add(new StepperItem(null, Integer.valueOf(StringIds.dzp_print_print_speed), speed == 255 ? 0 : (speed + 1) * 1000, Math.round(0), Math.round(5000), false) {
                @Override
                protected void onStep(View view, int start, int end) {
                    int newValue = PrintSettingsPage.this.clampToStep(start, end, minValue, maxValue, 1000);
                    this.setValue(newValue);
                    int displayValue = newValue / 1000;
                    if (displayValue <= 0) {
                        displayValue = 255;
                    } else {
                        displayValue -= 1;
                    }
                    PrintSettingsPage.labelControl.setPrintSpeed(displayValue);
                }

                @Override
                protected Object getDisplayValue() {
                    int displayValue = this.value / 1000;
                    if (displayValue <= 0) {
                        return PrintValues.speedValue(255);
                    }
                    return PrintValues.speedValue(displayValue - 1);
                }
            });
            menuBuilder.endGroup();

            menuBuilder.beginGroup();

            float horOffset = labelControl.getHorOffset();
            // Offsets are stored in thousandths of a millimetre within plus or minus 30000, that
            // is plus or minus 30 mm, so 1.5 mm starts the stepper at 1500.
            menuBuilder.add(new StepperItem(Integer.valueOf(StringIds.dzp_print_horizontal_offset), Math.round(1000.0f * horOffset), Math.round(-30000.0f), Math.round(30000.0f)) {
                @Override
                protected Object getDisplayValue() {
                    return ((float) this.value / 1000.0f + " " + ResourceStrings.getString(StringIds.DzLabelEditor_str_mm));
                }

                @Override
                protected void onStep(View view, int start, int end) {
                    // Since min and max are multiples of 1000, every stepped offset lands on a
                    // whole millimetre.
                    int newValue = PrintSettingsPage.this.clampToStep(start, end, minValue, maxValue, 1000);
                    this.setValue(newValue);
                    float offsetValue = (float) newValue / 1000.0f;
                    PrintSettingsPage.labelControl.setHorOffset(offsetValue);
                }

                @Override
                protected void onValueTapped(View view) {
                    String notice = ResourceStrings.getString(StringIds.DzLabelEditor_general_hint_mm);
                    String pageNumberInput = EditorLength.rangeHint((int) -30.0f, (int) 30.0f, "");
                    String message = notice + "\n" + pageNumberInput + "\n" + ResourceStrings.getString(StringIds.dzp_print_horizontal_offset_tip);
                    InputDialog dialog = new InputDialog(ResourceStrings.getString(StringIds.dzp_print_horizontal_offset), message, PrintSettingsPage.labelControl.getHorOffset() + "", true, result -> applyInput(-30.0f, 30.0f, result));
                    dialog.show(PrintSettingsPage.this.listActivity.getSupportFragmentManager(), "InputDialog");
                }

                // Clamps the typed millimetres to [minVal, maxVal] and keeps the fraction, so
                // 2.345 mm is stored as 2345. If the parse throws, value stays 0 and the offset is
                // reset to 0.
                private void applyInput(float minVal, float maxVal, String result) {
                    float value = 0.0f;
                    try {
                        value = FuzzyFloat.valueOf(result).value;
                        if (value < minVal) {
                            value = minVal;
                        }
                        if (value > maxVal) {
                            value = maxVal;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    int newValue = (int) (1000.0f * value);
                    this.setValue(newValue);
                    PrintSettingsPage.labelControl.setHorOffset(value);
                }
            });

            float verOffset = labelControl.getVerOffset();
            // Follows the horizontal offset's scheme for the vertical offset: thousandths of a
            // millimetre, 1 mm steps and a range of plus or minus 30 mm.
            menuBuilder.add(new StepperItem(Integer.valueOf(StringIds.dzp_print_vertical_offset), Math.round(verOffset * 1000.0f), Math.round(-30000.0f), Math.round(30000.0f)) {
                @Override
                protected void onStep(View view, int start, int end) {
                    int newValue = PrintSettingsPage.this.clampToStep(start, end, minValue, maxValue, 1000);
                    this.setValue(newValue);
                    float offsetValue = (float) newValue / 1000.0f;
                    PrintSettingsPage.labelControl.setVerOffset(offsetValue);
                }

                @Override
                protected Object getDisplayValue() {
                    return ((float) this.value / 1000.0f + " " + ResourceStrings.getString(StringIds.DzLabelEditor_str_mm));
                }

                @Override
                protected void onValueTapped(View view) {
                    String notice = ResourceStrings.getString(StringIds.DzLabelEditor_general_hint_mm);
                    String pageNumberInput = EditorLength.rangeHint((int) -30.0f, (int) 30.0f, "");
                    String message = notice + "\n" + pageNumberInput + "\n" + ResourceStrings.getString(StringIds.dzp_print_vertical_offset_tip);
                    InputDialog dialog = new InputDialog(ResourceStrings.getString(StringIds.dzp_print_vertical_offset), message, PrintSettingsPage.labelControl.getVerOffset() + "", true, result -> applyInput(-30.0f, 30.0f, result));
                    dialog.show(PrintSettingsPage.this.listActivity.getSupportFragmentManager(), "InputDialog");
                }

                // As with the horizontal offset, input outside plus or minus 30 mm is clamped, and
                // a throwing parse resets the vertical offset to 0.
                private void applyInput(float minVal, float maxVal, String result) {
                    float value = 0.0f;
                    try {
                        value = FuzzyFloat.valueOf(result).value;
                        if (value < minVal) {
                            value = minVal;
                        }
                        if (value > maxVal) {
                            value = maxVal;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    int newValue = (int) (1000.0f * value);
                    this.setValue(newValue);
                    PrintSettingsPage.labelControl.setVerOffset(value);
                }
            });

            // The flip and inverse colour rows are built from the editor context made on the same
            // label control.
            menuBuilder.add(new FlipHorizontalProperty(editorContext).toItem());
            menuBuilder.add(new AntiColorProperty(editorContext).toItem());

            menuBuilder.endGroup();
            menuBuilder.beginGroup();
            menuBuilder.add(new HinterItem(DzConfig.getString(StringIds.wd_antiPrint_footerHint)), ItemMode.Customize);
            menuBuilder.add(new MarginItem(128), ItemMode.Customize);
            menuBuilder.endGroup();
        }

        menuBuilder.endGroup();

        editorContext.setLevel(2);
        this.applyMenu(menuBuilder);
    }

    /**
     * Uses the activity's search bar as the print button: its hint shows the print string, and its
     * action prints or opens the printer list.
     */
    private void setupTitleBar() {
        this.listActivity.setTitle("");
        this.listActivity.setPrinterStateVisible(true);
        this.listActivity.postSearchHint(ResourceStrings.getString(StringIds.DzCommon_print));
        PrintSettingsPage printSettings = this;
        this.listActivity.setSearchListener(() -> printSettings.printOrChoosePrinter());
    }

    /**
     * Stores the label view statically before the activity starts, so the new page's onPostCreate
     * can read it.
     */
    public static void show(Context context, LabelView labelView, DzActivity.Listener listener) {
        PrintSettingsPage.labelView = labelView;
        MyListViewActivity.start(context, new PrintSettingsPage(listener));
    }

    /**
     * A view click passed to this page opens the printer list.
     */
    @Override
    public void onViewClick(View clickedView) {
        this.selectPrinter();
    }

    /**
     * Order matters here: state is read first, then items are built from it and the list is shown,
     * and the preview is drawn last because it needs the preview item. Nothing is set up when no
     * list activity is attached.
     */
    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        if (this.listActivity == null) {
            return;
        }
        this.initFromLabelView();
        this.buildMenuItems();
        this.setupTitleBar();
        this.rebuildMenu();
        this.refreshPreviewIfReady();
    }
}
