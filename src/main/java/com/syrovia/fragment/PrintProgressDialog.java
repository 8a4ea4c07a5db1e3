/*
 * Configures a DzDialogFragment to show print progress: it supplies the title, a 70% width, a top
 * line and a PrintProgressFragment as content, and routes the base dialog's confirm and cancel
 * calls to a ProgressListener. Callers push state through updateProgress and showErrorMessage,
 * which forward to the content fragment and change the right button's label.
 */
package com.syrovia.fragment;

import androidx.fragment.app.Fragment;

import app.resource2.StringIds;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceStrings;

/**
 * 打印进度对话框
 */
public class PrintProgressDialog extends DzDialogFragment {
    private final String title;
    private final ProgressListener listener;

    /**
     * Created lazily by createContentFragment and then reused, so repeat calls return the same
     * instance; until then it is null, which makes both update methods return without effect.
     */
    private PrintProgressFragment progressFragment;

    /**
     * 确认与取消处理接口
     */
    public interface ProgressListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * 构造进度条对话框
     *
     * @param title    标题
     * @param listener 确认与取消处理接口
     */
    public PrintProgressDialog(String title, ProgressListener listener) {
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected boolean isTopLineShown() {
        return true;
    }

    public void showErrorMessage(String message) {
        if (progressFragment == null) {
            return;
        }
        progressFragment.showError(message);
        // On error the right button is relabelled with the continue string; updateProgress later
        // passes null in its place.
        setRightButtonText(ResourceStrings.getString(StringIds.DzCommon_str_continue));
    }

    public void updateProgress(int progress, int total) {
        if (progressFragment == null) {
            return;
        }
        progressFragment.updateProgress(progress, total);
        setRightButtonText(null);
    }

    @Override
    protected String getMessage() {
        return null;
    }

    @Override
    protected Fragment createContentFragment() {
        if (progressFragment == null) {
            progressFragment = new PrintProgressFragment();
        }
        return progressFragment;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected float getWidthPercent() {
        return 0.7f;
    }

    @Override
    protected void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void confirm() {
        if (listener != null) {
            listener.onConfirm();
        }
    }
}
