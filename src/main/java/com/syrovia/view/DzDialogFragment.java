/*
 * Base for dialogs that place a subclass-supplied content fragment inside a shared frame with an
 * optional title, divider lines and up to two buttons. onCreateView picks the centered or bottom
 * layout from getStyleValue, binds the frame through overridable hooks, then adds the content
 * fragment to container_content. onStart sizes the window as fractions of the screen and sets its
 * gravity from the same style value. Button clicks end in confirm or cancel, and dismiss switches
 * to a state-loss dismissal once state is saved.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.syrovia.common.StringUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;

/**
 * 对话框布局
 */
public abstract class DzDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * These view references are valid only between onCreateView and onDestroyView, where they are
     * set back to null so the fragment does not hold a destroyed view tree.
     */
    private AutoScaleTextView titleView;
    private AutoScaleTextView leftButton;
    private AutoScaleTextView rightButton;

    public enum DialogStyle {
        Alert(0),
        ActionSheet(1);

        private final int value;

        DialogStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a stored int back to a style. Any unknown value, for example 5, falls back to
         * Alert, so the centered layout and center gravity are used.
         */
        public static DialogStyle fromValue(int value) {
            for (DialogStyle style : DialogStyle.values()) {
                if (style.value == value) {
                    return style;
                }
            }
            return Alert;
        }
    }

    protected float getWidthPercent() {
        return 0.8f;
    }

    /**
     * Zero is a sentinel that onStart reads as wrap-content height instead of a fraction of the
     * screen height.
     */
    protected float getHeightPercent() {
        return 0f;
    }

    protected int getStyleValue() {
        return DialogStyle.Alert.getValue();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // A window feature must be requested before any content is set, which is why this is
            // done here and not in onCreateView. The transparent background lets the inflated
            // layout draw its own shape.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int styleValue = getStyleValue();
        DialogStyle dialogStyle = DialogStyle.fromValue(styleValue);

        View view = null;
        if (dialogStyle == DialogStyle.Alert) {
            view = inflater.inflate(LayoutRes.dialog_base_with_center, container, false);
        } else {
            view = inflater.inflate(LayoutRes.dialog_base_with_bottom, container, false);
        }

        // findViews must run before bindButtons, which reads leftButton and rightButton. bindTitle
        // looks up its own view again.
        findViews(view);

        bindTitle(view);

        bindLines(view);

        bindButtons(view);

        // After recreation the child FragmentManager restores the earlier content fragment itself,
        // so adding another one here would put a duplicate in the container.
        if (getChildFragmentManager().findFragmentById(ViewIds.container_content) == null) {
            addContentFragment();
        }
        return view;
    }

    private void findViews(View view) {
        leftButton = view.findViewById(ViewIds.tip_dialog_left_btn);
        rightButton = view.findViewById(ViewIds.tip_dialog_right_btn);
        titleView = view.findViewById(ViewIds.tv_title);
    }


    @Override
    public void onDestroyView() {
        titleView = null;
        leftButton = null;
        rightButton = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());

            Window window = dialog.getWindow();
            if (window != null) {
                // Example: with the default 0.8 on a screen 1080 pixels wide, the window is 864
                // pixels wide. A height percent of 0 gives WRAP_CONTENT, while 0.5 on a screen
                // 2400 pixels tall gives 1200.
                int width = (int) (getWidthPercent() * getResources().getDisplayMetrics().widthPixels);
                int height = getHeightPercent() == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (getHeightPercent() * getResources().getDisplayMetrics().heightPixels);
                window.setLayout(width, height);

                WindowManager.LayoutParams params = window.getAttributes();
                // Uses the same style mapping as the layout choice in onCreateView, so ActionSheet
                // dialogs sit at the bottom and Alert dialogs at the center.
                if (DialogStyle.fromValue(getStyleValue()) == DialogStyle.Alert) {
                    params.gravity = Gravity.CENTER;
                } else {
                    params.gravity = Gravity.BOTTOM;
                }
                window.setAttributes(params);
            }
        }
    }

    /**
     * Swaps the shown content and records the change on the child back stack, so popping that
     * stack restores the previous content. A null fragment is ignored.
     */
    public void replaceContent(Fragment fragment) {
        if (fragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(ViewIds.container_content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void addContentFragment() {
        Fragment contentFragment = createContentFragment();
        if (contentFragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(ViewIds.container_content, contentFragment);
            // commit is asynchronous, so the content fragment is attached after onCreateView has
            // returned.
            transaction.commit();
        }
    }

    protected abstract Fragment createContentFragment();

    protected String getTitle() {
        return null;
    }

    private void bindTitle(View view) {
        titleView = view.findViewById(ViewIds.tv_title);

        String title = getTitle();
        if (titleView != null) {
            // A null or empty title hides the title view entirely instead of leaving a blank row.
            if (!StringUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isTopLineShown() {
        return false;
    }

    protected boolean isBottomLineShown() {
        return false;
    }

    private void bindLines(View view) {
        View topLine = view.findViewById(ViewIds.line_top);
        if (topLine != null) {
            topLine.setVisibility(isTopLineShown() ? View.VISIBLE : View.GONE);
        }

        View bottomLine = view.findViewById(ViewIds.line_bottom);
        if (bottomLine != null) {
            bottomLine.setVisibility(isBottomLineShown() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Empty text hides the button. Otherwise the text, color and click handler are all replaced,
     * so calling this again simply rebinds the button.
     */
    private void bindButton(AutoScaleTextView button, String text, int color, View.OnClickListener listener) {
        if (button != null) {
            if (!StringUtils.isEmpty(text)) {
                button.setVisibility(View.VISIBLE);
                button.setText(text);
                button.setTextColor(color);
                button.setOnClickListener(listener);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    protected String getMessage() {
        return null;
    }

    protected int getRightButtonColor() {
        return ResourceStrings.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2);
    }

    protected boolean hasMessageButton() {
        return true;
    }

    /**
     * Lets a subclass relabel the right button after its view exists, and the click still ends in
     * confirm. Before onCreateView or after onDestroyView, rightButton is null and the call does
     * nothing.
     */
    protected void setRightButtonText(String text) {
        bindButton(rightButton, text, getRightButtonColor(), this::onRightButtonClick);
    }

    private void onRightButtonClick(View view) {
        confirm();
    }

    protected String getCancelText() {
        return getString(StringIds.DzCommon_cancel);
    }

    protected int getLeftButtonColor() {
        return ResourceStrings.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR);
    }

    protected boolean hasCancelButton() {
        return true;
    }

    private void bindButtons(View view) {
        View gapView = view.findViewById(ViewIds.view_gap);

        // getMessage supplies the right button's label. The gap view is shown only together with
        // that button, so the default null message hides both.
        String rightButtonText = getMessage();
        if (!StringUtils.isEmpty(rightButtonText) && hasMessageButton()) {
            bindButton(rightButton, rightButtonText, getRightButtonColor(), this::onConfirmButtonClick);
            gapView.setVisibility(View.VISIBLE);
        } else {
            if (rightButton != null) {
                rightButton.setVisibility(View.GONE);
            }
            gapView.setVisibility(View.GONE);
        }

        String leftButtonText = getCancelText();
        // The left button appears only when getCancelText is non-empty and hasCancelButton returns
        // true. By default it shows the localized cancel string.
        if (!StringUtils.isEmpty(leftButtonText) && hasCancelButton()) {
            bindButton(leftButton, leftButtonText, getLeftButtonColor(), this::onCancelButtonClick);
        } else {
            if (leftButton != null) {
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    private void onConfirmButtonClick(View v) {
        confirm();
    }

    private void onCancelButtonClick(View v) {
        cancel();
    }

    @Override
    public void dismiss() {
        // After onSaveInstanceState a plain dismiss would throw IllegalStateException, so a saved
        // state switches to dismissAllowingStateLoss.
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    /**
     * The default only closes the dialog, so an override that still wants the dialog closed must
     * call dismiss or super.
     */
    protected void cancel() {
        dismiss();
    }

    /**
     * Same rule as cancel: an override must call dismiss or super if the dialog should close after
     * confirming.
     */
    protected void confirm() {
        dismiss();
    }
}
