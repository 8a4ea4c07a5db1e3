/*
 * Builds and shows AlertDialogs whose titles and messages are resolved through ResourceStrings,
 * plus a loading dialog and a progress dialog. Every show method ends in showDialogWithCountdown.
 * That method shows the dialog, turns a cancel into a click on the negative button, can start a
 * countdown on one button and applies the iOS style when DzActivity asks for it. The button
 * helpers change text, listener and visibility on a dialog that is already shown, because
 * getButton returns null before that. A countdown rewrites the button label once a second and
 * clicks the button when time runs out.
 */
package com.syrovia.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;

public abstract class DialogUtils {

    /**
     * Does nothing on click. A button given this listener still closes the dialog through
     * AlertDialog's default behavior.
     */
    public static DialogInterface.OnClickListener EMPTY_CLICK_LISTENER = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Acts only when DzActivity.isIosStyle is true for the dialog's context. It centers the title
     * and message and recolors each visible button. A button made visible later therefore needs
     * another call, which setButtonVisible makes.
     */
    public static void styleDialog(AlertDialog dialog) {
        if (dialog == null)
            return;

        if (DzActivity.isIosStyle(dialog.getContext())) {
            Resources res = dialog.getContext().getResources();
            // The title and message views are found through the platform's own id names. If a
            // theme lacks them, the centering is simply skipped.
            TextView title_tv = dialog.findViewById(res.getIdentifier("alertTitle", "id", "android"));
            if (title_tv != null)
                title_tv.setGravity(Gravity.CENTER);

            TextView message_tv = dialog.findViewById(res.getIdentifier("message", "id", "android"));
            if (message_tv != null)
                message_tv.setGravity(Gravity.CENTER);

            Button button2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button2 != null && button2.getVisibility() == View.VISIBLE)
                button2.setTextColor(res.getColor(ColorResources.iOS_negativeButtonColor));

            Button button3 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (button3 != null && button3.getVisibility() == View.VISIBLE)
                button3.setTextColor(res.getColor(ColorResources.DZ_BLACK_COLOR));

            Button button1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button1 != null && button1.getVisibility() == View.VISIBLE)
                button1.setTextColor(res.getColor(ColorResources.iOS_positiveButtonColor));
        }
    }

    /**
     * A null title text falls back to the app name. The message test checks messageRes itself: a
     * null messageRes gives an empty message, and otherwise the text returned by ResourceStrings
     * is used.
     */
    public static AlertDialog.Builder createBuilder(Context context, Object titleRes, Object messageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String content = ResourceStrings.getText(titleRes);
        if (content == null)
            builder.setTitle(StringIds.app_name);
        else
            builder.setTitle(content);

        content = ResourceStrings.getText(messageRes);
        if (messageRes == null)
            builder.setMessage("");
        else
            builder.setMessage(content);
        return builder;
    }

    /**
     * Clicks only a visible button and reports whether it did so. A hidden or missing button
     * returns false.
     */
    static boolean clickButton(AlertDialog dialog, int which) {
        View button;
        if (dialog == null || (button = dialog.getButton(which)) == null || button.getVisibility() != View.VISIBLE)
            return false;
        button.performClick();
        return true;
    }

    /**
     * A countDown of zero or less, a missing button or a hidden button starts nothing.
     */
    public static void startCountdown(AlertDialog dialog, int which, int countDown) {
        if (countDown <= 0 || dialog == null)
            return;
        Button button = dialog.getButton(which);
        if (button == null || button.getVisibility() != View.VISIBLE)
            return;
        button.post(new CountdownButtonTask(button, countDown));
    }

    public static void setButtonText(AlertDialog dialog, int which, Object buttonRes) {
        updateButton(dialog, which, buttonRes, null, null);
    }

    public static void setButtonTextAndListener(AlertDialog dialog, int which, Object buttonRes, DialogInterface.OnClickListener listener) {
        updateButton(dialog, which, buttonRes, null, listener);
    }

    /**
     * Works on a dialog that is already shown. A listener is installed through setButton with an
     * empty label, and ViewUtils sets the visible text afterwards. If neither text nor color is
     * passed, the button is hidden and its text cleared. Otherwise the button gets the text and
     * color and is made visible.
     */
    public static void updateButton(AlertDialog dialog, int which, Object buttonRes, Object colorRes, DialogInterface.OnClickListener listener) {
        if (dialog == null)
            return;
        Button button = dialog.getButton(which);
        if (button == null)
            return;
        if (listener != null)
            dialog.setButton(which, "", listener);
        if (buttonRes == null && colorRes == null) {
            setButtonVisible(dialog, which, false);
            ViewUtils.setTextContent(button, null);
            return;
        }
        ViewUtils.setTextAndDrawable(button, buttonRes, colorRes);
        setButtonVisible(dialog, which, true);
    }

    public static AlertDialog showDialog(AlertDialog dialog) {
        return showDialogWithCountdown(dialog, 0, 0);
    }

    /**
     * show() must run first so the buttons exist for the cancel hook, the countdown and the
     * styling. A back press or an outside touch cancels the dialog. The cancel listener then
     * clicks the visible negative button, so that button's listener runs as if it had been tapped.
     */
    public static AlertDialog showDialogWithCountdown(AlertDialog dialog, int countDownButton, int countDown) {
        if (dialog == null)
            return null;

        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog instanceof AlertDialog)
                    clickButton((AlertDialog) dialog, AlertDialog.BUTTON_NEGATIVE);
            }
        });
        startCountdown(dialog, countDownButton, countDown);
        styleDialog(dialog);
        return dialog;
    }

    public static AlertDialog showCancelDialog(Context context, Object titleRes, Object messageRes, int autoCancelTime, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = createBuilder(context, titleRes, messageRes);
        builder.setCancelable(true);
        builder.setNegativeButton(StringIds.str_close, listener);

        AlertDialog dialog = builder.create();
        // Outside touches close the dialog only when an auto-close countdown runs, and that cancel
        // goes through the negative button.
        dialog.setCanceledOnTouchOutside(autoCancelTime > 0);
        return showDialogWithCountdown(dialog, AlertDialog.BUTTON_NEGATIVE, autoCancelTime);
    }

    public static AlertDialog showSimpleCancelDialog(Context context, Object titleRes, Object messageRes, DialogInterface.OnClickListener listener) {
        return showCancelDialog(context, titleRes, messageRes, 0, listener);
    }

    public static void setButtonVisible(AlertDialog dialog, int which, boolean visible) {
        if (dialog == null)
            return;

        Button button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        if (visible) {
            button.setVisibility(View.VISIBLE);
            styleDialog(dialog);
        } else {
            button.setVisibility(View.GONE);
        }
        button.requestLayout();
    }

    /**
     * 得到自定义的加载对话框。
     *
     * @param message 内容
     */
    public static Dialog createLoadingDialog(Context context, Object message) {

        // The inner dialog_view layout becomes the dialog content, not the inflated root, so that
        // view must exist in the layout.
        View v = LayoutInflater.from(context).inflate(LayoutRes.layout_dialog_loading, null);// 得到加载view
        if (v == null)
            return null;

        LinearLayout layout = v.findViewById(ViewIds.dialog_view);// 加载布局
        ImageView spaceshipImage = v.findViewById(ViewIds.dialog_rotate_img);
        TextView tipTextView = v.findViewById(ViewIds.dialog_tip_conent);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, AnimationResIds.dialog_loading_anim);
        // 使用ImageView显示动画
        if (spaceshipImage != null)
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        if (tipTextView != null)
            tipTextView.setText(ResourceStrings.getText(message));// 设置加载信息

        // Uses the loading_dialog style. The caller must show the dialog, because this method only
        // builds it.
        Dialog loadingDialog = new Dialog(context, StyleIds.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }

    public static AlertDialog showConfirmDialog(Context context, Object titleRes, Object messageRes, int countDownButton, int countDown, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = createBuilder(context, titleRes, messageRes);
        builder.setCancelable(true);
        builder.setNegativeButton(StringIds.DzCommon_cancel, cancelListener);

        builder.setPositiveButton(StringIds.DzCommon_confirm, okListener);

        AlertDialog dialog = builder.create();
        // countDownButton picks the button that counts down and is clicked at the end. For
        // example, BUTTON_POSITIVE confirms automatically.
        dialog.setCanceledOnTouchOutside(countDown > 0);
        return showDialogWithCountdown(dialog, countDownButton, countDown);
    }

    public static AlertDialog showSimpleConfirmDialog(Context context, Object titleRes, Object messageRes, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // A countDown of 0 starts no countdown, so the BUTTON_POSITIVE value has no effect here.
        return showConfirmDialog(context, titleRes, messageRes, AlertDialog.BUTTON_POSITIVE, 0, okListener, cancelListener);
    }

    public static ProgressDialogHolder showProgressDialog(Context context, Object titleRes, Object messageRes, Object cancelRes, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = createBuilder(context, titleRes, messageRes);
        builder.setCancelable(true);
        // Here the cancel label is resolved through ResourceStrings. The other builders pass
        // string ids directly.
        builder.setNegativeButton(ResourceStrings.getText(cancelRes), cancelListener);

        View contentView = LayoutInflater.from(context).inflate(LayoutRes.layout_progressbar, null);
        ProgressBar progressBar = contentView.findViewById(ViewIds.dzview_progressbar);
        TextView progressHint = contentView.findViewById(ViewIds.dzview_progresshint);
        builder.setView(contentView);

        AlertDialog dialog = builder.create();
        // Outside touches never close this dialog. The back key still cancels it, which clicks the
        // negative button.
        dialog.setCanceledOnTouchOutside(false);
        AlertDialog d = showDialog(dialog);
        if (d == null)
            return null;

        ProgressDialogHolder ret = new ProgressDialogHolder(d, progressBar, progressHint);
        // Starts at 0 so the hint reads 0% as soon as the dialog appears.
        ret.setProgress(0);
        return ret;
    }

    public static AlertDialog showChoiceDialog(Context context, Object titleRes, Object messageRes, int countDownButton, int countDown, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener cancelListener) {

        AlertDialog.Builder builder = createBuilder(context, titleRes, messageRes);
        builder.setCancelable(true);

        // Cancel, no and yes go on the negative, neutral and positive buttons. A back press goes
        // to the negative button, so cancelListener handles it.
        builder.setNegativeButton(StringIds.DzCommon_cancel, cancelListener);
        builder.setNeutralButton(StringIds.str_no, noListener);
        builder.setPositiveButton(StringIds.str_yes, yesListener);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(countDown > 0);
        return showDialogWithCountdown(dialog, countDownButton, countDown);
    }

    public static AlertDialog showSimpleChoiceDialog(Context context, Object titleRes, Object messageRes, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener cancelListener) {
        return showChoiceDialog(context, titleRes, messageRes, AlertDialog.BUTTON_POSITIVE, 0, yesListener, noListener, cancelListener);
    }

    /**
     * Keeps the shown dialog together with its progress views so callers can update the progress
     * and close the dialog later.
     */
    public static class ProgressDialogHolder {
        public final AlertDialog dialog;
        public final ProgressBar progressBar;
        public final TextView hintView;

        public ProgressDialogHolder(AlertDialog dialog, ProgressBar progressBar, TextView hintView) {
            this.dialog = dialog;
            this.progressBar = progressBar;
            this.hintView = hintView;
        }

        /**
         * Writes the value to both views. For example, 45 shows 45% and sets the bar to 45. The
         * value is not clamped here.
         */
        public void setProgress(int current) {
            if (hintView != null) {
                hintView.setText(current + "%");
            }
            if (progressBar != null)
                progressBar.setProgress(current);
        }
    }

    /**
     * Task that reposts itself to rewrite a button's label each second and clicks the button once
     * the count goes below zero.
     */
    static class CountdownButtonTask implements Runnable {
        final Button button;
        int downCount;
        /**
         * The button's label, captured on the first run. Each update formats this original text
         * instead of the previous countdown string.
         */
        CharSequence text;

        public CountdownButtonTask(Button button, int downCount) {
            this.button = button;
            this.downCount = downCount;
        }

        @Override
        public void run() {
            // Reached only after the count has gone below zero. The click runs the button's normal
            // handler, which for dialog buttons also dismisses the dialog.
            if (downCount < 0) {
                if (button != null)
                    button.performClick();
                return;
            }
            if (button == null) {
                return;
            }
            if (text == null && (text = button.getText()) == null)
                text = "";

            String content = StringUtils.getFormattedStringWithContext(button.getContext(), StringIds.DzCommon_autoCommit_format, text, downCount);
            button.setText(content);
            // Each step waits 1000 ms. After the label for 0, the count drops to -1 and only 100
            // ms pass before the click. With countDown 3, the label shows 3, 2, 1 and 0, and the
            // button is clicked about 3.1 seconds after the start.
            button.postDelayed(this, (--downCount) < 0 ? 100 : 1000);
        }
    }
}
