/*
 * Shows a dialog that lists the spreadsheet columns of a label's Excel data, marks columns already
 * referenced by Excel-sourced content anywhere in the label's control tree, and lets the user pick
 * one column plus an output type. The Builder reads the columns once, at construction, through
 * loadColumns, which uses collectContentNames and isNameUsed to build ColumnItem rows and an
 * initial selection. create inflates the layout, then refreshList fills the list and
 * updateTypeButtons sets up the type buttons; each row click reruns both. Confirm hands the type
 * name and column index to the listener and dismisses.
 */
package app.label.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.DividerItem;
import model.ColumnItem;
import app.drawable.LayoutRes;
import com.syrovia.common.ColorResources;
import com.syrovia.view.StyleIds;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;

public class ColumnSelectDialog extends Dialog {
    /**
     * Private, so instances come only from Builder.create, which also applies the dialog theme
     * style.
     */
    private ColumnSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Receives one of the Builder's type strings (Text, Barcode, Qrcode or Image) and the
     * zero-based position of the chosen column in the sheet's column name list.
     */
    public interface OnColumnSelectedListener {
        void onColumnSelected(String typeName, int index);
    }

    /**
     * Holds all dialog state between construction, create and the click handlers; setConfirmText
     * and setCancelText must run before create, which reads those texts once to decide whether
     * each button is shown.
     */
    public static class Builder {
        private ColumnSelectDialog dialog;
        private final Context context;
        private String confirmText;
        private String cancelText;
        private OnColumnSelectedListener listener;
        /**
         * Type names handed to the listener; selectedType is only ever assigned one of these, and
         * is null until updateTypeButtons or a type button sets it.
         */
        private final String typeText = "Text";
        private final String typeBarcode = "Barcode";
        private final String typeQrcode = "Qrcode";
        private final String typeImage = "Image";
        private String selectedType;

        private DzListView listView;
        private AutoScaleTextView textButton;
        private AutoScaleTextView barcodeButton;
        private AutoScaleTextView qrcodeButton;
        private AutoScaleTextView imageButton;

        /**
         * Raw column names from the sheet and the ColumnItem rows built from them, one row per
         * column in the same order, so a row's list index equals its column index.
         */
        private List sheetColumns;
        private List items;
        private ExcelData excelData;
        /**
         * Index of the checked row and the index reported on confirm; it stays 0 when loadColumns
         * marks nothing, even though no row is then shown as selected.
         */
        private int selectedIndex = 0;
        private final LabelControl labelControl;
        private final int initialIndex;

        /**
         * Columns are loaded here, before any view exists, so create can render them at once; a
         * null labelControl leaves items null and the list gets no adapter.
         */
        public Builder(Context context, LabelControl labelControl, int initialIndex) {
            this.context = context;
            this.labelControl = labelControl;
            this.initialIndex = initialIndex;
            loadColumns();
        }

        /**
         * Rebuilds the whole adapter from items on every call, because a SelectableListItem fixes
         * its checked state when constructed; it returns without touching the list view when there
         * are no columns or no rows.
         */
        private void refreshList() {
            if (sheetColumns == null || sheetColumns.size() == 0) {
                return;
            }
            if (items == null || items.size() == 0) {
                return;
            }
            ItemsBuilder builder = new ItemsBuilder(ItemMode.Customize);
            builder.beginGroup();
            int index = 0;
            for (; index < items.size(); index++) {
                ColumnItem item = (ColumnItem) items.get(index);
                if (item == null) {
                    continue;
                }
                // Columns that already feed label content show the localized used marker in the
                // value slot; unused columns show an empty value.
                String text = item.used ? ResourceStrings.getString(StringIds.wd_used) : "";
                // Each row captures its index, so its click updates selectedIndex, re-marks the
                // items through selectItem, rebuilds the list so the checkmark moves, and resets
                // the type buttons for the new column.
                builder.add(new SelectableListItem(null, item.name, text, index, item.selected) {
                    @Override
                    public void onClick(View view) {
                        selectedIndex = getIndex();
                        selectItem(selectedIndex);
                        refreshList();
                        updateTypeButtons();
                    }
                });
                // Compared against sheetColumns rather than items; the two have equal sizes
                // because loadColumns builds exactly one item per column name.
                if (index < sheetColumns.size() - 1) {
                    builder.add(new DividerItem());
                }
            }
            builder.endGroup();
            listView.setAdapter(builder.build());
            // Each row except the last is followed by a divider, so row i sits at position 2 * i.
            listView.smoothScrollToPosition(selectedIndex * 2);
        }

        /**
         * Stops silently at the first missing link (label control, Excel data, sheet, column
         * names), leaving items null so refreshList draws nothing and confirm reports index 0.
         */
        private void loadColumns() {
            if (labelControl == null) {
                return;
            }
            excelData = labelControl.getExcelData();
            if (excelData == null) {
                return;
            }
            DzExcel.DzSheet sheet = excelData.sheet;
            if (sheet == null) {
                return;
            }
            sheetColumns = sheet.columnNames;
            if (sheetColumns == null || sheetColumns.size() == 0) {
                return;
            }
            // Names of all Excel-sourced contents in the label, gathered once up front so each
            // column check is a list scan rather than another tree walk.
            List contentNameList = new ArrayList();
            collectContentNames(labelControl, contentNameList);
            items = new ArrayList();
            boolean selected = false;
            for (int i = 0; i < sheetColumns.size(); i++) {
                String name = (String) sheetColumns.get(i);
                ColumnItem item = new ColumnItem();
                item.index = i;
                item.name = name;
                // Both this query and the image check in mode pass i + 1 to the sheet, and
                // updateTypeButtons passes selectedIndex + 1 the same way, so an indexing change
                // must be made in all three places; mode is 3 only for an unused column whose
                // query reports an image column, otherwise 0.
                item.nextHasValue = sheet.isImageColumn(i + 1);
                boolean used = isNameUsed(contentNameList, name);
                item.used = used;
                item.mode = (!used && sheet.isImageColumn(i + 1)) ? 3 : 0;
                // The first unused column becomes the default choice; for columns A, B and C with
                // A already used, B is selected and selectedIndex becomes 1.
                if (!selected && !item.used) {
                    item.selected = true;
                    selectedIndex = i;
                    selected = true;
                } else {
                    item.selected = false;
                }
                items.add(item);
            }
            // initialIndex applies only when every column is used, and only if it is in range;
            // with three used columns and initialIndex 5 nothing is marked and selectedIndex stays
            // 0.
            if (!selected && initialIndex >= 0 && items.size() > initialIndex) {
                ColumnItem item = (ColumnItem) items.get(initialIndex);
                if (item != null) {
                    item.selected = true;
                    selectedIndex = initialIndex;
                }
            }
        }

        /**
         * A column counts as used when some content string equals its name exactly or contains it
         * as a whole bracketed token. For example, content "Total: [Price]" marks column Price as
         * used, while column Pri passes the contains test but fails the token test because the
         * only token is Price. Empty column names and empty list entries never match.
         */
        private boolean isNameUsed(List<String> nameList, String name) {
            if (nameList == null || nameList.size() == 0) {
                return false;
            }
            if (StringUtils.isEmpty(name)) {
                return false;
            }
            for (int i = 0; i < nameList.size(); i++) {
                String listName = (String) nameList.get(i);
                if (StringUtils.isEmpty(listName)) {
                    continue;
                }
                if (StringUtils.equalsNullSafe(listName, name)) {
                    return true;
                }
                if (listName.contains(name) && containsBracketValue(listName, name)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Checks every shortest [..] span in turn; for "[A] x [B]" the tokens are A then B, so
         * value B matches on the second find. Brackets are not paired by nesting: "[[A]]" yields
         * the single token "[A".
         */
        private boolean containsBracketValue(String text, String value) {
            Pattern pattern = Pattern.compile("\\[(.*?)\\]");
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String token = matcher.group(1);
                if (token != null && token.equals(value)) {
                    return true;
                }
            }
            return false;
        }

        private void onCancelClick(View view) {
            dismiss();
        }

        /**
         * The type falls back to Text when updateTypeButtons returned early and no type button was
         * pressed; without a listener the choice is dropped and the dialog just closes.
         */
        private void onConfirmClick(View view) {
            if (listener != null) {
                if (StringUtils.isEmpty(selectedType)) {
                    selectedType = typeText;
                }
                listener.onColumnSelected(selectedType, selectedIndex);
            }
            dismiss();
        }

        /**
         * This and the three handlers below differ only in which button they highlight: the chosen
         * one gets the filled base-colour background with white text, the other three get the
         * white background with dark gray text, and selectedType is set to match.
         */
        private void onTextTypeClick(View view) {
            selectedType = typeText;
            textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
            textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
            barcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            barcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            qrcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            qrcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            imageButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            imageButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        }

        private void onBarcodeTypeClick(View view) {
            selectedType = typeBarcode;
            textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            barcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
            barcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
            qrcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            qrcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            imageButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            imageButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        }

        private void onQrcodeTypeClick(View view) {
            selectedType = typeQrcode;
            textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            barcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            barcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            qrcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
            qrcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
            imageButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            imageButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        }

        private void onImageTypeClick(View view) {
            selectedType = typeImage;
            textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            barcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            barcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            qrcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
            qrcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            imageButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
            imageButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
        }

        /**
         * Depth-first walk of the control tree: a content control adds its content when its type
         * is Excel, skipping names already present; a container recurses into each child with the
         * same list, so results accumulate across the whole tree; any other control type is
         * ignored.
         */
        private void collectContentNames(Object control, List<String> result) {
            if (result == null) {
                result = new ArrayList();
            }
            if (control instanceof ContentControl) {
                ContentControl contentControl = (ContentControl) control;
                if (contentControl.getContentType() == ContentControl.ContentType.Excel) {
                    String name = contentControl.getContent();
                    if (!result.contains(name)) {
                        result.add(name);
                    }
                }
            } else if (control instanceof ContainerControl) {
                ContainerControl containerControl = (ContainerControl) control;
                List childList = containerControl.getChildList().getItems();
                if (childList == null || childList.size() == 0) {
                    return;
                }
                for (int i = 0; i < childList.size(); i++) {
                    collectContentNames(childList.get(i), result);
                }
            }
        }

        /**
         * Rebinds labels and click listeners on every call and then resets selectedType from the
         * current column, so a row click discards whatever type the user picked earlier. Image is
         * offered only when the sheet reports an image column for selectedIndex + 1, and is then
         * preselected; otherwise the Image button is hidden and Text is preselected. With no Excel
         * data or sheet the buttons get no text and no listeners.
         */
        private void updateTypeButtons() {
            if (excelData == null) {
                return;
            }
            DzExcel.DzSheet sheet = excelData.sheet;
            if (sheet == null) {
                return;
            }
            textButton.setText(ResourceStrings.getString(StringIds.DzLabelEditor_str_text));
            textButton.setOnClickListener(this::onTextTypeClick);
            barcodeButton.setText(ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_barcode));
            barcodeButton.setOnClickListener(this::onBarcodeTypeClick);
            qrcodeButton.setText(ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_qrcode));
            qrcodeButton.setOnClickListener(this::onQrcodeTypeClick);
            imageButton.setText(ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_image));
            imageButton.setOnClickListener(this::onImageTypeClick);
            if (sheet.isImageColumn(selectedIndex + 1)) {
                imageButton.setVisibility(View.VISIBLE);
                selectedType = typeImage;
                textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                barcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                barcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                qrcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                qrcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                imageButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
                imageButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
            } else {
                imageButton.setVisibility(View.GONE);
                selectedType = typeText;
                textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
                textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
                barcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                barcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                qrcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                qrcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                imageButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                imageButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            }
        }

        /**
         * Leaves exactly the row at index marked; an index outside the list clears every mark.
         */
        private void selectItem(int index) {
            if (items == null || items.size() == 0) {
                return;
            }
            List snapshot = new ArrayList(items);
            for (int i = 0; i < snapshot.size(); i++) {
                ColumnItem item = (ColumnItem) items.get(i);
                item.selected = index == i;
            }
        }

        /**
         * Read only when confirm is clicked, so it may be set before or after create.
         */
        public void setOnColumnSelectedListener(OnColumnSelectedListener onColumnSelectedListener) {
            listener = onColumnSelectedListener;
        }

        /**
         * Must be called before create; without it the cancel button is hidden.
         */
        public void setCancelText(int cancelTextId) {
            cancelText = context.getString(cancelTextId);
        }

        /**
         * Order matters: refreshList runs before the type buttons are looked up, which works only
         * because row clicks that call updateTypeButtons cannot happen until create returns,
         * whereas the direct updateTypeButtons call must follow the findViewById lookups it
         * dereferences.
         */
        public ColumnSelectDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new ColumnSelectDialog(context, StyleIds.InsertTabletDialog);
            View layout = inflater.inflate(LayoutRes.dialog_select_column_layout, null);
            AutoScaleTextView titleView = (AutoScaleTextView) layout.findViewById(ViewIds.title_width_height);
            titleView.setText(ResourceStrings.getString(StringIds.wd_selecte_data_column));
            listView = (DzListView) layout.findViewById(ViewIds.list_view);
            refreshList();
            textButton = (AutoScaleTextView) layout.findViewById(ViewIds.textView_text);
            barcodeButton = (AutoScaleTextView) layout.findViewById(ViewIds.textView_barcode);
            qrcodeButton = (AutoScaleTextView) layout.findViewById(ViewIds.textView_qrcode);
            imageButton = (AutoScaleTextView) layout.findViewById(ViewIds.textView_image);
            updateTypeButtons();
            TextView cancel_view = (TextView) layout.findViewById(ViewIds.cancel_view);
            if (cancelText != null) {
                cancel_view.setText(cancelText);
                cancel_view.setOnClickListener(this::onCancelClick);
            } else {
                cancel_view.setVisibility(View.GONE);
            }
            TextView confirm_view = (TextView) layout.findViewById(ViewIds.confirm_view);
            if (confirmText != null) {
                confirm_view.setText(confirmText);
                confirm_view.setOnClickListener(this::onConfirmClick);
            } else {
                confirm_view.setVisibility(View.GONE);
            }
            // Touches outside the dialog do not dismiss it, leaving the cancel and confirm buttons
            // as the dialog's own ways to close.
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        /**
         * Does nothing before create, since dialog is still null.
         */
        public void dismiss() {
            if (null != dialog) {
                dialog.dismiss();
            }
        }

        /**
         * Must be called before create; without it the confirm button is hidden and the listener
         * can never fire.
         */
        public void setConfirmText(int confirmTextId) {
            confirmText = context.getString(confirmTextId);
        }

    }

}
