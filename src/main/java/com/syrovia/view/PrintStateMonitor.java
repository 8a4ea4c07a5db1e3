/*
 * Drives one print session through a state machine: print() builds the sequence of page indexes to
 * send, then the session checks the printer connection, prints one bitmap per job, and ends in
 * success or failure, or pauses in a retry state the user can continue from. Printer-state and
 * print-progress messages arrive on two main-thread Handlers, are shifted into event numbers and
 * passed to treatEvent, and stateEvent reacts according to the current state. mPrintSuccessPageNo
 * indexes mPrintPages and is shared by the printing, progress and retry paths, so a continued
 * session reprints from the page that failed. Subclasses supply getBitmap and may override the
 * progress, finish and dialog hooks.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.StateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.fragment.PrintProgressDialog;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.IDzPrinter;

public abstract class PrintStateMonitor extends StateMachine {
    protected final Context mContext;
    /**
     * Page indexes in print order, one entry per job, with copies already expanded; the current
     * job is mPrintPages.get(mPrintSuccessPageNo).
     */
    protected DzArrayList<Integer> mPrintPages;
    /**
     * Set from mPrintPages.size() each time ps_printing is entered.
     */
    protected int mTotalPages;
    /**
     * Index into mPrintPages of the page being printed; it advances only after a page reports
     * success, so a retry resumes at the same index.
     */
    protected int mPrintSuccessPageNo;
    protected PrintProgressDialog mDialog;

    /**
     * Bitmap currently sent to the printer; it is recycled when replaced by the next page or when
     * a finished state is entered with a non-null obj.
     */
    protected Bitmap printBitmap;
    protected Bundle printParams;
    protected int printPages;
    protected int printCopies;
    protected boolean collateCopies;
    /**
     * True when the caller passed an explicit page list; nextBitmap and onProgress then read pages
     * from the list instead of deriving them from printPages, printCopies and collateCopies.
     */
    protected boolean pageNumListMode;


    public PrintStateMonitor(Context context) {
        super("PrintStateMonitor");
        mContext = context;
    }

    /**
     * Prints exactly the given list; pages and copies are passed as 0, so onProgress reports a
     * copy number of 0 in this mode.
     */
    public boolean print(DzArrayList<Integer> printPages, Bundle printParams) {
        return this.print(printPages, 0, 0, false, printParams);
    }

    /**
     * Lets getPrintPageList expand pages 0..printPages-1 into the job sequence.
     */
    public boolean print(int printPages, int printCopies, boolean collateCopies, Bundle printParams) {
        return this.print(null, printPages, printCopies, collateCopies, printParams);
    }

    /**
     * Returns false without changing state when no printer is selected; otherwise it stores the
     * job settings and enters ps___checking, so the result only means the session started, not
     * that anything printed.
     */
    public boolean print(DzArrayList<Integer> printPages, int pages, int copies, boolean collate, Bundle printParams) {
        if (DzPrinterManager.getCurrentPrinter() == null)
            return false;

        if (printParams == null)
            printParams = new Bundle();
        // Each entry of mPrintPages is one job, because copies are already repeated in the list,
        // so the printer is told to print one copy per job; this also writes into the caller's
        // Bundle when one is given.
        printParams.putInt("PRINT_COPIES", 1);

        pageNumListMode = !DzArrayList.isEmpty(printPages);
        mPrintPages = pageNumListMode ? printPages : getPrintPageList(pages, copies, collate);
        this.printPages = pages;
        this.printCopies = copies;
        this.collateCopies = collate;
        this.printParams = printParams;
        changeState(ps___checking);
        return true;
    }

    /**
     * Event numbers: pe_cancel and pe_print_continue are sent directly, printer-state events are
     * pe_curr_state_start plus a PrinterState ordinal, and progress events are
     * pe_print_progress_start plus the message code.
     */
    protected static final int pe_cancel = 1;
    protected static final int pe_print_continue = 0x8000000;
    protected static final int ps_idle = 0x1000000;
    protected static final int ps_printing = 0x2000000;
    protected static final int ps_finished = 0x4000000;
    protected static final int pe_curr_state_start = ps_idle;
    protected static final int pe_print_progress_start = ps_printing;

    /**
     * Sub-states are a group value plus an offset in the lower bits, e.g. ps___checking =
     * 0x2000000 + 0x10000 = 0x2010000 and ps___failed = 0x4000000 + 0x20000 = 0x4020000.
     */
    protected static final int ps___checking = ps_printing + 0x10000;
    protected static final int ps___reconnect = ps_printing + 0x20000;
    protected static final int ps___printing = ps_printing + 0x80000;
    protected static final int ps___retrying = ps_printing + 0xF0000;
    protected static final int ps___success = ps_finished + 0x10000;
    protected static final int ps___failed = ps_finished + 0x20000;

    public static DzArrayList<Integer> getPrintPageList(int pages, int copies, boolean collate) {
        return getPrintPageList(null, 0, pages, copies, collate);
    }

    /**
     * Builds the job sequence from srcPages, or from startPage..startPage+pages-1 when srcPages is
     * empty. Example with pages 2 and copies 3: collate gives [0,1,0,1,0,1], no collate gives
     * [0,0,0,1,1,1]. A pages or copies value of 0 gives an empty list.
     */
    public static DzArrayList<Integer> getPrintPageList(DzArrayList<Integer> srcPages, int startPage, int pages, int copies, boolean collate) {
        DzArrayList<Integer> printPages = new DzArrayList<Integer>();

        if (DzArrayList.isEmpty(srcPages)) {
            srcPages = new DzArrayList<Integer>();
            for (int i = 0; i < pages; ++i) {
                srcPages.add(startPage + i);
            }
        }

        // With collate the outer loop runs once per copy and the inner loop walks the pages;
        // without it the outer loop walks the pages and the inner loop repeats each one copies
        // times.
        int outerCount = collate ? copies : srcPages.size();
        int innerCount = collate ? srcPages.size() : copies;
        for (int i = 0; i < outerCount; ++i) {
            for (int j = 0; j < innerCount; ++j) {
                printPages.add(srcPages.get(collate ? j : i));
            }
        }

        return printPages;
    }

    @Override
    public int stateEvent(int state, int event, int arg, Object obj) {
        switch (state) {
            /* print session */
            case ps_printing: {
                switch (event) {
                    case pe_cancel:
                        changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Cancelled);
                        return 1;
                    // Handlers are registered on entry and unregistered on exit of the printing
                    // group, so printer messages reach treatEvent only while a session is active.
                    case StateMachine.EVENT_ENTRY: // state entered
                        DzPrinterManager.piPrinterChanged.register(currStateHandler);
                        DzPrinterManager.piPrintProgress.register(printProgressHandler);
                        // mTotalPages is taken from the list built in print(); the page counter is
                        // reset so every session starts at the first job.
                        mTotalPages = mPrintPages.size();
                        mPrintSuccessPageNo = 0;
                        break;
                    case StateMachine.EVENT_EXIT: // state left
                        DzPrinterManager.piPrintProgress.unregister(printProgressHandler);
                        DzPrinterManager.piPrinterChanged.unregister(currStateHandler);
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;

                    default:
                        break;
                }
                break;
            }

            /* checking the printer connection */
            case ps___checking: {
                switch (event) {
                    case pe_cancel:
                        changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Cancelled);
                        // The connection attempt is started on entry, so a cancel while checking
                        // also releases the printer.
                        DzPrinterImpl.getInstance().release();
                        return 1;
                    case StateMachine.EVENT_ENTRY: // state entered
                        if (enableShowProgressMessageDialog()) {
                            mDialog = getPrintProgressDialog(mContext);
                        }
                        // Refresh reconnects to the already selected printer; the result comes
                        // back as a printer-state event handled below, and if none arrives within
                        // CONNECT_TIME_OUT the tick fails the session with Timeout.
                        DzPrinterManager.connect(DzPrinterManager.getCurrentPrinter(), DzPrinterManager.DzConnectCause.Refresh);
                        startTick0(CONNECT_TIME_OUT);
                        break;
                    case StateMachine.EVENT_EXIT: // state left
                        stopTick0();
                        break;
                    case StateMachine.EVENT_TICK: // tick timed out
                        changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Timeout);
                        return 1;
                    default:
                        if (event == IDzPrinter.PrinterState.Connected.ordinal() + pe_curr_state_start) {
                            changeState(ps___printing);
                            return 1;
                        }
                        if (event == IDzPrinter.PrinterState.Disconnected.ordinal() + pe_curr_state_start
                                || event == IDzPrinter.PrinterState.Connecting.ordinal() + pe_curr_state_start) {
                            // No reason object is passed, so ps___failed takes its no-reason path:
                            // it reports Failed progress, calls onFinished with Cancelled and
                            // posts pe_cancel.
                            changeState(ps___failed);
                            return 1;
                        }
                        break;
                }
                break;
            }

            /* waiting for the printer to reconnect */
            case ps___reconnect: {
                switch (event) {
                    case StateMachine.EVENT_ENTRY: // state entered
                        // Waits up to 35 seconds for Connected before failing with Timeout.
                        startTick0(35000L);
                        break;
                    case StateMachine.EVENT_EXIT: // state left
                        stopTick0();
                        break;
                    case StateMachine.EVENT_TICK: // tick timed out
                        changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Timeout);
                        return 1;
                    default:
                        if (event == IDzPrinter.PrinterState.Connected.ordinal() + pe_curr_state_start) {
                            changeState(ps___printing);
                            return 1;
                        }
                        if (event == IDzPrinter.PrinterState.Disconnected.ordinal() + pe_curr_state_start) {
                            changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Disconnected);
                            return 1;
                        }
                        break;
                }
                break;
            }

            /* printing... */
            case ps___printing: {
                switch (event) {
                    case StateMachine.EVENT_ENTRY: // state entered
                        // Entry always prints the page at the current counter, which is how a
                        // continued session reprints the page that failed.
                        printBitmap = getBitmap(mPrintPages.get(mPrintSuccessPageNo));
                        if (printBitmap == null) {
                            changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Other);
                        } else {
                            DzPrinterImpl.getInstance().printBitmap(printBitmap, printParams);
                        }
                        break;
                    // Progress code 22 is a job starting: the dialog shows page counter+1 of
                    // mTotalPages, or, when the progress dialog is disabled, onFinished(null) is
                    // asked and the dialog is dismissed if it returns false.
                    case pe_print_progress_start + 22:
                        onProgress(IDzPrinter.PrintProgress.StartCopy);
                        if (enableShowProgressMessageDialog()) {
                            if (mDialog != null) {
                                mDialog.updateProgress(mPrintSuccessPageNo + 1, mTotalPages);
                            }
                        } else if (!onFinished(null) && mDialog != null) {
                            mDialog.dismiss();
                        }
                        return 1;
                    case pe_print_progress_start + 23:
                        onProgress(IDzPrinter.PrintProgress.DataEnded);
                        return 1;
                    // Code 24 is a page printed. Example with 3 jobs: at counter 0 and 1 the next
                    // bitmap is sent and the counter advances; at counter 2, 2+1 >= 3, so the
                    // session goes to ps___success.
                    case pe_print_progress_start + 24: {
                        onProgress(IDzPrinter.PrintProgress.Success);

                        if (isLastPage()) {
                            changeState(ps___success, 0, ResourceStrings.formatString(R.string.dzp_message_print_success, mTotalPages));
                        } else {
                            Bitmap nextPrintBitmap = nextBitmap();
                            if (nextPrintBitmap != null) {
                                DzPrinterImpl.getInstance().printBitmap(nextPrintBitmap, printParams);
                            }
                            // The old bitmap is recycled only when getBitmap returned a different
                            // instance, so a bitmap reused across pages is not recycled while it
                            // is still being printed.
                            if (nextPrintBitmap != printBitmap) {
                                if (printBitmap != null) {
                                    printBitmap.recycle();
                                }
                                printBitmap = nextPrintBitmap;
                            }
                            if (printBitmap == null) {
                                changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Other);
                            } else if (enableShowProgressMessageDialog()) {
                                if (mDialog != null) {
                                    mDialog.updateProgress(mPrintSuccessPageNo + 1, mTotalPages);
                                }
                            } else if (!onFinished(null) && mDialog != null) {
                                mDialog.dismiss();
                            }
                        }
                        // The counter advances last so that nextBitmap and the dialog update above
                        // still see the index of the page just finished.
                        mPrintSuccessPageNo++;
                        return 1;
                    }
                    case pe_print_progress_start + 25:
                        onProgress(IDzPrinter.PrintProgress.Failed);
                        // reportFailure decides between ending the session and offering a retry.
                        if (obj instanceof IDzPrinter.PrintFailReason) {
                            reportFailure(0, (IDzPrinter.PrintFailReason) obj);
                        }
                        return 1;
                    default:
                        // A disconnect in the middle of a page fails the whole session with reason
                        // Other.
                        if (event == IDzPrinter.PrinterState.Disconnected.ordinal() + pe_curr_state_start) {
                            onProgress(IDzPrinter.PrintProgress.Failed);
                            changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Other);
                            return 1;
                        }
                        break;
                }
                break;
            }

            /* print failed, may be continued */
            case ps___retrying: {
                switch (event) {
                    case pe_print_continue:
                        // Continue goes back through ps___checking, reconnecting before reprinting
                        // the current page; once every page has succeeded it does nothing.
                        if (mPrintSuccessPageNo < mTotalPages) {
                            changeState(ps___checking);
                        }
                        break;
                    case StateMachine.EVENT_ENTRY: // state entered
                        if (obj instanceof IDzPrinter.PrintFailReason) {
                            IDzPrinter.PrintFailReason reason = (IDzPrinter.PrintFailReason) obj;
                            // The error dialog with continue and cancel buttons is shown only when
                            // the subclass accepts the failure and failure dialogs are enabled;
                            // otherwise the session is cancelled.
                            if (onFinished(reason) && enableShowFailedMessageDialog()) {
                                setErrorMessage(mContext, getShownFailReason(reason, false));
                            } else {
                                treatEvent(pe_cancel);
                            }
                        } else {
                            onProgress(IDzPrinter.PrintProgress.Failed);
                            onFinished(IDzPrinter.PrintFailReason.Cancelled);
                            treatEvent(pe_cancel);
                        }
                        break;
                }
                break;
            }

            /* print finished */
            case ps_finished: {
                switch (event) {
                    case pe_cancel:
                        changeState(ps_idle);
                        return 1;
                    case StateMachine.EVENT_ENTRY: // state entered
                        // The printer's job is ended (flag 0x100) after every job, whatever the outcome.
                        DzPrinterImpl.getInstance().stopDiscovery(256);
                        // Parameters and the bitmap are released only when entry carries an
                        // object, such as the success message or a fail reason.
                        if (obj != null) {
                            printParams = null;
                            if (printBitmap != null) {
                                printBitmap.recycle();
                                printBitmap = null;
                            }
                        }
                        break;
                    case StateMachine.EVENT_EXIT: // state left
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                }
                break;
            }

            /* print succeeded */
            case ps___success: {
                if (event == StateMachine.EVENT_ENTRY) { // state entered
                    // onFinished(null) returning false suppresses the success toast and posts
                    // pe_cancel instead.
                    if (onFinished(null)) {
                        ActivityHelper.showToast(R.string.dzp_title_print_state_success);
                    } else {
                        treatEvent(pe_cancel);
                    }
                }
                break;
            }

            /* print failed */
            case ps___failed: {
                if (event == StateMachine.EVENT_ENTRY) { // state entered
                    if (obj instanceof IDzPrinter.PrintFailReason) {
                        IDzPrinter.PrintFailReason reason = (IDzPrinter.PrintFailReason) obj;
                        if (onFinished(reason) && enableShowFailedMessageDialog()) {
                            // The toast uses the Bluetooth wording, which differs from the dialog
                            // text only for Timeout.
                            ActivityHelper.showToast(getShownFailReason(reason, true));
                        } else {
                            treatEvent(pe_cancel);
                        }
                    } else {
                        onProgress(IDzPrinter.PrintProgress.Failed);
                        onFinished(IDzPrinter.PrintFailReason.Cancelled);
                        treatEvent(pe_cancel);
                    }
                }
                break;
            }

            default:
                break;
        }

        return 0;
    }

    /** Cancel and disconnect end the print; other reasons allow continuing. */
    private void reportFailure(int arg, IDzPrinter.PrintFailReason reason) {
        // A null reason is ignored, leaving the session in its current state.
        if (reason == null) {
            return;
        }
        switch (reason) {
            case Cancelled:
            case Disconnected:
                changeState(ps___failed, arg, reason);
                break;
            default:
                changeState(ps___retrying, arg, reason);
                break;
        }
    }

    /**
     * Bound to the main looper, so progress events are handled on the UI thread; msg.what is
     * offset into the progress event range, e.g. what 24 becomes ps_printing + 24, the success
     * case.
     */
    Handler printProgressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            treatEvent(pe_print_progress_start + msg.what, msg.arg1, msg.obj);
        }
    };

    Handler currStateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 12 carries the new PrinterState ordinal in arg2.
                case 12: {
                    treatEvent(pe_curr_state_start + msg.arg2, 0, msg.obj);
                    break;
                }
                case 15: {
                    // Message 15 is treated the same as a Connected printer state.
                    treatEvent(pe_curr_state_start + IDzPrinter.PrinterState.Connected.ordinal(), 0, msg.obj);
                    break;
                }
            }
        }
    };

    /**
     * Returns the bitmap for job counter+1, or null past the end. Without a list, the page is
     * derived from the job index; with pages 2 and copies 3, job 4 without collate gives 4 / 3 =
     * page 1, and job 3 with collate gives 3 % 2 = page 1.
     */
    Bitmap nextBitmap() {
        if (DzArrayList.isEmpty(mPrintPages)) {
            return null;
        }

        int nextPageNo = mPrintSuccessPageNo + 1;

        if (pageNumListMode) {
            return nextPageNo > mPrintPages.size() ? null : getBitmap(mPrintPages.get(nextPageNo));
        }

        int currPageNo = 0;
        if (nextPageNo > 0) {
            currPageNo = collateCopies ? (nextPageNo % printPages) : (nextPageNo / printCopies);
        }
        return currPageNo >= printPages? null : getBitmap(currPageNo);
    }
    /**
     * Converts the current counter into a page number and copy number for the hook. With pages 2
     * and copies 3, counter 3 with collate gives copy 3 / 2 = 1 and page 3 % 2 = 1; counter 4
     * without collate gives copy 4 % 3 = 1 and page 4 / 3 = 1.
     */
    void onProgress(IDzPrinter.PrintProgress progress) {
        if (DzArrayList.isEmpty(mPrintPages)) {
            return;
        }
        if (pageNumListMode) {
            if (mPrintSuccessPageNo < mPrintPages.size()) {
                int currPageNo = mPrintPages.get(mPrintSuccessPageNo);
                int currCopies = 0;
                // Copy numbers are computed only when both counts are positive; the list-only
                // print overload passes 0 for both, so it always reports copy 0.
                if (printPages > 0 && printCopies > 0) {
                    currCopies = collateCopies ? (mPrintSuccessPageNo / printPages) : (mPrintSuccessPageNo % printCopies);
                }
                onProgress(progress, currPageNo, currCopies);
            }
        } else {
            int currPageNo = 0, currCopies = 0;
            if (mPrintSuccessPageNo > 0) {
                if (collateCopies) {
                    currCopies = mPrintSuccessPageNo / printPages;
                    currPageNo = mPrintSuccessPageNo % printPages;
                } else {
                    currCopies = mPrintSuccessPageNo % printCopies;
                    currPageNo = mPrintSuccessPageNo / printCopies;
                }
            }
            onProgress(progress, currPageNo, currCopies);
        }
    }

    protected boolean isLastPage() {
        // True when the counter is on the final job; also true when there are no jobs.
        return mPrintSuccessPageNo + 1 >= mTotalPages;
    }

    /**
     * Empty messages are ignored, and nothing is shown when no dialog can be created because the
     * context is not an AppCompatActivity; the common tip is appended on a new line.
     */
    protected void setErrorMessage(Context context, String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }

        if (mDialog == null) {
            mDialog = getPrintProgressDialog(context);
        }

        if (mDialog == null) {
            return;
        }

        message += "\n" + ResourceStrings.getString(R.string.dzp_message_print_failed_common_tip);
        mDialog.showErrorMessage(message);
    }

    protected void onErrorDialogContinueBtnClick() {
        // Handled only in ps___retrying, where it reconnects and reprints the current page.
        treatEvent(pe_print_continue);
    }

    protected void onErrorDialogCancelBtnClick() {
        treatEvent(pe_cancel);
    }

    /**
     * Hook with no default behaviour; currPageNo and currCopies come from onProgress(progress).
     */
    protected void onProgress(IDzPrinter.PrintProgress progress, int currPageNo, int currCopies) {
    }

    /**
     * Returning false suppresses the success toast and failure messages and makes the session post
     * pe_cancel; a null reason means success or a progress check.
     */
    protected boolean onFinished(IDzPrinter.PrintFailReason reason) {
        return true;
    }

    /**
     * A null result fails the session with reason Other; returned bitmaps may be recycled by this
     * class once replaced or when the session finishes.
     */
    protected abstract Bitmap getBitmap(int pageIndex);

    /**
     * Creates the dialog at most once and reuses mDialog afterwards; the dialog buttons route to
     * the continue and cancel handlers, and the first display shows page counter+1 of mTotalPages.
     */
    protected PrintProgressDialog getPrintProgressDialog(Context context) {
        FragmentActivity activity = context instanceof AppCompatActivity ? (AppCompatActivity) context : null;
        if (activity == null) {
            return null;
        }

        if (mDialog == null) {
            mDialog = new PrintProgressDialog(ResourceStrings.getString(R.string.dzp_str_printer), new PrintProgressDialog.ProgressListener() {
                @Override
                public void onConfirm() {
                    onErrorDialogContinueBtnClick();
                }

                @Override
                public void onCancel() {
                    onErrorDialogCancelBtnClick();
                }
            });

            mDialog.updateProgress(mPrintSuccessPageNo + 1, mTotalPages);
            mDialog.show(activity.getSupportFragmentManager(), "PrinterProgressFragment");
        }

        return mDialog;
    }

    /**
     * Hook: when false, no progress dialog is created on connection checking and the printing
     * branches ask onFinished(null) instead of updating progress.
     */
    protected boolean enableShowProgressMessageDialog() {
        return true;
    }

    /**
     * Hook: when false, failures skip the error dialog and toast and the session is cancelled.
     */
    protected boolean enableShowFailedMessageDialog() {
        return true;
    }

    /***
     * 获取打印失败的原因信息
     *
     * @param reason 打印失败的原因编码
     * @return 显示给用户的原因信息
     */
    static String getShownFailReason(IDzPrinter.PrintFailReason reason, boolean blueTooth) {
        // The Bluetooth flag only chooses the Timeout wording; for device type 3 one character in
        // the message is replaced by another.
        String message = ResourceStrings.getString(getFailReasonResId(reason, blueTooth));

        DzPrinterInfo deviceInfo = DzPrinterManager.getCurrentPrinter();
        if (deviceInfo == null) {
            return message;
        } else if (deviceInfo.mDeviceType == 3 && StringUtils.containsText(message, "\u78b3")) {
            return message.replace("\u78b3", "\u8272");
        } else {
            return message;
        }
    }

    /***
     * 获取打印失败的原因信息的多语言编码
     *
     * @param reason 打印失败的原因编码
     * @return 原因信息的多语言编码
     */
    static int getFailReasonResId(IDzPrinter.PrintFailReason reason, boolean blueTooth) {
        int messageResId;
        // Any reason without its own case uses the general failure message.
        switch (reason) {
            default:
                messageResId = R.string.dzp_message_print_failed_general;
                break;
            case Timeout:
                messageResId = blueTooth ? R.string.dzp_printer_print_time_out : R.string.dzp_message_printer_connect_timeout;
                break;
            case Cancelled:
                messageResId = R.string.dzp_message_print_failed_cancelled;
                break;

            case Disconnected:
                messageResId = R.string.dzp_message_printer_connect_failed;
                break;

            case IsPrinting:
                messageResId = R.string.dzp_message_print_failed_isprinting;
                break;

            case IsRotating:
                messageResId = R.string.dzp_message_print_failed_isrotating;
                break;

            case EnvNotReady:
                messageResId = R.string.dzp_message_print_failed_env_not_ready;
                break;

            case VolTooLow:
                messageResId = R.string.dzp_message_print_failed_voltoolow;
                break;

            case VolTooHigh:
                messageResId = R.string.dzp_message_print_failed_voltoohigh;
                break;

            case TphNotFound:
                messageResId = R.string.dzp_message_print_failed_tphnotfound;
                break;

            case TphTooHot:
                messageResId = R.string.dzp_message_print_failed_tphtoohot;
                break;

            case CoverOpened:
                messageResId = R.string.dzp_message_print_failed_cover_opened;
                break;

            case No_Paper:
                messageResId = R.string.dzp_message_print_failed_no_paper;
                break;

            case TphOpened:
                messageResId = R.string.dzp_message_print_failed_ribbon_can_opened;
                break;

            case No_Ribbon:
                messageResId = R.string.dzp_message_print_failed_no_ribbon;
                break;

            case Unmatched_Ribbon:
                messageResId = R.string.dzp_message_print_failed_unmatched_ribbon;
                break;

            case TphTooCold:
                messageResId = R.string.dzp_message_print_failed_tphtoocold;
                break;

            case Usedup_Ribbon:
                messageResId = R.string.dzp_message_print_failed_usedup_ribbon;
                break;

            case Usedup_Ribbon2:
                messageResId = R.string.dzp_message_print_failed_usedup_ribbon2;
                break;

            case No_Label:
                messageResId = R.string.dzp_message_print_failed_no_label;
                break;

            case Unmatched_Label:
                messageResId = R.string.dzp_message_print_failed_unmatched_label;
                break;

            case Usedup_Label:
                messageResId = R.string.dzp_message_print_failed_usedup_label;
                break;

            case No_Ribbon2:
                messageResId = R.string.dzp_message_print_failed_no_ribbon2;
                break;

            case Unmatched_Ribbon2:
                messageResId = R.string.dzp_message_print_failed_unmatched_ribbon2;
                break;

            case LabelCanOpend:
                messageResId = R.string.dzp_message_print_failed_label_can_opend;
                break;
        }

        return messageResId;
    }


    /**
     * Connection check timeout in milliseconds for ps___checking; the reconnect state uses its own
     * 35-second value.
     */
    static final int CONNECT_TIME_OUT = 10 * 1000;
}
