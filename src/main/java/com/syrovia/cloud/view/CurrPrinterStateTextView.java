/*
 * Shows the current printer's name in a single-line marquee text view, switching to the error
 * color and appending the status when the printer reports one. On attach it refreshes the text and
 * registers a message handler with DzPrinterManager.piPrinterChanged so that messages 11, 12 and
 * 13 trigger a refresh. On detach it unregisters that same handler, so each attach cycle has one
 * register and one unregister. It also refreshes whenever the view becomes visible. The focus
 * overrides keep the marquee scrolling without the view holding real focus.
 */
package com.syrovia.cloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;

import com.syrovia.view.StyleableRes;
import res.R;

public class CurrPrinterStateTextView extends AppCompatTextView {

    /**
     * Defaults used when the XML attributes are absent; initAttribute overwrites them from the
     * styled attributes.
     */
    private int normalTextColor = Color.WHITE;
    private int errorTextColor = Color.RED;

    /**
     * Non-null only between attach and detach; kept so detach unregisters the exact instance that
     * attach registered.
     */
    private Handler mCurrPrinterChangedHandler;

    public CurrPrinterStateTextView(Context context) {
        this(context, null);
    }

    private void initAttribute(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.CurrPrinterStateTextView);
        normalTextColor = ta.getColor(StyleableRes.CurrPrinterStateTextView_normalTextColor, normalTextColor);
        errorTextColor = ta.getColor(StyleableRes.CurrPrinterStateTextView_errorTextColor, errorTextColor);
        // The TypedArray must be recycled after the colors are read.
        ta.recycle();
    }

    /**
     * Picks text and color together: a connected state with known info gives the shown device
     * name, plus "(status)" and the error color when mPrinterStatus is nonzero; any other state,
     * or null info, gives the generic printer string in the normal color.
     */
    private void updatePrinterValue() {
        IDzPrinter.PrinterState state = DzPrinterManager.getPrinterState();
        int textColor = normalTextColor;
        String name;
        if (state == IDzPrinter.PrinterState.Connected || state == IDzPrinter.PrinterState.Connected2) {
            DzPrinterInfo info = DzPrinterManager.getCurrentPrinter();
            if (info == null) {
                name = ResourceStrings.getString(R.string.dzp_str_printer);
            } else {
                name = info.getShownDeviceName();
                if (info.mPrinterStatus != 0) {
                    name = String.format("%s(%s)", name, info.getPrinterStatus());
                    textColor = errorTextColor;
                }
            }
        } else {
            name = ResourceStrings.getString(R.string.dzp_str_printer);
        }
        // Text and color are applied only when the current text is blank or differs loosely from
        // the new name; a status change alters the text through its suffix, so it still gets
        // through.
        if (StringUtils.isBlank(getText().toString()) || !StringUtils.equalsLoose(name, getText().toString())) {
            setText(name);
            setTextColor(textColor);
        }
    }

    public CurrPrinterStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttribute(context, attrs);

        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat indefinitely.
        setMarqueeRepeatLimit(-1);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Refreshes at once, since the printer state may have changed while the view was
                // detached.
                updatePrinterValue();
                mCurrPrinterChangedHandler = MessageHandlers.create(msg -> {
                    switch (msg.what) {
                        case 11:
                        case 12:
                        case 13:
                            updatePrinterValue();
                            break;
                        default:
                            break;
                    }
                    return true;
                });
                DzPrinterManager.piPrinterChanged.register(mCurrPrinterChangedHandler);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The null check covers a detach with no matching attach, so unregister is never
                // called twice for one handler.
                if (mCurrPrinterChangedHandler != null) {
                    DzPrinterManager.piPrinterChanged.unregister(mCurrPrinterChangedHandler);
                    mCurrPrinterChangedHandler = null;
                }
            }
        });
    }

    @Override
    public boolean isFocused() {
        // 重写该方法,是为了marquee一直运行
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is forwarded; losing focus is dropped so the marquee is not stopped.
        if (focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Refreshes when the view becomes visible again, because printer messages may have been
        // missed while it was not shown.
        if (visibility == View.VISIBLE) {
            updatePrinterValue();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // 重写这个方法主要是为了防止跑马灯停止滚动
        if (hasWindowFocus) {
            // A window focus loss is swallowed for the same reason as onFocusChanged.
            super.onWindowFocusChanged(true);
        }
    }

}
