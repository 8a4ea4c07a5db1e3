/*
 * Builds a modal alert or a bottom action sheet as a view tree and attaches it over the activity's
 * content view instead of opening a separate window. The constructor runs setData, which orders
 * the button titles, then initView, which inflates the layout for the chosen Style and sets the
 * gravity that initAnimations uses to pick the show and hide animations. show or showIn adds the
 * root view and plays the show animation. A button tap reports its position to the
 * OnItemClickListener and calls dismiss; a tap outside the content or a key-down of code 4 just
 * calls dismiss. dismiss plays the hide animation and removes the view when it ends, and protected
 * color getters and onInit are hooks for subclasses.
 */
package com.syrovia.view.alertView.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import anim.AnimationFactory;
import listadapter.ButtonListAdapter;
import listener.OnDismissListener;
import listener.OnItemClickListener;

import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    /**
     * Held weakly; initView, initAlert, initButtonList and the animation factories return early or
     * yield null once the context is gone, and the context is cast to Activity.
     */
    private WeakReference<Context> contextRef;
    private String title;
    private String message;
    private Style style;
    private List destructiveTitles;
    private List otherTitles;
    private String cancelTitle;
    /**
     * Destructive titles first, then other titles; in Alert style with fewer than two of those,
     * the cancel title is inserted at index 0.
     */
    private ArrayList<String> buttonTitles;
    private OnItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    private ViewGroup parentContainer;
    private ViewGroup contentContainer;
    private ViewGroup alertRootView;
    private ViewGroup headerContainer;
    /**
     * showing is set on attach and cleared on removal; dismissing blocks repeated dismiss calls
     * and button taps while the hide animation runs.
     */
    private boolean showing;
    private boolean dismissing;
    private Animation showAnimation;
    private Animation hideAnimation;
    private final Animation.AnimationListener dismissAnimationListener;
    private final android.view.View.OnKeyListener backKeyListener;
    private final android.view.View.OnKeyListener rootKeyListener;
    private final android.view.View.OnTouchListener outsideTouchListener;
    /**
     * Starts as width -1, height -2, gravity 80; initView overwrites gravity and margins per style
     * and addHeaderView edits the margins again, so this one object is reapplied to
     * contentContainer each time.
     */
    private final android.widget.FrameLayout.LayoutParams contentParams;
    /**
     * Set by initView to 17 or 80 to match the style and passed to AnimationFactory, so the
     * animations must be created after initView.
     */
    private int gravity;

    public AlertView(String title, String message, String cancelTitle, String[] destructiveTitles, String[] otherTitles, Context context, Style style, OnItemClickListener itemClickListener) {
        this.contentParams = new android.widget.FrameLayout.LayoutParams(-1, -2, 80);
        this.buttonTitles = new ArrayList();
        // Default style, replaced below only by a non-null argument.
        this.style = Style.Alert;
        this.gravity = 17;
        // When the hide animation ends the view is detached; dismiss installs this listener just
        // before starting that animation.
        this.dismissAnimationListener = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                AlertView.this.removeFromParent();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        };
        this.backKeyListener = new android.view.View.OnKeyListener() {
            public boolean onKey(View v, int key, KeyEvent event) {
                // Consumes only a key-down of code 4 while showing; any other key is passed on.
                if (key == 4 && event.getAction() == 0 && AlertView.this.isShowing()) {
                    AlertView.this.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        };
        this.rootKeyListener = new android.view.View.OnKeyListener() {
            public boolean onKey(View v, int key, KeyEvent event) {
                // Same test as backKeyListener, but set on the root view by setListenersEnabled,
                // while backKeyListener goes on each header view.
                if (key == 4 && event.getAction() == 0 && AlertView.this.isShowing()) {
                    AlertView.this.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        };
        this.outsideTouchListener = new android.view.View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // On action 0 outside contentContainer the alert dismisses; returning false leaves
                // the event for other handlers.
                if (event.getAction() == 0 && !ViewUtils.isTouchInside(AlertView.this.contentContainer, event)) {
                    AlertView.this.dismiss();
                }

                return false;
            }
        };
        this.contextRef = new WeakReference(context);
        if (style != null) {
            this.style = style;
        }

        this.itemClickListener = itemClickListener;
        // setData must come before initView because initView builds buttons from buttonTitles, and
        // initView before initAnimations because it sets gravity.
        this.setData(title, message, cancelTitle, destructiveTitles, otherTitles);
        this.initView();
        this.initAnimations();
        this.onInit();
    }

    /**
     * Resets the activity's soft input mode and hides the keyboard through the header container;
     * it runs both when dismiss starts and again after removal.
     */
    private void restoreWindowState() {
        ((Activity) this.contextRef.get()).getWindow().setSoftInputMode(50);
        WindowUtils.hideSoftInput(this.headerContainer);
    }

    /**
     * Clearing dismissing lets a view shown again after removal accept taps; the animation runs on
     * contentContainer, not on the root view being added.
     */
    private void showView(View view) {
        this.showing = true;
        this.dismissing = false;
        this.parentContainer.addView(view);
        this.contentContainer.startAnimation(this.showAnimation);
    }

    /**
     * Must be called after construction, since headerContainer is found in initTitle; returns this
     * for chaining.
     */
    public AlertView addHeaderView(View view) {
        if (view != null) {
            this.headerContainer.addView(view);
            // When the header reaches exactly three children, the newly added view gets the soft
            // keyboard and the content's top margin becomes 0 and its bottom twice its end margin;
            // e.g. Alert margins (m, 0, m, 0) become (m, 0, m, 2m).
            if (this.headerContainer.getChildCount() == 3) {
                WindowUtils.showSoftInput(view);
                this.contentParams.setMargins(this.contentParams.getMarginStart(), 0, this.contentParams.getMarginEnd(), this.contentParams.getMarginEnd() * 2);
                this.contentContainer.setLayoutParams(this.contentParams);
            }

            // Lets the key dismiss the alert while this header view holds focus.
            view.setOnKeyListener(this.backKeyListener);
        }

        return this;
    }

    /**
     * A second call during the hide animation returns at once; dismissing stays true until
     * removeFromParent resets it.
     */
    public void dismiss() {
        if (this.dismissing) {
            return;
        }

        this.dismissing = true;
        this.hideAnimation.setAnimationListener(this.dismissAnimationListener);
        this.contentContainer.startAnimation(this.hideAnimation);
        this.restoreWindowState();
    }

    /**
     * Removes the root from whichever parent show or showIn used, then notifies the dismiss
     * listener with this view.
     */
    public void removeFromParent() {
        this.parentContainer.removeView(this.alertRootView);
        this.restoreWindowState();
        this.showing = false;
        this.dismissing = false;
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(this);
        }

    }

    /**
     * Returns null when the context is gone; the resource comes from the current gravity, with
     * true here for showing and false in createHideAnimation.
     */
    public Animation createShowAnimation() {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return null;
        } else {
            int id = AnimationFactory.getAnimationResource(this.gravity, true);
            return AnimationUtils.loadAnimation(context, id);
        }
    }

    public Animation createHideAnimation() {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return null;
        } else {
            int id = AnimationFactory.getAnimationResource(this.gravity, false);
            return AnimationUtils.loadAnimation(context, id);
        }
    }

    protected void initAnimations() {
        this.showAnimation = this.createShowAnimation();
        this.hideAnimation = this.createHideAnimation();
    }

    protected void initActionSheet(LayoutInflater inflater) {
        // Inflating with a root attaches the layout and returns that root, so groupContainer is
        // contentContainer itself.
        ViewGroup groupContainer = (ViewGroup) inflater.inflate(LayoutRes.layout_alertview_actionsheet, this.contentContainer);
        this.initTitle(groupContainer);
        this.initButtonList();
        TextView tvAlertCancel = (TextView) this.contentContainer.findViewById(ViewIds.tvAlertCancel);
        if (this.cancelTitle != null) {
            tvAlertCancel.setVisibility(View.VISIBLE);
            tvAlertCancel.setText(this.cancelTitle);
        }

        // Without a cancel title the view keeps the visibility its layout gives it, but it always
        // reports position -1 when tapped.
        tvAlertCancel.setOnClickListener(new ItemClickListener(-1));
    }

    protected void initAlert(LayoutInflater inflater) {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return;
        }

        ViewGroup groupContainer = (ViewGroup) inflater.inflate(LayoutRes.layout_alertview_alert, this.contentContainer);
        // initTitle runs first so headerContainer is set before any header view is added.
        this.initTitle(groupContainer);
        // Up to two buttons, cancel included, sit in a horizontal row with dividers between them.
        // More go into a vertical list.
        if (this.buttonTitles.size() <= 2 && (this.cancelTitle == null || this.buttonTitles.contains(this.cancelTitle))) {
            ((ViewStub) this.contentContainer.findViewById(ViewIds.viewStubHorizontal)).inflate();
            LinearLayout loAlertButtons = (LinearLayout) this.contentContainer.findViewById(ViewIds.loAlertButtons);
            // count is the position reported for the next non-cancel button; the cancel branch
            // decrements it so that, after the shared increment, later buttons number from 0. For
            // ["Cancel", "Delete"]: Cancel gets -1, count returns to 0, Delete gets 0.
            int count = 0;
            for (int j = 0; j < this.buttonTitles.size(); ++j) {
                // A divider of width size_divier and full height goes before every button except
                // the first.
                if (j != 0) {
                    View seperator = new View(context);
                    seperator.setBackgroundColor(context.getResources().getColor(ColorResources.bgColor_divier));
                    loAlertButtons.addView(seperator, new LinearLayout.LayoutParams((int) context.getResources().getDimension(DimenIds.size_divier), -1));
                }

                View itemAlert = LayoutInflater.from(context).inflate(LayoutRes.item_alertbutton, null);
                TextView tvAlert = (TextView) itemAlert.findViewById(ViewIds.tvAlert);
                tvAlert.setClickable(true);
                // A single button gets the bottom background; with two, the first gets the left
                // one and the last the right one.
                if (this.buttonTitles.size() == 1) {
                    tvAlert.setBackgroundResource(DrawableResources.bg_alertbutton_bottom);
                } else if (j == 0) {
                    tvAlert.setBackgroundResource(DrawableResources.bg_alertbutton_left);
                } else if (j == this.buttonTitles.size() - 1) {
                    tvAlert.setBackgroundResource(DrawableResources.bg_alertbutton_right);
                }

                String ob = (String) this.buttonTitles.get(j);
                tvAlert.setText(ob);
                // Matching is by text, so a destructive or other title equal to the cancel title
                // is treated as the cancel too.
                if (ob.equals(this.cancelTitle)) {
                    tvAlert.setTypeface(Typeface.DEFAULT_BOLD);
                    Integer cancelButtonTextColor = this.getCancelButtonTextColor();
                    tvAlert.setTextColor(cancelButtonTextColor == null ? context.getResources().getColor(ColorResources.textColor_alert_button_cancel) : cancelButtonTextColor);
                    // This listener is replaced by the one set after the branches, built from
                    // count; when the cancel button comes first, the decrement below makes that
                    // count -1 as well.
                    tvAlert.setOnClickListener(new ItemClickListener(-1));
                    // the cancel button does not take up a position of its own
                    --count;
                } else if (this.destructiveTitles != null && this.destructiveTitles.contains(ob)) {
                    Integer destructiveButtonTextColor = this.getDestructiveButtonTextColor();
                    tvAlert.setTextColor(destructiveButtonTextColor == null ? context.getResources().getColor(ColorResources.textColor_alert_button_destructive) : destructiveButtonTextColor);
                } else if (this.otherTitles != null && this.otherTitles.contains(ob)) {
                    Integer otherButtonTextColor = this.getOtherButtonTextColor();
                    // Other titles keep the layout's text color unless the hook returns one.
                    if (otherButtonTextColor != null) {
                        tvAlert.setTextColor(otherButtonTextColor);
                    }
                }

                tvAlert.setOnClickListener(new ItemClickListener(count));
                ++count;
                // Weight 1 on every button makes them share the row width equally.
                loAlertButtons.addView(itemAlert, new LinearLayout.LayoutParams(-1, -2, 1.0F));
            }
        } else {
            ((ViewStub) this.contentContainer.findViewById(ViewIds.viewStubVertical)).inflate();
            // Reached when more than two buttons exist or the cancel title was not merged into
            // buttonTitles, e.g. two other titles plus a cancel; initButtonList then adds the
            // cancel as a list footer.
            this.initButtonList();
        }

    }

    protected void setData(String title, String message, String cancelTitle, String[] destructiveTitles, String[] otherTitles) {
        this.title = title;
        this.message = message;
        if (destructiveTitles != null) {
            // Arrays.asList wraps the caller's array; buttonTitles gets its own copy of the
            // elements.
            this.destructiveTitles = Arrays.asList(destructiveTitles);
            this.buttonTitles.addAll(this.destructiveTitles);
        }

        if (otherTitles != null) {
            this.otherTitles = Arrays.asList(otherTitles);
            this.buttonTitles.addAll(this.otherTitles);
        }

        if (cancelTitle != null) {
            this.cancelTitle = cancelTitle;
            // The cancel joins buttonTitles at index 0 only in Alert style with fewer than two
            // other buttons, so it can share the horizontal row; otherwise, and always for
            // ActionSheet, it stays apart in cancelTitle.
            if (this.style == Style.Alert && this.buttonTitles.size() < 2) {
                this.buttonTitles.add(0, cancelTitle);
            }
        }

    }

    protected void onInit() {
    }

    protected void initTitle(ViewGroup container) {
        this.headerContainer = (ViewGroup) container.findViewById(ViewIds.loAlertHeader);
        TextView tvAlertTitle = (TextView) container.findViewById(ViewIds.tvAlertTitle);
        TextView tvAlertMsg = (TextView) container.findViewById(ViewIds.tvAlertMsg);
        if (this.title != null) {
            tvAlertTitle.setText(this.title);
        } else {
            tvAlertTitle.setVisibility(View.GONE);
        }

        if (this.message != null) {
            // Without a title, the message's top margin is set equal to its bottom margin.
            if (this.title == null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvAlertMsg.getLayoutParams();
                int left = layoutParams.leftMargin;
                int bottom = layoutParams.bottomMargin;
                layoutParams.setMargins(left, bottom, layoutParams.rightMargin, bottom);
                tvAlertMsg.setLayoutParams(layoutParams);
            }

            tvAlertMsg.setText(this.message);
        } else {
            tvAlertMsg.setVisibility(View.GONE);
        }

        // With neither text in Alert style, the title view returns as an empty spacer at half its
        // layout height, using integer division.
        if (this.title == null && this.message == null && this.style == Style.Alert) {
            tvAlertTitle.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvAlertTitle.getLayoutParams();
            params.height /= 2;
            tvAlertTitle.setLayoutParams(params);
        }

    }

    protected void initButtonList() {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return;
        }

        ListView listView = (ListView) this.contentContainer.findViewById(ViewIds.alertButtonListView);
        // Only Alert style adds the cancel as a bold list footer reporting -1; ActionSheet shows
        // it in its own tvAlertCancel view.
        if (this.cancelTitle != null && this.style == Style.Alert) {
            View footView = LayoutInflater.from(context).inflate(LayoutRes.item_alertbutton, null);
            TextView tvAlertBottomCancel = (TextView) footView.findViewById(ViewIds.tvAlert);
            tvAlertBottomCancel.setText(this.cancelTitle);
            tvAlertBottomCancel.setClickable(true);
            tvAlertBottomCancel.setTypeface(Typeface.DEFAULT_BOLD);
            Integer cancelButtonTextColor = this.getCancelButtonTextColor();
            tvAlertBottomCancel.setTextColor(cancelButtonTextColor == null ? context.getResources().getColor(ColorResources.textColor_alert_button_cancel) : cancelButtonTextColor);
            tvAlertBottomCancel.setBackgroundResource(DrawableResources.bg_alertbutton_bottom);
            tvAlertBottomCancel.setOnClickListener(new ItemClickListener(-1));
            listView.addFooterView(footView);
        }

        // True when any header text exists; passed on to the adapter.
        boolean firstItemMarginTop = this.title != null || this.message != null;
        // The overrides call the superclass method but return this view's color hooks, so a
        // subclass's color getters reach the list rows.
        ButtonListAdapter adapter = new ButtonListAdapter(this.buttonTitles, this.destructiveTitles, firstItemMarginTop) {
            @Override
            protected Integer getDestructiveColor() {
                super.getDestructiveColor();
                return AlertView.this.getDestructiveButtonTextColor();
            }

            @Override
            protected Integer getOtherColor() {
                super.getOtherColor();
                return AlertView.this.getOtherButtonTextColor();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // List positions index buttonTitles directly, destructive entries first; taps during
            // dismissal are dropped.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AlertView.this.dismissing) {
                    return;
                }

                if (AlertView.this.itemClickListener != null) {
                    AlertView.this.itemClickListener.onItemClick(AlertView.this, position);
                }

                AlertView.this.dismiss();
            }
        });
    }

    protected void initView() {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // The context must be an Activity; the alert is attached to that activity's content view.
        Activity act = (Activity) context;
        this.parentContainer = (ViewGroup) act.getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated without attaching; show adds it later.
        this.alertRootView = (ViewGroup) inflater.inflate(LayoutRes.layout_alertview, this.parentContainer, false);
        this.alertRootView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(-1, -1));
        this.contentContainer = (ViewGroup) this.alertRootView.findViewById(ViewIds.content_container);
        // restoreWindowState sets a different soft input mode when the alert is dismissed.
        act.getWindow().setSoftInputMode(34);
        // Needs alertRootView, so it must follow the inflation above.
        this.setListenersEnabled(true);
        int m;
        // Each style sets contentParams gravity and the gravity field to the same value, takes
        // horizontal margins from a dimension resource (ActionSheet also gets a bottom margin),
        // then builds its content.
        switch (this.style) {
            case Alert:
                this.contentParams.gravity = 17;
                m = context.getResources().getDimensionPixelSize(DimenIds.margin_alert_left_right);
                this.contentParams.setMargins(m, 0, m, 0);
                this.contentContainer.setLayoutParams(this.contentParams);
                this.gravity = 17;
                this.initAlert(inflater);
                break;
            case ActionSheet:
                this.contentParams.gravity = 80;
                m = context.getResources().getDimensionPixelSize(DimenIds.margin_actionsheet_left_right);
                this.contentParams.setMargins(m, 0, m, m);
                this.contentContainer.setLayoutParams(this.contentParams);
                this.gravity = 80;
                this.initActionSheet(inflater);
        }

    }

    public boolean isShowing() {
        // Requires both a parent and the flag, so a root detached by other code reads as not
        // showing.
        return this.alertRootView.getParent() != null && this.showing;
    }

    /**
     * Hook: null means the cancel color resource is used; a subclass returns a color to override
     * it.
     */
    protected Integer getCancelButtonTextColor() {
        return null;
    }

    /**
     * Hook: null means the destructive color resource is used.
     */
    protected Integer getDestructiveButtonTextColor() {
        return null;
    }

    /**
     * Hook: null leaves other buttons in the layout's color.
     */
    protected Integer getOtherButtonTextColor() {
        return null;
    }

    /**
     * Enabling makes the root focusable so it can receive keys once show requests focus; disabling
     * removes the touch and key listeners but leaves focusability as it was.
     */
    public AlertView setListenersEnabled(boolean enable) {
        View outmostContainer = this.alertRootView.findViewById(ViewIds.outmost_container);
        if (enable) {
            outmostContainer.setOnTouchListener(this.outsideTouchListener);
            this.alertRootView.setFocusable(true);
            this.alertRootView.setFocusableInTouchMode(true);
            this.alertRootView.setOnKeyListener(this.rootKeyListener);
        } else {
            outmostContainer.setOnTouchListener(null);
            this.alertRootView.setOnKeyListener(null);
        }

        return this;
    }

    public AlertView setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public void show() {
        // Does nothing if already showing; requesting focus lets rootKeyListener see key events.
        if (!this.isShowing()) {
            this.showView(this.alertRootView);
            this.alertRootView.requestFocus();
        }
    }

    public void showIn(ViewGroup parent) {
        if (!this.isShowing()) {
            // Replaces parentContainer, so the later removal detaches from this parent; the layout
            // params still come from initView.
            this.parentContainer = parent;
            this.showView(this.alertRootView);
            this.alertRootView.requestFocus();
        }
    }

    public static enum Style {
        ActionSheet,
        Alert;
    }

    /**
     * Holds -1 for cancel buttons, otherwise the index among non-cancel buttons.
     */
    class ItemClickListener implements android.view.View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            // Once dismissing, further taps during the hide animation trigger no callback.
            if (AlertView.this.dismissing) {
                return;
            }

            if (AlertView.this.itemClickListener != null) {
                AlertView.this.itemClickListener.onItemClick(AlertView.this, this.position);
            }

            AlertView.this.dismiss();
        }
    }
}
