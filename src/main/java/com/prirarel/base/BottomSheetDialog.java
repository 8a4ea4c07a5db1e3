/*
 * Full-screen dialog that places its content in a sheet driven by BottomSheetBehavior inside a
 * CoordinatorLayout, over a full-size blank view that catches taps outside the sheet. Every
 * setContentView variant goes through wrapInBottomSheet. Cancelling works through the sheet:
 * cancel asks the behavior for STATE_HIDDEN, the behavior callback calls cancel again once hidden,
 * and that second call, finding the sheet hidden, cancels the dialog. The cancelable flag keeps
 * the sheet's hideable setting, outside-tap handling and the accessibility dismiss action in step.
 */
package com.prirarel.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetDialog extends BaseDialog implements View.OnTouchListener, View.OnClickListener {

    /**
     * Cached answer to whether outside taps cancel; meaningful only once windowCloseChecked is
     * true.
     */
    private boolean canceledOnTouchOutside;
    private boolean cancelable;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Set once the theme has been read or a value was given through setCanceledOnTouchOutside, so
     * an explicit value is never replaced by the theme's.
     */
    private boolean windowCloseChecked;

    public BottomSheetDialog(Context context) {
        super(context);
        // A dialog starts cancelable, so the sheet starts hideable.
        cancelable = true;
        bottomSheetBehavior = new BottomSheetBehavior();
        bottomSheetBehavior.setHideable(cancelable);
        // Once the sheet is hidden (swiped away or asked by cancel()), cancel() finishes the dialog.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    cancel();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    private View wrapInBottomSheet(View content) {
        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(getContext());
        // -1 is MATCH_PARENT, so the coordinator fills the dialog window.
        coordinatorLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        View blankView = new View(getContext());
        blankView.setSoundEffectsEnabled(false);
        // The value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, and with sound effects off a tap outside
        // the sheet makes no click sound.
        blankView.setImportantForAccessibility(2);
        blankView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        FrameLayout bottomSheet = new FrameLayout(getContext());
        // Full width and wrap-content height, so the sheet is as tall as its content.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(-1, -2);
        // 49 is Gravity.TOP combined with CENTER_HORIZONTAL; the behavior set on these params is
        // what moves the sheet.
        layoutParams.gravity = 49;
        layoutParams.setBehavior(bottomSheetBehavior);
        bottomSheet.setLayoutParams(layoutParams);
        bottomSheet.addView(content);
        coordinatorLayout.addView(blankView);
        coordinatorLayout.addView(bottomSheet);
        // The blank view is added first, so it lies under the sheet and only receives taps outside
        // it, which reach onClick.
        blankView.setOnClickListener(this);
        ViewCompat.setAccessibilityDelegate(bottomSheet, new BottomSheetDialog.AccessibilityDismissDelegate());
        // onTouch returns true, so touches on the sheet that its content does not handle are
        // consumed and never reach the blank view below.
        bottomSheet.setOnTouchListener(this);
        return coordinatorLayout;
    }

    private boolean shouldWindowCloseOnTouchOutside() {
        if (!windowCloseChecked) {
            // The theme is read only once; a missing attribute counts as true.
            TypedArray arr = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
            canceledOnTouchOutside = arr.getBoolean(0, true);
            arr.recycle();
            windowCloseChecked = true;
        }
        return canceledOnTouchOutside;
    }

    @Override
    public void cancel() {
        // Example: the first cancel animates the sheet to hidden; the callback then calls cancel
        // again, the state is now STATE_HIDDEN, and super.cancel runs.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // An outside tap cancels only when the dialog is cancelable, showing, and outside taps are
        // enabled by the theme or by setCanceledOnTouchOutside.
        if (cancelable && isShowing() && shouldWindowCloseOnTouchOutside()) {
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }

        // The translucent status flag is cleared so the window draws the system bar backgrounds
        // itself; navigation is then hidden in sticky immersive mode, and the window is sized to
        // fill the screen so the coordinator spans it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setLayout(-1, -1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A sheet left hidden by an earlier cancel would stay invisible when the dialog is shown
        // again, so it is brought back to the collapsed state.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // The platform is always told, but the behavior is only updated when the value actually
        // changes.
        if (this.cancelable == cancelable) {
            return;
        }

        this.cancelable = cancelable;
        if (bottomSheetBehavior == null) {
            return;
        }

        bottomSheetBehavior.setHideable(cancelable);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Enabling outside-tap cancel also makes the dialog cancelable, since onClick requires
        // both.
        if (canceledOnTouchOutside && !cancelable) {
            setCancelable(true);
        }
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        // Marking the value as checked stops shouldWindowCloseOnTouchOutside from reading the
        // theme over this explicit setting.
        windowCloseChecked = true;
    }

    @Override
    public void setContentView(int layoutResId) {
        // With a null parent, the layout_ attributes of the layout's root are not turned into
        // layout params.
        View view = getLayoutInflater().inflate(layoutResId, null, false);
        super.setContentView(wrapInBottomSheet(view));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInBottomSheet(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams paramsLayout) {
        view.setLayoutParams(paramsLayout);
        super.setContentView(wrapInBottomSheet(view));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every touch on the sheet.
        return true;
    }

    private class AccessibilityDismissDelegate extends AccessibilityDelegateCompat {

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            // The dismiss action is offered only while the dialog is cancelable, matching
            // performAccessibilityAction below.
            if (cancelable) {
                info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                info.setDismissable(true);
            } else {
                info.setDismissable(false);
            }
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && cancelable) {
                cancel();
                return true;
            }
            return super.performAccessibilityAction(host, action, args);
        }
    }
}
