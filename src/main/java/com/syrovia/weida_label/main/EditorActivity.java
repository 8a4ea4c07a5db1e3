/*
 * Runs the label editor screen: it opens a label handed over through static fields, or else a
 * recently opened file, in a LabelView and reacts to that view's label, selection and undo events.
 * As the view's EditorManager it supplies the choosers and text input that controls ask for,
 * reporting results back through callbacks. Change events are filtered by flag bits and batched
 * through scheduleUiFlags into one delayed refreshToolbar/applyUiFlags pass. Text is edited either
 * in a dialog or in a title-bar box whose state lives in editingControl, editingCallback and
 * selectedItems, and every exit path ends that input through onInputFinishClick or
 * onInputCancelClick. A three-page ViewPager with four radio tabs and a sliding indicator bar
 * holds the label, insert and property tools.
 */
package com.syrovia.weida_label.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.logo.Logo;
import com.syrovia.common.BoolValue;
import com.syrovia.common.DzConfig;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.engine.DzChangeEngine;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.ClickBinder;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzEditText;
import com.syrovia.view.DzFrameLayout;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzPagerAdapter;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.InputDialog;
import com.syrovia.view.ItemsChooser;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.cloud.GlobalManager;

import changes.ChangeEvent;
import changes.ChangeListener;
import changes.ChangeableObject;
import changes.EditEvent;
import changes.EditListener;
import changes.ObjectList;
import changes.Property;
import dialogs.TextInputDialog;
import editmanager.EditRequest;
import editmanager.EditorManager;
import info.ImageInfo;
import info.PageInfo;
import properties.PropertyItems;
import scan.BarcodeFormats;
import scan.ScanTask;
import scan.Scanner;
import textinput.TextInput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements EditorManager so the label view asks this activity for choosers and text input, and
 * LabelView.EventListener so label swaps move the listeners below onto the new label.
 */
@SuppressLint("HandlerLeak")
public class EditorActivity extends DzActivity implements EditorManager, LabelView.EventListener {
    /**
     * Label handed over by startWithLabel; onCreate opens it and sets the field back to null, so
     * each handover serves one activity start.
     */
    protected static ChangeableObject pendingLabel;
    /**
     * File handed over by startWithFileName, read and cleared in onCreate in the same way as
     * pendingLabel.
     */
    protected static String pendingFileName;

    private LabelView labelView;
    private View pagerBarView;
    /**
     * There are four tabs but the pager holds three pages; tab index 3 has no page, and selectPage
     * handles it separately.
     */
    private RadioButton[] pagerRadios = new RadioButton[4];
    private ViewPager toolZonePager;
    private DzPagerAdapter pagerAdapter;
    private DzListView propertyList;
    private ItemsAdapter propertyListAdapter;
    private PropertyItems propertyItems;
    // Control classes shown in the property list the last time it was built
    private HashMap<Class<?>, Boolean> shownControlClasses;

    private View titleMainView;
    private View titleInputView;
    private DzEditText inputEditor;

    private View titleDeleteView;
    private View titleZoomInView;
    private View titleZoomOutView;
    private View titleUndoView;
    private View titleRedoView;
    private ImageView titleMultipleIcon;
    private ImageView toolActionMultipleIcon;
    private TextView toolActionMultipleText;

    private View pageContainerView;
    private TextView pageInfoText;
    private View pageLeftView;
    private View pageRightView;

    private int currentPage = 0;
    /**
     * Width of the indicator bar, copied from the first tab's width each time the bar container
     * changes size.
     */
    private int pagerWidth = 100;
    /**
     * True while the pager is dragging or settling; refreshPropertyList also runs while it is set,
     * so the property page is up to date when it slides into view.
     */
    protected boolean pagerScrolling;

    /**
     * Selection recorded when a title-bar input began; inputText compares it with the live
     * selection to choose between ending and switching the input.
     */
    protected final ObjectList selectedItems = new ObjectList();
    /**
     * Control whose text is being edited in the title bar; it is non-null exactly while an input
     * is active, and the TextWatcher forwards typing only in that state.
     */
    protected BaseControl editingControl;
    // Keeps the input box in sync when the content of the edited control changes elsewhere
    protected final ChangeListener textChangeListener = new ChangeListener() {
        @Override
        public void onChanged(ChangeEvent e) {
            if (e == null || !ObjectUtils.equalsNullSafe(e.property, ContentControl.CONTENT) || inputEditor == null) return;
            Editable inputed;
            // Equal text is skipped, so a change that came from the box itself does not rewrite
            // the box.
            if ((inputed = inputEditor.getText()) == null || !ObjectUtils.equalsNullSafe(e.value, inputed.toString())) {
                if (e.value instanceof CharSequence) {
                    // Detach the control so that setting the text is not reported back to it
                    BaseControl cur = editingControl;
                    editingControl = null;
                    inputEditor.setText((CharSequence) e.value);
                    editingControl = cur;
                }
            }
        }
    };
    /**
     * Receives the text changes, the commit and the cancel of the current input; it is always set
     * and cleared together with editingControl.
     */
    protected TextInput.Callback editingCallback;
    private boolean inputOpen = false;

    /**
     * Bits waiting for the next batched refreshToolbar call; a value of 0 means no batch is posted
     * yet.
     */
    protected int pendingUiFlags;
    /**
     * Property-list bits collected while the list was detached or off screen, merged into the next
     * refresh that actually runs.
     */
    protected int pendingPropertyFlags;
    /**
     * Bits waiting for applyUiFlags in the next batch.
     */
    protected int pendingToolbarFlags;

    /**
     * Adds bits for applyUiFlags and makes sure a batch runs; passing 0 to scheduleUiFlags adds no
     * bits for refreshToolbar.
     */
    protected void queueToolbarFlags(int flags) {
        pendingToolbarFlags |= flags;
        scheduleUiFlags(0);
    }

    // Number of controls placed so far, used to offset each new one
    protected int placementIndex = 0;
    /**
     * Listens both to the label and to its selection manager; onLabelChanged attaches it and moves
     * it whenever the label is replaced.
     */
    protected final ChangeListener selectionListener = new ChangeListener() {
        @Override
        public void onChanged(ChangeEvent e) {
            Property ci = e.property;
            if (ci == SelectionManager.SELECTION_MODE) {
                // Bit 1 makes applyUiFlags redraw the single/multiple selection buttons.
                queueToolbarFlags(1);
            } else if (ci == LabelControl.PAGE_INFO) {
                // Bit 4096 (0x1000) makes applyUiFlags redraw the page indicator.
                queueToolbarFlags(4096);
            }

            // 4131 is 0x1023, that is bits 1, 2, 0x20 and 0x1000; only events carrying one of them
            // cause a refresh, and refreshToolbar receives the property's own flags.
            if (e.hasFlags(4131)) {
                scheduleUiFlags(e.property.flags);
            }
        }
    };
    /**
     * Uses the same 4131 filter as selectionListener for edits made on the selected controls; edit
     * events pass their own flags instead of a property's.
     */
    protected final EditListener controlEditListener = new EditListener() {
        @Override
        public void onChanged(ChangeEvent e) {
            if (e.hasFlags(4131)) {
                scheduleUiFlags(e.property.flags);
            }
        }

        @Override
        public void onEdit(EditEvent editEvent) {
            if (editEvent.hasFlags(4131)) {
                scheduleUiFlags(editEvent.flags);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        labelView = (LabelView) findViewById(R.id.main_container_label_editor);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelView.setEditorManager(this);

        // A handed-over label takes precedence; without one, the recently opened file is used
        // unless startWithFileName supplied a name.
        boolean isNew = pendingLabel != null;
        if (isNew) {
            labelView.openLabel(pendingLabel);
            pendingLabel = null;
        } else {
            String fileName = OpenedLabels.getRecentOpened();
            // The file handed over by startWithFileName is opened in place of the recently opened
            // one; pendingFileName is cleared whether or not it was set.
            if (!TextUtils.isEmpty(pendingFileName)) {
                fileName = pendingFileName;
            }
            labelView.openFile(fileName);
            pendingFileName = null;
        }

        hideNotShownButtons();

        pagerBarView = findViewById(R.id.pager_bar);
        pagerRadios[0] = (RadioButton) findViewById(R.id.pager_radio_label);
        pagerRadios[1] = (RadioButton) findViewById(R.id.pager_radio_insert);
        pagerRadios[2] = (RadioButton) findViewById(R.id.pager_radio_property);
        pagerRadios[3] = (RadioButton) findViewById(R.id.pager_radio_content);
        toolZonePager = (ViewPager) findViewById(R.id.tool_zone_pager);

        inputEditor = (DzEditText) findViewById(R.id.input_content_editor);
        // Typing is forwarded only while a control is being edited, so setText calls made while
        // editingControl is null never reach a callback.
        inputEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (hasActiveInput()) {
                    editingCallback.onTextChanged(inputEditor, s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        titleMainView = findViewById(R.id.title_main);
        ClickBinder.bind(titleInputView = findViewById(R.id.title_input), this);

        titleDeleteView = findViewById(R.id.title_delete);
        titleZoomInView = findViewById(R.id.title_zoom_in);
        titleZoomOutView = findViewById(R.id.title_zoom_out);
        titleUndoView = findViewById(R.id.title_undo);
        titleRedoView = findViewById(R.id.title_redo);

        titleMultipleIcon = (ImageView) findViewById(R.id.title_multiple);
        toolActionMultipleIcon = (ImageView) findViewById(R.id.tool_action_image_multiple);
        toolActionMultipleText = (TextView) findViewById(R.id.tool_action_text_multiple);

        pageContainerView = findViewById(R.id.main_container_page);
        pageInfoText = (TextView) findViewById(R.id.tv_pageinfo);
        pageLeftView = findViewById(R.id.iv_pageleft);
        pageRightView = findViewById(R.id.iv_pageright);

        // Pages 0 to 2 are the label tools, the insert tools and the property list, in the same
        // order as the first three tabs.
        pagerAdapter = new DzPagerAdapter();
        pagerAdapter.addView(findViewById(R.id.tool_zone_label));
        pagerAdapter.addView(findViewById(R.id.tool_zone_insert));
        pagerAdapter.addView(propertyList = (DzListView) findViewById(R.id.tool_zone_property));
        propertyList.setAdapter(propertyListAdapter = new ItemsAdapter());
        toolZonePager.setAdapter(pagerAdapter);
        // A swipe reaches selectPage with animation; a tab click reaches it first and then again
        // from here, where the pager is already on that page.
        toolZonePager.setOnPageChangeListener ( new ViewPager.OnPageChangeListener () {
            @Override
            public void onPageSelected(int position) {
                selectPage(position, true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state other than idle, whether dragging or settling, counts as scrolling.
                onPagerScrollingChanged(state != ViewPager.SCROLL_STATE_IDLE);
            }
        });

        ((DzFrameLayout) findViewById(R.id.pbar_container)).setOnSizeChangedListener(new DzFrameLayout.OnLayoutSizeChangedListener() {
            @Override
            public void onLayoutSizeChanged(FrameLayout view, int left, int top, int right, int bottom) {
                // The bar is sized to the first tab, which assumes all tabs are equally wide since
                // the bar only moves by left edges.
                pagerWidth = pagerRadios[0].getWidth();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)pagerBarView.getLayoutParams();
                if(params.width != pagerWidth) {
                    params.width = pagerWidth;
                    pagerBarView.setLayoutParams(params);
                    // Runs selectPage again without animation, so the bar is moved to the current
                    // tab after a resize.
                    selectPage(currentPage, false);
                }
            }
        });

        labelView.setEventListener(EditorActivity.this);

        labelView.addListener(controlEditListener);

        // Undo and redo buttons start from the loaded label's history and then follow every
        // UNDO_STATE change event.
        titleUndoView.setEnabled(labelView.canUndo());
        titleRedoView.setEnabled(labelView.canRedo());
        labelView.addListener(new ChangeListener() {
            @Override
            public void onChanged(ChangeEvent e) {
                if (e == null || !ObjectUtils.equalsNullSafe(e.property, DzChangeEngine.UNDO_STATE)) return;
                if (titleUndoView != null) titleUndoView.setEnabled(labelView.canUndo());
                if (titleRedoView != null) titleRedoView.setEnabled(labelView.canRedo());
            }
        });

        // Hook for subclasses, run after all views and listeners are in place and before the first
        // page is chosen.
        onEditorReady();

        // An existing label that already has controls opens on the property page; a new or empty
        // label opens on the insert page.
        if (!isNew && getCurrentLabel().hasChildren()) {
            selectPage(2, false);
        } else {
            selectPage(1, false);
        }
    }

    @Override
    protected void onStop() {
        // Commits any pending title-bar input, so typed text is not lost when the activity stops.
        onInputFinishClick(inputEditor);
        super.onStop();
    }

    @Override
    public void close() {
        // The close only happens once the save question is answered with don't save, or with save
        // when saving succeeds; the undo history and the label's cached files are dropped first.
        confirmSaveThen(new Runnable() {
            @Override
            public void run() {
                labelView.clearUndo(DzChangeEngine.UndoType.None);
                LabelControl.clearCache(labelView.getFileName());
                EditorActivity.super.close();
            }
        });
    }

    @Override
    public void onControlEvent(LabelView view, BaseControl.ControlEvent control) {
    }

    /**
     * Moves the selection and edit listeners from the old label to the new one, so events of a
     * replaced label no longer arrive here. Then it refreshes everything: 4131 holds every bit the
     * listeners pass on, and -1 sets every bit read by applyUiFlags.
     */
    @Override
    public void onLabelChanged(LabelView view, LabelControl oldLabel, LabelControl newLabel) {
        if (oldLabel != null) {
            oldLabel.removeListener(selectionListener);
            oldLabel.getSelectionManager().removeListener(selectionListener);
            oldLabel.getSelectionManager().removeEditListener(controlEditListener);
        }
        if (newLabel != null) {
            newLabel.addListener(selectionListener);
            newLabel.getSelectionManager().addListener(selectionListener);
            newLabel.getSelectionManager().addEditListener(controlEditListener);
        }
        refreshToolbar(4131);
        applyUiFlags(-1);
    }

    public void onEditorReady() {}

    @Override
    public boolean chooseLogo(BaseControl control, final EditRequest.Callback callback) {
        LogoListActivity.start(this, new DzActivity.Listener() {
            @Override
            public void onCancel(Activity activity) {
                if(callback != null) {
                    callback.onCancel(activity);
                }
            }

            @Override
            public void onOk(Activity activity, Object result) {
                if (callback != null) {
                    callback.onOk(activity, result);
                }
            }
        });
        return true;
    }

    @Override
    public boolean chooseImage(BaseControl control, EditRequest.Callback callback) {
        try {
            // Request code 1 is matched in onActivityResult. The callback is stored until then; if
            // the picker can't be started, it is dropped and false is returned.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            pendingImageCallback = callback;
            startActivityForResult(intent, 1);
            return true;
        } catch (Exception e) {
            pendingImageCallback = null;
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A chosen file becomes the current label's data file before the caller's callback runs; the
     * result is cast to String.
     */
    @Override
    public boolean chooseDataFile(BaseControl control, String typeParam, final EditRequest.Callback callback) {
        DzActivity.Listener dialogCallback = new DzActivity.Listener() {
            @Override
            public void onCancel(Activity activity) {
                super.onCancel(activity);
                if (callback != null) {
                    callback.onCancel(activity);
                }
            }

            @Override
            public void onOk(Activity activity, Object result) {
                super.onOk(activity, result);
                String datafile = (String) result;
                getCurrentLabel().setDataFile(datafile);

                if (callback != null) {
                    callback.onOk(activity, result);
                }
            }
        };

        // Only local data files from Android 11 on, or when configured so
        if (BoolValue.parseBoolean(DzConfig.getString(R.string.datafile_shown_only_local))
                || Build.VERSION.SDK_INT >= 30) {
            LocalDataFileChooser.show(this, dialogCallback);
        } else {
            DataFileChooser.show(this, dialogCallback);
        }
        return true;
    }

    @Override
    public boolean chooseItem(BaseControl control, Object typeParam, Iterable<?> items, int selected, final EditRequest.Callback callback) {
        // Reports the chosen index, not the item itself; callback is used without a null check
        // here.
        new ItemsChooser(this, typeParam, items, selected) {
            @Override
            public void onCancel() {
                callback.onCancel(EditorActivity.this);
            }

            @Override
            public void onSelected(int which) {
                callback.onOk(EditorActivity.this, which);
            }
        }.show(this);
        return true;
    }

    @Override
    public boolean inputText(BaseControl control, String content, TextInput.Callback callback) {
        // The configuration chooses between a text dialog and the title-bar input box; the dialog
        // path keeps none of the editing fields.
        if (!DzConfig.getBoolean(R.string.editor_double_click_input_view_in_title)) {
            // Edit the text in a dialog
            TextInputDialog.Builder dialog = new TextInputDialog.Builder(this, callback);
            dialog.setListener(new TextInputDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which, EditText editor, String text) {
                    // 0, 1 and 2 are the left, middle and right buttons set below: cancel, clear
                    // and confirm. Without a callback, confirm leaves the dialog open.
                    if (which == 0) {
                        dialog.dismiss();
                    } else if (which == 1) {
                        dialog.clearText();
                    } else if (which == 2) {
                        if (callback != null) {
                            callback.onOk(editor, text);
                            dialog.dismiss();
                        }
                    }
                }
            });
            dialog.setLeftButton(R.string.DzCommon_cancel);
            dialog.setMiddleButton(R.string.wd_clear);
            dialog.setRightButton(R.string.DzCommon_confirm);
            dialog.setMaxLength(9999);
            dialog.create().show();
            dialog.showKeyboard();
            dialog.setText(content);
            return true;
        }
        // Edit the text in the title bar
        ObjectList sm = labelView != null ? labelView.getSelectedItems() : null;
        if (control != editingControl) {
            // If the selection has not changed since the input began, or the new control is
            // outside the selection, the old input is ended; otherwise the label view switches the
            // input to the new control within the same selection.
            if (ObjectList.isSame(sm, selectedItems) || !sm.contains(control)) {
                labelView.endInput(editingCallback);
            } else {
                labelView.switchInput(editingCallback, callback);
            }
            // If an input was already running, the title bar stays in input mode, and the old text
            // is committed and its control detached before the box is refilled; otherwise the
            // title bar changes to the input box.
            if (hasActiveInput()) {
                editingCallback.onOk(inputEditor, inputEditor.getText().toString());
                editingControl.removeListener(textChangeListener);
                editingControl = null;
                editingCallback = null;
            } else {
                titleMainView.setVisibility(View.GONE);
                titleInputView.setVisibility(View.VISIBLE);
            }

            // editingControl is null at this point in both branches, so the TextWatcher does not
            // send this text to any callback.
            inputEditor.setText(content);
            WindowUtils.showSoftInput(inputEditor);
        } else {
            // Same control again: only the callback is switched, and the box keeps its current
            // text.
            labelView.switchInput(editingCallback, callback);
        }

        // Records which selection the input belongs to: the whole selection when it contains the
        // control, otherwise the control alone.
        selectedItems.clearItems();
        if (sm != null && sm.contains(control)) {
            selectedItems.addItems(sm);
        } else {
            selectedItems.addItem(control);
        }
        // Lets changes made elsewhere to this control's content flow back into the box.
        if (control != null) control.addListener(textChangeListener);

        editingControl = control;
        editingCallback = callback;
        labelView.beginInput(callback);

        return true;
    }

    protected void addControl(BaseControl control) {
        // Appends the control to the end of the label's children.
        placeControl(control, true);
    }

    /**
     * Positions a new control at a stepped offset from the label's corner, adds it, makes it the
     * selection and lifts any movement lock. A null control is ignored, so a failed createControl
     * adds nothing.
     */
    protected void placeControl(BaseControl control, boolean insertToEnd) {
        if (control == null) return;
        LabelControl label = getCurrentLabel();

        float lW = label.getLabelWidth();
        float lH = label.getLabelHeight();
        final float target = 5;

        // Each new control is placed a little further, scaled to the label size
        float ratio = (lW / lH <= 1f) ? (lW / (target * 8)) : (lH / (target * 6));
        // The first ten controls get steps 2, 3 … 11, and later ones cycle through 2.5 … 11.5. For
        // example, the 13th control (index 12) gets 2 + 2.5 = 4.5, which is 4.5 at ratio 1.
        float realIndex = (placementIndex % 10) * 1.0f + ((placementIndex >= 10) ? 2.5f : 2.0f);
        ++placementIndex;
        realIndex *= ratio;
        control.setLeft(realIndex);
        control.setTop(realIndex);

        // Keep the control inside the label
        float left = control.getRight();
        // The right edge is pulled back to 5 units inside the label: in a 40-wide label, a right
        // edge at 38 becomes 35.
        if (left > lW - 5f) {
            control.setRight(lW - 5f);
        }

        if (insertToEnd) {
            label.addChild(control);
        } else {
            label.insertChild(0, control);
        }
        label.select(null);
        label.select(control);

        // Lifts the label's movement lock so the new control can be dragged; the toast shows only
        // when setLockMovement(false) returns true.
        if (label.setLockMovement(false)) {
            ActivityHelper.showToast(R.string.DzLabelEditor_lockMovement_is_unlocked);
        }
    }

    public void showScanInsertDialog(final String content, final int selection) {
        // selection preselects a row. Rows 1 and 2 create a barcode and a QR code control, and any
        // other row creates a text control, each holding the scanned text.
        new ItemsChooser(this, ResourceStrings.formatString(R.string.title_scan_content, content), ResourceStrings.getStringList(R.array.ScanInsertAs, 0), selection) {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSelected(int which) {
                switch (which) {
                    case 1: {
                        BarcodeControl control = new BarcodeControl(getCurrentLabel().getEnvironment());
                        control.setContent(content);

                        addControl(control);
                        break;
                    }
                    case 2: {
                        QRCodeControl control = new QRCodeControl(getCurrentLabel().getEnvironment());
                        control.setContent(content);

                        addControl(control);
                        break;
                    }
                    case 0:
                    default: {
                        ContentControl control = new TextControl(getCurrentLabel().getEnvironment());
                        control.setContent(content);

                        addControl(control);
                        break;
                    }
                }
            }
        }.show(this);
    }

    // Collects UI update flags and applies them together shortly after
    protected void scheduleUiFlags(int uiFlags) {
        if (pendingUiFlags == 0) {
            pendingUiFlags |= uiFlags;
            labelView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int uiFlags = pendingUiFlags;
                    pendingUiFlags = 0;
                    if (uiFlags != 0)
                        refreshToolbar(uiFlags);
                    int toolbarFlags = pendingToolbarFlags;
                    pendingToolbarFlags = 0;
                    if (toolbarFlags != 0)
                        applyUiFlags(toolbarFlags);
                }
            }, 10);
        } else {
            pendingUiFlags |= uiFlags;
        }
    }

    /**
     * Only bits 1 and 0x1000 are read; onLabelChanged passes -1 to run both updates.
     */
    public void applyUiFlags(int uiFlags) {
        if ((uiFlags & 1) != 0) {
            updateMultipleSelectionButtons();
        }
        if ((uiFlags & 0x1000) != 0) {
            updatePageInfo();
        }
    }

    /**
     * The button states are recomputed on every call whatever the flags are; only the property
     * list looks at uiFlags.
     */
    public void refreshToolbar(int uiFlags) {
        SelectionManager sm = labelView.getSelectionManager();
        titleDeleteView.setEnabled(!sm.isEmpty());
        titleZoomInView.setEnabled(sm.canZoomIn());
        titleZoomOutView.setEnabled(sm.canZoomOut());

        titleUndoView.setEnabled(labelView.canUndo());
        titleRedoView.setEnabled(labelView.canRedo());

        refreshPropertyList(uiFlags);

        // An input stays open only while its control is the first selected one or the selection
        // still counts as editing; otherwise the input is committed.
        if (hasActiveInput()
                && editingControl.getSelectedType() != SelectionManager.SelectedType.First
                && !TextInput.Selection.isEditing(labelView.getSelectedItems())
        ) {
            onInputFinishClick(inputEditor);
        }
    }

    protected void endInputEdit(boolean check, boolean commit) {
        // With commit true the label view's cancelInput runs, otherwise endInput;
        // onInputCancelClick passes true and onInputFinishClick passes false.
        if (commit) {
            labelView.cancelInput(editingCallback);
        } else {
            labelView.endInput(editingCallback);
        }

        // The listener must be removed before editingControl is cleared, since it is reached only
        // through that field.
        if (editingControl != null) editingControl.removeListener(textChangeListener);

        editingControl = null;
        editingCallback = null;

        // check is true when the caller had a view, and only then is the keyboard hidden.
        if (check) {
            WindowUtils.hideSoftInput(inputEditor);
        }

        titleInputView.setVisibility(View.GONE);
        titleMainView.setVisibility(View.VISIBLE);
    }

    // Asks to save unsaved changes before running the action
    protected void confirmSaveThen(Runnable action) {
        // Only a dirty label asks. Save runs the action only if saving succeeds, don't save runs
        // it without saving, and cancel does nothing, so the action is dropped.
        if (labelView.getDirty()) {
            AlertDialog dialog = DialogUtils.showSimpleChoiceDialog(this, R.string.str_enquirement, R.string.msg_label_save_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (saveLabel(null)) {
                                action.run();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            action.run();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {}
                    });
            DialogUtils.setButtonText(dialog, DialogInterface.BUTTON_POSITIVE, R.string.DzCommon_save);
            DialogUtils.setButtonText(dialog, DialogInterface.BUTTON_NEUTRAL, R.string.DzCommon_not_save);
            DialogUtils.setButtonText(dialog, DialogInterface.BUTTON_NEGATIVE, R.string.DzCommon_cancel_cancel);
        } else {
            action.run();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Image picked from the gallery
            case 1: {
                // The stored callback is cleared after every result of this request, cancel
                // included, so it is used at most once.
                if (resultCode == RESULT_OK && pendingImageCallback != null) {
                    Uri uri = data.getData();
                    pendingImageCallback.onOk(EditorActivity.this, uri);
                }
                pendingImageCallback = null;
            }
            break;

            // Request 2 only shows a waiting dialog when the result is OK.
            case 2: {
                if (resultCode == RESULT_OK) {
                    DialogUtils.createLoadingDialog(this, R.string.msg_watting_recognize).show();
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label view each time the activity returns to the foreground, for example
        // after the image picker closes.
        labelView.refresh(false);
    }

    /**
     * Set by chooseImage and consumed by the request-1 result in onActivityResult.
     */
    protected EditRequest.Callback pendingImageCallback;

    @Override
    public boolean chooseFont(BaseControl object, Object fontItem, Iterable<?> list, int selectIndex, final EditRequest.Callback callback) {
        // Works like chooseItem: the chosen index is reported, and callback must be non-null.
        new ItemsChooser(this, fontItem, list, selectIndex) {
            @Override
            public void onCancel() {
                callback.onCancel(EditorActivity.this);
            }

            @Override
            public void onSelected(int which) {
                callback.onOk(EditorActivity.this, which);
            }
        }.show(this);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch on the tool zone finishes the text input
        if (ev != null) {
            // Raw event coordinates are screen based, so the tool zone's bounds are also taken on
            // screen; only ACTION_DOWN counts, so a gesture commits the input once.
            LinearLayout toolZone = (LinearLayout) findViewById(R.id.editor_tool_zone_container);
            if (toolZone != null) {
                int[] location = new int[2];
                toolZone.getLocationOnScreen(location);
                RectF rect = new RectF(location[0], location[1], location[0] + toolZone.getWidth(), location[1] + toolZone.getHeight());
                if (rect.contains(ev.getRawX(), ev.getRawY(), ev.getRawX(), ev.getRawY())
                        && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onInputFinishClick(inputEditor);
                }
            }
        }
        // The event is always passed on, so the touched tool still receives its click after the
        // input is committed.
        return super.dispatchTouchEvent(ev);
    }

    protected LabelControl getCurrentLabel() {
        return labelView.getLabelControl();
    }

    public void onToolActNewClick(View v) {
        confirmSaveThen(new Runnable() {
            @Override
            public void run() {
                // Runs after the save question; the label built in the new-label view replaces the
                // current one through openLabel.
                showView(new NewLabelView(EditorActivity.this, new NewLabelView.Listener() {
                    @Override
                    public void onLabelCreated(Activity activity, LabelControl label) {
                        labelView.openLabel(label);
                    }
                }));
            }
        });
    }

    public void onToolActOpenClick(View v) {
        confirmSaveThen(new Runnable() {
            @Override
            public void run() {
                LabelsManager.waitAllReady();
                TemplateListActivity.start(EditorActivity.this, new DzActivity.Listener() {
                    @Override
                    public void onOk(Activity activity, Object data) {
                        String dest = ((LabelsManager.LabelInfo) data).getFileName();
                        // A template is recorded as recently opened only if it actually opened.
                        if (labelView.openFile(dest)) {
                            OpenedLabels.onLabelOpened(dest);
                        }
                    }
                });
            }
        });
    }

    public void onToolActSaveClick(View v) {
        if (saveLabel(null)) {
            ActivityHelper.showToast(R.string.msg_label_save_success);
        } else {
            ActivityHelper.showToast(R.string.msg_label_save_failed);
        }
    }

    public void onToolActSaveAsClick(View v) {
        int tittle = R.string.DzLabelEditor_label_name;
        // Offers the next unused name derived from the current label name as the default input.
        InputDialog.show(this, tittle, R.string.wd_label_name_cant_empty,
                new InputDialog.Params(tittle, LabelsManager.sLocalLabels.getNextUnusedName(labelView.getLabelName()),
                        ResourceStrings.inputHint(tittle)), new InputDialog.OnConfirmListener() {

                    @Override
                    public boolean onConfirm(InputDialog dlg) {
                        String newName = dlg.editText.getText().toString();
                        if (TextUtils.isEmpty(newName)) {
                            ActivityHelper.showToast(R.string.wd_label_name_cant_empty);
                            return false;
                        }

                        // Copy the label's files to the new file name
                        String srcFileName = labelView.getFileName();
                        LabelControl.clearCache(srcFileName);
                        String dstFileName = LabelControl.newFileName();
                        String srcPath = FileUtils.getParentDir(srcFileName);
                        String srcName = FileUtils.getBaseName(srcFileName);
                        // Every file named after the label with any extension is copied under the
                        // new base name, so abc.json and abc.png become the new name plus .json
                        // and .png.
                        List<String> srcNames = FileUtils.listFiles(srcPath, srcName + ".*");
                        if (srcNames != null && srcNames.size() > 0) {
                            String dstPath = FileUtils.getParentDir(dstFileName);
                            String dstName = FileUtils.getBaseName(dstFileName);
                            for(String src : srcNames) {
                                // Cutting the old base name off the front leaves the extension
                                // part, which is appended to the new base name.
                                String dst = src.substring(srcName.length());
                                FileUtils.copyFile(srcPath + src, dstPath + dstName + dst);
                            }
                        }
                        // Both names are set before saving, so the saved file carries the new
                        // name; an empty name or a failed save makes onConfirm return false.
                        getCurrentLabel().setLabelName(newName);
                        getCurrentLabel().setDisplayName(newName);
                        if (!saveLabel(dstFileName)) {
                            ActivityHelper.showToast(R.string.msg_label_save_failed);
                            return false;
                        }
                        return true;
                    }
                });
    }

    public void onToolActLockClick(View v) {
        // Locks every child of the current label and confirms it with a toast.
        getCurrentLabel().lockChildren(true);
        ActivityHelper.showToast(R.string.wd_lockMovement_children_locked);
    }

    public void onToolActUnlockClick(View v) {
        // Unlocks every child of the current label and confirms it with a toast.
        getCurrentLabel().lockChildren(false);
        ActivityHelper.showToast(R.string.wd_lockMovement_children_unlocked);
    }

    public void onToolActCopyClick(View v) {
        SelectionManager sm = labelView.getSelectionManager();
        ObjectList selected = sm.getSelectedObjects();

        List<BaseControl> controls = new ArrayList<>();
        // Walks the selection backward. Each control whose duplicate() is non-null is shifted 2
        // units right and down, e.g. from (10, 4) to (12, 6), and added to the original's parent.
        for (int i = selected.size() - 1; i >= 0; --i) {
            Object obj = selected.get(i);
            if (!(obj instanceof BaseControl)) continue;

            BaseControl src = (BaseControl) obj;
            BaseControl dst = src.duplicate();
            if (dst == null) continue;

            // Place the copy slightly offset from the original
            dst.setLeft(src.getLeft() + 2f);
            dst.setTop(src.getTop() + 2f);

            // Only copies that the parent accepted are selected and collected.
            if (src.getParent().addChild(dst)) {
                dst.setSelected(true);
                controls.add(dst);
            }
        }

        if (!controls.isEmpty()) {
            // The selection is replaced by the copies, so a second copy duplicates the copies
            // rather than the originals.
            sm.clearSelection();
            for (BaseControl control : controls) {
                sm.select(control);
            }

            if (getCurrentLabel().setLockMovement(false)) {
                ActivityHelper.showToast(R.string.DzLabelEditor_lockMovement_is_unlocked);
            }
        }
    }

    public void onToolBtnDeleteClick(View v) {
        // Deletes whatever the label has selected; the resulting events refresh the toolbar
        // through the listeners.
        LabelControl label = getCurrentLabel();
        label.deleteSelected();
    }

    public void onToolBtnUndoClick(View v) {
        labelView.undo();
    }

    public void onToolBtnRedoClick(View v) {
        labelView.redo();
    }

    public void onToolBtnZoomInClick(View v) {
        labelView.getSelectionManager().zoomIn();
    }

    public void onToolBtnZoomOutClick(View v) {
        labelView.getSelectionManager().zoomOut();
    }

    public void onToolBtnPrintClick(View v) {
        // Without a printer connection, the printer list opens with a hint instead of the print
        // view.
        if (DzPrinterManager.isDisconnected()) {
            PrinterListActivity.launch(EditorActivity.this, null);
            ActivityHelper.showToast(R.string.DzDataController_msg_connect_printer_first);
        } else {
            showView(new PrintView(this, labelView));
        }
    }

    public void onToolBtnMultipleClick(View v) {
        SelectionManager sm = labelView.getSelectionManager();
        // Toggles between single and multiple selection; the buttons follow through
        // selectionListener, which reacts to SELECTION_MODE changes.
        if (sm.getSelectionMode() == SelectionManager.SelectionMode.Single) {
            sm.setSelectionMode(SelectionManager.SelectionMode.Multiple);
            ActivityHelper.showToast(R.string.wd_trun_on_multiple_selection);
        } else {
            sm.setSelectionMode(SelectionManager.SelectionMode.Single);
            ActivityHelper.showToast(R.string.wd_trun_off_multiple_selection);
        }
    }

    protected boolean hasActiveInput() {
        // Input is active exactly while editingControl is set.
        return editingControl != null;
    }

    protected boolean saveLabel(String fileName) {
        // A null or empty name saves in place through save(), otherwise through saveAs; on failure
        // nothing else changes. On success the dirty mark is cleared and the label list and recent
        // list are updated.
        if (TextUtils.isEmpty(fileName)) {
            if (!labelView.save()) return false;
        } else {
            if (!labelView.saveAs(fileName)) return false;
        }
        labelView.setDirty(false);

        LabelsManager.sLocalLabels.onLabelChanged(getCurrentLabel());
        OpenedLabels.onLabelOpened(labelView.getFileName());
        return true;
    }


    protected void onPagerScrollingChanged(boolean scrolling) {
        // When a drag starts, the multiple-selection buttons and the property list are brought up
        // to date; refreshPropertyList runs because pagerScrolling is already true.
        if (scrolling != pagerScrolling) {
            pagerScrolling = scrolling;
            if (pagerScrolling) {
                updateMultipleSelectionButtons();
                refreshPropertyList(0);
            }
        }
    }

    protected void selectPage(int page, boolean anim) {
        // Tab 3 has no pager page: the previous tab's radio is checked again and the page does not
        // change.
        if (page == 3) {
            pagerRadios[currentPage].setChecked(true);

            TextInput.Selection.isEditing(labelView.getSelectedItems());
            return;
        }

        int oldPage = currentPage;
        // Reselecting the current page never animates.
        if (oldPage != page) {
            currentPage = page;
        } else {
            anim = false;
        }

        RadioButton radio = pagerRadios[page];
        radio.setChecked(true);

        // This guard stops the loop that would follow, since onPageSelected calls back here after
        // the pager has moved.
        if (toolZonePager.getCurrentItem() != page) {
            toolZonePager.setCurrentItem(page, anim);
        }

        // Move the indicator bar to the selected tab
        int newX = radio.getLeft();
        int preX = pagerRadios[oldPage].getLeft();
        TranslateAnimation transAnim = new TranslateAnimation(preX, newX, 0.0f, 0.0f);
        transAnim.setFillAfter(true);
        transAnim.setDuration(anim ? 200 : 0);
        pagerBarView.startAnimation(transAnim);

        // Page 0 shows the multiple-selection button and page 2 the property list, so each is
        // refreshed when it is reached.
        switch (page) {
            case 0: {
                updateMultipleSelectionButtons();
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                refreshPropertyList(0);
                break;
            }
            default:
                break;
        }
    }

    public void onPagerLabelClick(View view) {
        // Tab clicks call selectPage only when another tab is chosen.
        if (currentPage != 0) {
            selectPage(0, true);
        }
    }

    public void onPagerInsertClick(View view) {
        if (currentPage != 1) {
            selectPage(1, true);
        }
    }

    public void onPagerPropertyClick(View view) {
        if (currentPage != 2) {
            selectPage(2, true);
        }
    }

    public void onPagerContentClick(View view) {
        if (currentPage != 3) {
            selectPage(3, true);
        }
    }

    public void onInputFinishClick(View view) {
        // Commits the box text to the callback and then ends the input; nothing happens without an
        // active input. Also called from onStop, dispatchTouchEvent and refreshToolbar.
        if (hasActiveInput()) {
            editingCallback.onOk(view, inputEditor.getText().toString());
            endInputEdit(view != null, false);
        }
    }

    public void onInputCancelClick(View view) {
        // Reports the cancel to the callback, then ends the input without committing the box text.
        if (hasActiveInput()) {
            editingCallback.onCancel(view);
            endInputEdit(view != null, true);
        }
    }

    protected void updatePageInfo() {
        // Hidden when the label has no page info; otherwise shows its text and enables each arrow
        // only where a previous or next page exists.
        PageInfo pageInfo = getCurrentLabel().getPageInfo();
        if (pageInfo == null) {
            pageContainerView.setVisibility(View.GONE);
        } else {
            ViewUtils.setTextContent(pageInfoText, pageInfo.toString());
            pageLeftView.setEnabled(pageInfo.hasPrevious());
            pageRightView.setEnabled(pageInfo.hasNext());
            pageContainerView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateMultipleSelectionButtons() {
        SelectionManager sm = labelView.getSelectionManager();
        // The icons show the mode a click switches to, so multiple mode shows the single icon.
        if (sm.getSelectionMode() != SelectionManager.SelectionMode.Single) {
            ViewUtils.setImageContent(titleMultipleIcon, R.drawable.toolbtn_single);
            ViewUtils.setImageContent(toolActionMultipleIcon, R.drawable.toolact_single);
            ViewUtils.setTextContent(toolActionMultipleText, R.string.tool_action_single);
        } else {
            ViewUtils.setImageContent(titleMultipleIcon, R.drawable.toolbtn_multiple);
            ViewUtils.setImageContent(toolActionMultipleIcon, R.drawable.toolact_multiple);
            ViewUtils.setTextContent(toolActionMultipleText, R.string.tool_action_multiple);
        }
    }

    protected void refreshPropertyList(int uiFlags) {
        // Bits that arrive while the list is detached or off screen are kept and merged into the
        // next call that runs. For example, 0x20 deferred on page 0 still causes a rebuild when
        // selectPage(2) calls refreshPropertyList(0).
        if (propertyList.getWindowToken() == null) {
            // Not attached yet, refresh later
            pendingPropertyFlags |= uiFlags;
        } else if (pagerScrolling || currentPage == 2) {
            uiFlags |= pendingPropertyFlags;
            pendingPropertyFlags = 0;
            // Bit 0x20 builds new items from the current label; any other bits only update the
            // existing items.
            if ((uiFlags & 0x20) != 0) {
                boolean notEqual = false;
                propertyItems = new PropertyItems(getCurrentLabel());
                HashMap<Class<?>, Boolean> classes = new HashMap<>();
                for (BaseControl control : propertyItems.controls) {
                    classes.put(control.getClass(), Boolean.TRUE);
                }
                // The class sets are compared as sets: equal when they have the same size and
                // every new class was shown before.
                if (shownControlClasses == null
                        || shownControlClasses.size() != classes.size()) {
                    notEqual = true;
                } else {
                    for (Class<?> key : classes.keySet()) {
                        if (!shownControlClasses.containsKey(key)) {
                            notEqual = true;
                            break;
                        }
                    }
                }

                shownControlClasses = classes;
                propertyListAdapter.setItems(propertyItems.getItems());
                // Rebuild the list only when other kinds of controls are shown
                if (notEqual) {
                    // Setting the adapter again rebuilds every row; when the same classes are
                    // shown, refreshList() keeps the existing rows.
                    propertyList.setAdapter(propertyListAdapter);
                } else {
                    propertyList.refreshList();
                }
            } else {
                propertyItems.update(uiFlags);
            }
        } else {
            pendingPropertyFlags |= uiFlags;
        }
    }

    public void onInsertToolClick(View view) {
        // The tapped view's tag names the control type to create.
        String type = (String) view.getTag();
        BaseControl control = getCurrentLabel().createControl(type);
        addControl(control);
    }

    public void onEditorLeftClick(View view) {
        // Moves to the previous page of the current label.
        getCurrentLabel().turnPage(-1);
    }

    public void onEditorPageClick(View view) {
        // Opens the page-number dialog for the current label.
        showPageNoDialog(this, getCurrentLabel());
    }

    /**
     * Does nothing for a label without page info; otherwise it asks for a page number, starting
     * from the current page.
     */
    public static void showPageNoDialog(Context context, LabelControl labelControl) {
        final PageInfo pageInfo = labelControl.getPageInfo();
        if(pageInfo == null) return;

        int title = R.string.DzCommon_page;
        InputDialog.show(context, title, R.string.DzLabelEditor_pageNo_hint_info,
                new InputDialog.Params(title, pageInfo.current + "", ResourceStrings.inputHint(title),
                        InputType.TYPE_CLASS_NUMBER), new InputDialog.OnConfirmListener() {
                    @Override
                    public boolean onConfirm(InputDialog dlg) {
                        // Empty or unparsable input, or a parse error, leaves page at 1; otherwise
                        // the number is clamped to 1 … count and then cut to an int, so 7 with 5
                        // pages gives 5, 0 gives 1 and 2.7 gives 2.
                        int page = 1;
                        try {
                            String text = dlg.editText.getText().toString();
                            if (!TextUtils.isEmpty(text)) {
                                FuzzyFloat num = FuzzyFloat.valueOf(text);
                                if (num != null) {
                                    page = (int)Math.min(Math.max(num.value, 1), pageInfo.count);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        ((ContentControl) pageInfo.control).setContent(StringUtils.nullSafeToString(page));
                        return true;
                    }
                });
    }

    public void onEditorRightClick(View view) {
        // Moves to the next page of the current label.
        getCurrentLabel().turnPage(1);
    }

    public static void startWithLabel(Context context, ChangeableObject label) {
        // Stored in a static field for onCreate; a second start before onCreate runs replaces the
        // first label.
        pendingLabel = label;
        DzActivity.startActivityClass(EditorActivity.class, context, null);
    }

    public static void startWithFileName(Context context, String fileName) {
        // Stored in a static field for onCreate, in the same way as startWithLabel.
        pendingFileName = fileName;
        DzActivity.startActivityClass(EditorActivity.class, context, null);
    }

    public void onInsertImageClick(View view) {
        chooseImage(getCurrentLabel(), new EditRequest.Callback() {
            @Override
            public void onCancel(Object source) {}

            @Override
            public void onOk(Object source, Object result) {
                // Only a Uri result is used; the gallery pick delivers the chosen item's Uri.
                if (!(result instanceof Uri)) return;

                ImageControl control = new ImageControl(getCurrentLabel().getEnvironment());
                ImageInfo info = control.loadImage((Uri) result);
                if (info != null) {
                    // The content is the owner file's base name with the loaded image's suffix
                    // appended; the control is added only if the image loaded.
                    control.setContent(FileUtils.getBaseName(control.getOwner().getFileName()) + info.suffix);
                    addControl(control);
                }
            }
        });
    }

    public void onInsertLogoClick(View view) {
        chooseLogo(getCurrentLabel(), new EditRequest.Callback() {
            @Override
            public void onCancel(Object source) {}

            @Override
            public void onOk(Object source, Object result) {
                Logo.LogoInfo info = (Logo.LogoInfo) result;
                LogoControl control = new LogoControl(getCurrentLabel().getEnvironment());
                ImageInfo logo = control.loadLogo(info.toString());
                if (logo != null) {
                    control.setContent(FileUtils.getBaseName(control.getOwner().getFileName()) + logo.suffix);
                    // Logos with flag 1 go to index 0 of the children, and all others go to the
                    // end.
                    placeControl(control, !info.hasFlag(1));
                }
            }
        });
    }

    public void onInsertSpeechClick(View view) {
        DzSpeechActivity.start(this, new DzActivity.Listener() {
            @Override
            public void onOk(Activity activity, Object note) {
                String content = (String) note;
                // Recognized speech becomes a text control, and empty text is ignored.
                if (!TextUtils.isEmpty(content)) {
                    ContentControl control = new TextControl(getCurrentLabel().getEnvironment());
                    control.setContent(content);
                    addControl(control);
                }
            }
        });
    }

    public void onInsertScanClick(View view) {
        new Scanner()
                .start(view.getContext(), new ScanTask.Listener() {

                    @Override
                    public void onResult(ScanTask.Result result) {
                        // 0: text, 1: barcode, 2: QR code
                        int selection = 0;
                        // QR code formats preselect row 2, linear formats row 1, and any other
                        // format the text row 0.
                        if (BarcodeFormats.QRCODE.contains(result.format)) {
                            selection = 2;
                        } else if (BarcodeFormats.LINEAR.contains(result.format)
                                || BarcodeFormats.LINEAR_EXTRA.contains(result.format)) {
                            selection = 1;
                        }
                        showScanInsertDialog(result.text, selection);
                    }
                });
    }

    public void onInsertOcrClick(View view) {
    }

    public void onInsertDegreeClick(View view) {
        // Adds a text control holding the configured default text, with the Degree content type
        // and centered alignment.
        TextControl control = new TextControl(getCurrentLabel().getEnvironment());
        String text = ResourceStrings.getString(R.string.default_degree_content);
        control.setContent(text);
        control.setContentType(ContentControl.ContentType.Degree);
        control.setHorizontalAlignment(BaseControl.HorizontalAlignment.Center);
        addControl(control);
    }

    private void hideNotShownButtons() {
        // Buttons listed in the configuration are hidden
        String notShownIds = DzConfig.getString(R.string.not_shown_button_ids);
        if (StringUtils.isEmpty(notShownIds)) return;

        // Matching is by substring of the configured text. Each listed tool is removed from
        // layout, and its companion view turns invisible, so it still takes its space.
        if (StringUtils.containsText(notShownIds, "Scan")) {
            findViewById(R.id.DzCommon_scan).setVisibility(View.GONE);
            findViewById(R.id.temporary1).setVisibility(View.INVISIBLE);
        }
        if (StringUtils.containsText(notShownIds, "ASR")) {
            findViewById(R.id.tool_action_speech).setVisibility(View.GONE);
            findViewById(R.id.temporary2).setVisibility(View.INVISIBLE);
        }
        if (StringUtils.containsText(notShownIds, "OCR")) {
            findViewById(R.id.tool_action_ocr).setVisibility(View.GONE);
            findViewById(R.id.temporary3).setVisibility(View.INVISIBLE);
        }
    }
}
