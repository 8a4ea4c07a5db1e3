/*
 * Shows scanned content in a selectable text view and asks the user whether to treat it as text,
 * barcode or QR code. The Builder collects the content and optional button labels; create then
 * inflates the layout, wires three mutually exclusive type buttons and the cancel and confirm
 * actions, and sizes the window. Confirm passes the chosen type name to the listener, defaulting
 * to Text, and dismisses. The button texts must be set before create, which reads them once, while
 * the listener is read only at click time.
 */
package app.label.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syrovia.common.ViewUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import app.drawable.LayoutRes;
import com.syrovia.common.ColorResources;
import com.syrovia.view.StyleIds;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;

public class ScanResultDialog extends Dialog {
    public ScanResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Receives one of the Builder's type strings: Text, Barcode or Qrcode.
     */
    public interface OnTextChosenListener {
        void onTextChosen(String typeName);
    }

    public static class Builder {
        private ScanResultDialog dialog;
        private final Context context;
        private String confirmText;
        private String cancelText;
        private OnTextChosenListener listener;
        private final String typeText = "Text";
        private final String typeBarcode = "Barcode";
        private final String typeQrcode = "Qrcode";
        /**
         * Null until a type button is clicked, even though Text is drawn as selected from the
         * start; confirm therefore falls back to Text.
         */
        private String selectedText;
        private String content;

        private AutoScaleTextView titleView;
        private TextView resultView;
        private AutoScaleTextView textButton;
        private AutoScaleTextView barcodeButton;
        private AutoScaleTextView qrcodeButton;

        public Builder(Context context, String content) {
            this.context = context;
            this.content = content;
        }

        public ScanResultDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new ScanResultDialog(context, StyleIds.InsertTabletDialog);
            View layout = inflater.inflate(LayoutRes.dialog_scan_result_layout, null);
            titleView = (AutoScaleTextView) layout.findViewById(ViewIds.title_width_height);
            titleView.setText(ResourceStrings.getString(StringIds.wd_selecte_data_column));

            resultView = (TextView) layout.findViewById(ViewIds.shown_result_view);
            // Lets the user select and copy parts of the scanned content shown in the dialog.
            resultView.setTextIsSelectable(true);
            resultView.setText(content);

            textButton = (AutoScaleTextView) layout.findViewById(ViewIds.textView_text);
            textButton.setText(ResourceStrings.getString(StringIds.DzLabelEditor_str_text));
            // Text starts highlighted, while the barcode and QR buttons keep whatever styling the
            // layout gives them until a click repaints all three.
            textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
            textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
            // The handlers reference barcodeButton and qrcodeButton, which are assigned further
            // down; this works only because clicks cannot arrive until create has returned.
            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedText = typeText;
                    textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
                    textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
                    barcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                    barcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                    qrcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                    qrcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                }
            });
            barcodeButton = (AutoScaleTextView) layout.findViewById(ViewIds.textView_barcode);
            barcodeButton.setText(ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_barcode));
            barcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedText = typeBarcode;
                    textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                    textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                    barcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
                    barcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
                    qrcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                    qrcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                }
            });
            qrcodeButton = (AutoScaleTextView) layout.findViewById(ViewIds.textView_qrcode);
            qrcodeButton.setText(ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_qrcode));
            qrcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedText = typeQrcode;
                    textButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                    textButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                    barcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius8));
                    barcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                    qrcodeButton.setBackgroundDrawable(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius8));
                    qrcodeButton.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
                }
            });
            // Cancel and confirm are hidden unless setCancelText or setConfirmText was called
            // before create.
            TextView cancel_view = (TextView) layout.findViewById(ViewIds.cancel_view);
            if (cancelText != null) {
                cancel_view.setText(cancelText);
                cancel_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } else {
                cancel_view.setVisibility(View.GONE);
            }
            TextView confirm_view = (TextView) layout.findViewById(ViewIds.confirm_view);
            if (confirmText != null) {
                confirm_view.setText(confirmText);
                confirm_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no listener the choice is dropped and the dialog just closes.
                        if (listener != null) {
                            if (StringUtils.isEmpty(selectedText)) {
                                selectedText = typeText;
                            }
                            listener.onTextChosen(selectedText);
                        }
                        dismiss();
                    }
                });
            } else {
                confirm_view.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);

            // The width is set only while the decor view has not been laid out (width 0): screen
            // width minus 96 dp, so a 1080 px screen at density 3 gives 1080 - 288 = 792 px,
            // centered, with the height wrapping the content.
            Window window = dialog.getWindow();
            if (null != window && window.getDecorView().getWidth() == 0) {
                float density = ViewUtils.getDensity(context);

                window.setLayout((int) (ViewUtils.getScreenWidth(context) - 96 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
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
         * Returns the builder for chaining; it must precede create to take effect.
         */
        public ScanResultDialog.Builder setConfirmText(int confirmTextId) {
            this.confirmText = context.getString(confirmTextId);
            return this;
        }

        /**
         * Read only when confirm is clicked, so it may be set before or after create.
         */
        public void setOnTextChosenListener(OnTextChosenListener onTextChosenListener) {
            this.listener = onTextChosenListener;
        }

        public ScanResultDialog.Builder setCancelText(int cancelTextId) {
            this.cancelText = context.getString(cancelTextId);
            return this;
        }

    }

}
