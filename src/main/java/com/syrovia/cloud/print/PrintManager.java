package com.syrovia.cloud.print;

import com.syrovia.view.CmActivity;

/**
 * Printing of labels (started and stopped with the other managers).
 */
public class PrintManager {

    public interface OnPrintListener {
        void onToPageNo();

        void onPrintFinish(com.syrovia.printer.IDzPrinter.PrintFailReason reason);
    }

    public static void init(CmActivity activity) {
    }

    public static void fini() {
    }

    /** A label file was copied to newPath; nothing is kept per file here. */
    public static void onCloned(String newPath) {
    }
}
