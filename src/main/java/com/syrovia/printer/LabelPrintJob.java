package com.syrovia.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.syrovia.cloud.print.PrintManager;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;

/**
 * Prints pages of a label on the current printer: each page is set as the label's current page,
 * its serial numbers stepped by the page's distance from the page shown (dataIndex), rendered at
 * the printer's resolution and the page shown before set back, with the view's
 * recording paused (no undo step, the label left as it was). With
 * singleJob the first page's bitmap serves the whole job.
 */
public class LabelPrintJob extends com.syrovia.view.PrintStateMonitor {

    protected final LabelView labelView;
    protected final LabelControl label;
    protected final boolean singleJob;
    protected final PrintManager.OnPrintListener listener;
    protected Bitmap singleBitmap;

    public LabelPrintJob(Context context, LabelView labelView, boolean singleJob, PrintManager.OnPrintListener listener) {
        super(context);
        this.labelView = labelView;
        this.label = labelView.getLabelControl();
        this.singleJob = singleJob;
        this.listener = listener;
    }

    @Override
    protected Bitmap getBitmap(int pageIndex) {
        if (singleJob && singleBitmap != null && !singleBitmap.isRecycled()) {
            return singleBitmap;
        }
        ExtendedPrinter.PrinterParam param = DzPrinterImpl.getInstance().getPrinterParam();
        float dpi = param != null && param.printerDpi > 0 ? param.printerDpi : 203;
        Bitmap bitmap = labelView.unrecorded(() -> {
            int shown = label.getCurrentPage();
            label.setCurrentPage(pageIndex);
            label.getManager().dataIndex = pageIndex - shown;
            Bitmap page = label.renderBitmap(BaseControl.DrawResult.Print, dpi);
            label.getManager().dataIndex = 0;
            label.setCurrentPage(shown);
            return page;
        });
        if (singleJob) {
            singleBitmap = bitmap;
        }
        return bitmap;
    }

    @Override
    protected void onProgress(IDzPrinter.PrintProgress progress, int currPageNo, int currCopies) {
        if (progress == IDzPrinter.PrintProgress.Success && listener != null) {
            listener.onToPageNo();
        }
    }

    @Override
    protected boolean onFinished(IDzPrinter.PrintFailReason reason) {
        if (listener != null) {
            listener.onPrintFinish(reason);
        }
        return true;
    }
}
