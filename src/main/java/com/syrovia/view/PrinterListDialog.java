/*
 * A printer-management dialog that shows one of three content fragments (printer list, printer
 * detail, debug info) at a time through replaceContent. Each fragment is created when first needed
 * and cached, and the callbacks handed to the fragments drive navigation. Choosing a printer opens
 * its detail; the detail page can go back to the list or on to the debug page, and the debug page
 * returns to the detail page.
 */
package com.syrovia.view;

import androidx.fragment.app.Fragment;

import com.syrovia.data.DzPrinterInfo;
import com.syrovia.fragment.PrinterDebugInfoFragment;
import com.syrovia.fragment.PrinterDetailFragment;
import com.syrovia.fragment.PrinterListFragment;

/*
 * 打印机管理对话框
 */
public class PrinterListDialog extends DzDialogFragment {
    private PrinterListFragment listFragment;
    private PrinterDetailFragment detailFragment;
    private PrinterDebugInfoFragment debugInfoFragment;
    private CmActivity activity;
    private boolean listMode;
    private boolean editable;

    @Override
    protected int getStyleValue() {
        // These values let DzDialogFragment size the dialog to 90% height and 95% width.
        return 1;
    }

    @Override
    protected float getHeightPercent() {
        return 0.9f;
    }

    @Override
    protected float getWidthPercent() {
        return 0.95f;
    }

    @Override
    protected Fragment createContentFragment() {
        return ensureListFragment();
    }

    private PrinterDebugInfoFragment ensureDebugInfoFragment(DzPrinterInfo printerInfo) {
        // A null printer yields null, and showDetailFragment and showDebugFragment pass that null
        // on to replaceContent.
        if (printerInfo == null) {
            return null;
        }
        if (debugInfoFragment == null) {
            debugInfoFragment = new PrinterDebugInfoFragment(printerInfo, () -> showDetailFragment(printerInfo));
        }
        return debugInfoFragment;
    }

    private PrinterDetailFragment ensureDetailFragment(DzPrinterInfo printerInfo) {
        if (printerInfo == null) {
            return null;
        }
        if (detailFragment == null) {
            detailFragment = new PrinterDetailFragment(printerInfo, editable,
                    () -> showListFragment(),
                    () -> showDebugFragment(printerInfo));
        }
        return detailFragment;
    }

    private PrinterListFragment ensureListFragment() {
        if (listFragment == null) {
            // activity, listMode and editable are read only here, when the list fragment is first
            // built.
            listFragment = new PrinterListFragment(activity, listMode, editable,
                    printerInfo -> onPrinterSelected(printerInfo), () -> dismiss());
        }
        return listFragment;
    }

    private void showDetailFragment(DzPrinterInfo printerInfo) {
        replaceContent(ensureDetailFragment(printerInfo));
    }

    private void showListFragment() {
        replaceContent(ensureListFragment());
    }

    private void showDebugFragment(DzPrinterInfo printerInfo) {
        replaceContent(ensureDebugInfoFragment(printerInfo));
    }

    private void onPrinterSelected(DzPrinterInfo printerInfo) {
        // Both cached fragments are dropped so the new selection gets fresh fragments; otherwise
        // ensureDetailFragment would hand back the fragment built for the previously chosen
        // printer.
        detailFragment = null;
        debugInfoFragment = null;
        replaceContent(ensureDetailFragment(printerInfo));
    }
}
