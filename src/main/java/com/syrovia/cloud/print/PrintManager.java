package com.syrovia.cloud.print;

import android.content.Context;
import android.os.Bundle;

import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.printer.LabelPrintJob;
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

    /** Prints the pages of the label shown in labelView on the current printer. */
    public static boolean print(Context context, LabelView labelView, Bundle printParams, DzArrayList<Integer> pages,
                                boolean singleJob, OnPrintListener listener) {
        return new LabelPrintJob(context, labelView, singleJob, listener).print(pages, printParams);
    }

    /** A label file was copied to newPath; nothing is kept per file here. */
    public static void onCloned(String newPath) {
    }
}
