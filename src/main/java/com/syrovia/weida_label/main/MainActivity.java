/*
 * Runs the label editor screen. It hosts a LabelView, the toolbar and insert buttons, and panels
 * that show insert, property, move or table-cell tools. Changes from the open label's manager
 * reach recordListener and combinedListener. These OR their bit flags into pendingSelectionFlags
 * and pendingFlags, and a post 10 ms later hands them to updateSelectionPanel and applyFlags, so a
 * burst of events causes one panel refresh. Saving goes through saveLabel, which autoSaveTimer
 * also calls after record changes and which onStop flushes. onCreate must register the result
 * launchers and fill the param lists before initViews reads them.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.update.DzCheckUpdate;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.BoolValue;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ImageSaver;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.PermissionHelper2;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.engine.DzChangeEngine;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ProgressCallback;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.weida_label.adapter.EditorParamsAdapter;
import com.syrovia.weida_label.manager.MyGlobalManager;
import com.syrovia.weidabase.base.BaseActivity;
import com.syrovia.weidabase.data.DataShownType;
import com.syrovia.weidabase.data.PreViewType;
import com.syrovia.weidabase.main.DataSelectPreViewActivity;
import com.syrovia.weidabase.main.LogoListActivity;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weidabase.view.TableSizeDialog;

import app.serial.CombinedListener;
import app.serial.ChangeEvent;
import app.serial.TagList;
import app.serial.ChangeEvent2;
import app.serial.PropertyDef;
import app.serial.RecordListener;

import model.DataPreviewResult;

import app.label.ui.ColumnSelectDialog;
import app.label.ui.ImageInsertPopup;
import app.label.ui.ScanResultDialog;
import app.label.ui.ShapePopup;
import dialogs.TextInputDialog;

import editor.control.binding.ActionHandler;
import editing.TextInput;

import layout.LayoutInfo;
import content.LoadedImage;

import app.builder.ViewBuilder;
import app.view.ViewHolder;

import layout.ControlGroupPlanner;

import scan.ScanTask;
import scan.Scanner;

import app.drawable.LayoutRes;
import com.syrovia.common.ColorResources;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;

import config.AppConfig;
import editing.ControlEditor;
import listener.RibbonListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends BaseActivity implements RibbonListener, LabelView.EditorListener, ProgressCallback, ActionHandler {
  /**
   * Counter for layoutControl. Each placement adds one, and its remainder by the row and column
   * counts staggers new controls so they do not stack on one spot. Only layoutControl changes it.
   */
  protected int placementCount = 0;
  /**
   * Holds the set of control classes found by the last full rebuild in refreshParams. When the
   * next rebuild yields a different set, the adapter is re-attached to the list; when the set is
   * the same, the list is only refreshed.
   */
  private HashMap cachedControlTypes;
  AlertView alertView;
  private LinearLayout backgroundButtonLayout;
  private ImageView backgroundButtonIcon;
  /**
   * Selects the lower panel: 1 is the property list and 0 is the location (move) panel. Code sets
   * it directly after inserting a control and through setPagerMode when a radio is tapped.
   */
  public int pagerMode = 1;
  /**
   * Holds the mode the indicator bar was last drawn for. It starts at -1, so the first
   * updatePagerIndicator has no start position and fromX stays 0.
   */
  private int lastPagerMode = -1;
  /**
   * True while a move or move-cell panel is shown, false for the insert and property-list panels.
   * updateSelectionPanel swaps between the two move panels only while this is true, so a selection
   * change never pulls the user out of the property list.
   */
  boolean isTableMode = false;
  /**
   * Set by the two selection-mode buttons and cleared by applyFlags after one icon update. This
   * way the on/off toast appears only for a change the user made, not for changes from other
   * sources.
   */
  boolean multiSelectMode = false;
  /**
   * Enabled only when more than two controls are selected (see updateSelectionPanel). The gap
   * buttons ignore taps while these are false, because spacing needs at least one control between
   * two fixed ends.
   */
  boolean horGapEnabled = false;
  boolean verGapEnabled = false;
  LabelView labelView;
  private LinearLayout multipleSelectHorView;
  private LinearLayout multipleSelectVerView;
  private ImageView moveHorGapIcon;
  private ImageView moveVerGapIcon;
  private AutoScaleTextView excelButtonText;
  private AutoScaleTextView backgroundButtonText;
  private View pagerBar;
  private RadioButton locationRadio;
  private RadioButton paramRadio;
  private AutoScaleTextView labelWidthText;
  private AutoScaleTextView labelWidthUnitText;
  private AutoScaleTextView labelHeightText;
  private AutoScaleTextView labelHeightUnitText;
  private AutoScaleTextView newButtonText;
  private AutoScaleTextView templateButtonText;
  private AutoScaleTextView printButtonText;
  private AutoScaleTextView saveButtonText;
  private AutoScaleTextView moreButtonText;
  private EditorParamsAdapter paramsAdapter;
  private ImageView multipleSelectIcon;
  private DzListView paramListView;
  private ItemsAdapter paramItemAdapter;
  private ControlGroupPlanner controlPlanner;
  private List paramNames;
  private List paramIcons;
  private TextView labelNameText;
  private LinearLayout excelBackgroundView;
  private LinearLayout elementWorkingView;
  private View pageContainer;
  private TextView pageInfoText;
  private View pageStartButton;
  private View pageLeftButton;
  private View pageRightButton;
  private View pageEndButton;
  private LinearLayout excelButtonLayout;
  private ImageView excelButtonIcon;
  private ImageView undoIcon;
  private ImageView redoIcon;
  private LinearLayout insertLayout;
  private LinearLayout paramLayout;
  private LinearLayout paramListLayout;
  private LinearLayout moveLayout;
  private LinearLayout moveCellLayout;
  private TextView changeCellTypeButton;
  private TextView selectTableButton;
  private TextView selectAllCellsButton;
  private TextView mergeCellButton;
  private TextView splitCellButton;
  private TextView insertRowButton;
  private TextView deleteRowButton;
  private TextView addRowButton;
  private TextView insertColumnButton;
  private TextView deleteColumnButton;
  private TextView addColumnButton;
  /**
   * Auto-save task with a 3000 ms delay. combinedListener calls schedule on every record change
   * and onStop calls flush. The run body saves the label and then flushes the task only when the
   * save succeeded.
   */
  DelayedTask autoSaveTimer = new DelayedTask(new Runnable() {
    @Override
    public void run() {
      if (MainActivity.this.saveLabel()) {
        MainActivity.this.autoSaveTimer.flush();
      }
    }
  }, 3000L);
  /**
   * Filled by the param list's scroll listener. refreshParams restores it after rebuilding the
   * list, so the property list keeps its scroll position across selection changes.
   */
  private int firstVisiblePosition;
  SelectionManager.SelectionMode selectionMode;
  private Handler openedChangeHandler;
  /**
   * Index of the last Excel column chosen in ColumnSelectDialog. It is passed back to the dialog
   * as its initial selection the next time it opens.
   */
  private int selectedColumnIndex;
  private ActivityResultLauncher pickBackgroundLauncher;
  private ActivityResultLauncher pickPhotoLauncher;
  private ActivityResultLauncher pickCallbackImageLauncher;
  /**
   * Callback waiting for the image picked through pickImageFor. onPickCallbackImageResult delivers
   * the URI and clears it. A cancelled pick leaves it set until the next pickImageFor replaces it.
   */
  protected ControlEditor.ValueCallback pendingImageCallback;
  /**
   * Flags collected for updateSelectionPanel. A non-zero value means a flush is already posted, so
   * scheduleUpdate only ORs in more bits and does not post again.
   */
  protected int pendingSelectionFlags;
  /**
   * Flags collected for applyFlags by addPendingFlags. flushPendingUpdates reads them and resets
   * them to zero on the same pass as the selection flags.
   */
  protected int pendingFlags;
  protected final RecordListener recordListener;
  protected final CombinedListener combinedListener;

  /**
   * Both listeners are built once here so the same instances can be added to and removed from each
   * label's manager in onLabelSwitched. Removal needs the identical object, so they must not be
   * recreated per label.
   */
  public MainActivity() {
    recordListener = event -> MainActivity.this.onLabelEvent(event);
    combinedListener = new CombinedListener() {
      @Override
      public void onChanged(ChangeEvent event) {
        // 4131 is 0x1000 + 0x20 + 2 + 1. Events that match it schedule a panel update with the
        // event's own filter bits. For example, a filter carrying 0x20 later makes refreshParams
        // rebuild the whole property list.
        if (event.matches(4131)) {
          MainActivity.this.scheduleUpdate(event.filter);
        }
      }

      @Override
      public void onRecordChanged(ChangeEvent2 event) {
        if (event.hasFlag(4131)) {
          MainActivity.this.scheduleUpdate(event.target.flags);
        }
        // Every record change re-arms the auto-save, whatever its flags. As a result, any recorded
        // edit leads to a save through autoSaveTimer.
        MainActivity.this.autoSaveTimer.schedule();
      }
    };
  }

  private static void discard(Object var0) {
  }

  /**
   * Opens the system gallery for a background image through the launcher registered in onCreate.
   * If the launch throws, for example because no app handles ACTION_PICK, the error is only logged
   * and nothing changes.
   */
  private void pickBackgroundImage() {
    try {
      Intent pickImage = new Intent(Intent.ACTION_PICK);
      pickImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
      pickBackgroundLauncher.launch(pickImage);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A cancelled pick, a null result or an intent without data leaves the background unchanged.
   * Only RESULT_OK with data reaches setBackgroundFromUri.
   */
  private void onPickBackgroundResult(ActivityResult result) {
    if (result == null) return;
    if (result.getResultCode() == RESULT_OK) {
      Intent data = result.getData();
      if (data != null) {
        setBackgroundFromUri(data.getData());
      }
    }
  }

  /**
   * Same gallery pick as the background picker, but the result goes to onPickPhotoResult, which
   * inserts a new image control instead of setting the background.
   */
  private void pickPhoto() {
    try {
      Intent pickPhoto = new Intent(Intent.ACTION_PICK);
      pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
      pickPhotoLauncher.launch(pickPhoto);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void onPickPhotoResult(ActivityResult result) {
    if (result == null) return;
    if (result.getResultCode() == RESULT_OK) {
      Intent data = result.getData();
      if (data != null) {
        insertImageFromUri(data.getData());
      }
    }
  }

  /**
   * Re-applies every localized caption from string resource ids. It is called from onCreate and
   * again from onReady after the language init, so a language change repaints the labels, and it
   * ends with refreshLabelInfo for the header and size fields.
   */
  final void updateTexts() {
    excelButtonText.setText(StringIds.str_data);
    backgroundButtonText.setText(StringIds.DzLabelEditor_propHeaderHint_background);
    locationRadio.setText(StringIds.DzCommon_position);
    paramRadio.setText(StringIds.DzCommon_attributes);

    newButtonText.setText(StringIds.DzCommon_new_create);
    templateButtonText.setText(StringIds.DzLabelEditor_button_template);
    printButtonText.setText(StringIds.DzCommon_print);
    saveButtonText.setText(StringIds.DzCommon_save);
    moreButtonText.setText(StringIds.DzCommon_more);

    changeCellTypeButton.setText(StringIds.wd_editor_table_cell_convert);
    selectTableButton.setText(StringIds.wd_selectTable_buttons);
    selectAllCellsButton.setText(StringIds.wd_editor_table_cell_select_all);
    mergeCellButton.setText(StringIds.wd_mergeCells_buttons_merge);
    splitCellButton.setText(StringIds.wd_mergeCells_buttons_splite);
    insertRowButton.setText(StringIds.wd_editor_table_cell_insert_row);
    deleteRowButton.setText(StringIds.wd_editor_table_cell_delete_row);
    addRowButton.setText(StringIds.wd_editor_table_cell_add_row);
    insertColumnButton.setText(StringIds.wd_editor_table_cell_insert_column);
    deleteColumnButton.setText(StringIds.wd_editor_table_cell_delete_column);
    addColumnButton.setText(StringIds.wd_editor_table_cell_add_column);

    refreshLabelInfo();
  }
  /**
   * Delivers the picked URI to the control editor that called pickImageFor, then drops the
   * callback so a later result cannot reach it twice.
   */
  private void onPickCallbackImageResult(ActivityResult result) {
    if (result == null) {
      return;
    }
    if (result.getResultCode() == RESULT_OK) {
      Intent data = result.getData();
      if (data != null) {
        Uri uri = data.getData();
        pendingImageCallback.onValue(this, uri);
        pendingImageCallback = null;
      }
    }
  }

  /**
   * Handler callback for OpenedLabels changes registered in onCreate. Message code 9 refreshes the
   * header, and every other code is ignored. It returns false in every case.
   */
  private boolean handleMessageResult(Message msg) {
    if (msg.what == 9) {
      refreshLabelInfo();
    }
    return false;
  }

  @Override
  public void onProgress(int progress) {
  }

  /**
   * Slides the 80 px indicator bar (its width is set in initViews) under the active radio. The x
   * value is the radio's left plus half of its spare width: a radio at left 300 that is 200 wide
   * gives 300 + (200 - 80) / 2 = 360. When animate is false, start and end are the same and the
   * duration is 0, so the bar jumps.
   */
  private void updatePagerIndicator(boolean animate) {
    int fromX = 0;
    int toX = 0;
    if (lastPagerMode == 1) {
      fromX = paramRadio.getLeft() + (paramRadio.getWidth() - 80) / 2;
    } else if (lastPagerMode == 0) {
      fromX = locationRadio.getLeft() + (locationRadio.getWidth() - 80) / 2;
    }
    if (pagerMode == 1) {
      toX = paramRadio.getLeft() + (paramRadio.getWidth() - 80) / 2;
      locationRadio.setTextColor(ResourceStrings.getColor(ColorResources.iOS_hintTextColor));
      paramRadio.setTextColor(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
    } else if (pagerMode == 0) {
      toX = locationRadio.getLeft() + (locationRadio.getWidth() - 80) / 2;
      locationRadio.setTextColor(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
      paramRadio.setTextColor(ResourceStrings.getColor(ColorResources.iOS_hintTextColor));
    }

    // fillAfter keeps the bar at the translated position after the animation ends; without it the
    // bar would snap back to its layout position.
    TranslateAnimation trans = new TranslateAnimation(animate ? fromX : toX, toX, 0, 0);
    trans.setFillAfter(true);
    trans.setDuration(animate ? 200 : 0);
    pagerBar.startAnimation(trans);
    lastPagerMode = pagerMode;
  }

  private void checkUpdate() {
    DzCheckUpdate u = new DzCheckUpdate();
    u.check(this, false);
  }

  /**
   * Offers a free name derived from the current label name. The confirmed text goes to
   * saveLabelWithName, which saves a copy under a new default file name and keeps the typed text
   * as the label name.
   */
  private void showSaveAsDialog() {
    new InputDialog(ResourceStrings.getString(StringIds.wb_str_save_as_new_label), null, LabelsManager.sLocalLabels.getNextUnusedName(labelView.getLabelName()), false, (String text) -> this.saveLabelWithName(text)).show(getSupportFragmentManager(), "InputDialog");
  }

  /**
   * Turns the typed page text into an absolute page number within 1..total. Empty text and numbers
   * below 1 give 1, numbers above the total are clamped to it, and unparseable text gives the
   * total. With total 5: "3" gives 3, "0" gives 1, "9" gives 5, "abc" gives 5.
   */
  private void setPageNumber(LayoutInfo layoutInfo, String text) {
    int idx = 1;
    if (!StringUtils.isEmpty(text)) {
      try {
        long i = Long.parseLong(text);
        if (i >= 1 && i <= layoutInfo.total) {
          idx = (int) i;
        } else if (i > layoutInfo.total) {
          idx = layoutInfo.total;
        }
      } catch (Throwable t) {
        t.printStackTrace();
        idx = layoutInfo.total;
      }
    }
    labelView.beginChange();
    // movePage takes a relative step, so the current offset is subtracted from the absolute
    // target; each serial number steps to the resolved page in its own form.
    getLabelControl().isIndexSelectable(idx - layoutInfo.offset);
    labelView.endChange();
  }

  /**
   * Save-as. Excel-bound controls get their current cell text, the label's sibling files are
   * copied under the new base name, the background is renamed, the label is written and then
   * reopened. An empty fileName returns false before anything changes.
   */
  private boolean saveLabelAs(String fileName, String labelName) {
    if (StringUtils.isEmpty(labelName)) {
      ActivityHelper.showToast(StringIds.wd_label_name_cant_empty);
    }
    if (StringUtils.isEmpty(fileName)) {
      return false;
    }
    LabelControl labelControl = getLabelControl();
    // Like saveLabelUnrecorded, this puts the current Excel cell text into each column-bound
    // content control, but here the text is not restored afterwards, so the controls keep the
    // resolved text after the save-as.
    List childList = labelControl.getChildList().getItems();
    if (childList != null && childList.size() > 0) {
      for (int i = 0; i < childList.size(); i++) {
        Object item = childList.get(i);
        if (item instanceof ContentControl) {
          ContentControl control = (ContentControl) item;
          String columnName = control.getDataColumnName();
          String content = control.getContent();
          if (!StringUtils.isEmpty(columnName)) {
            if (control.getDocument().hasExcelData(true) && control.getContentType() == ContentControl.ContentType.Excel) {
              content = labelControl.getDocument().getCellText(control.getColumnIndex(), columnName, control.getMirrorIndex(), control.getIndexOfMirror());
            }
          }
          control.setContent(content);
        }
      }
    }

    // 将图片拷贝到目录
    String path = labelControl.getFileName();
    if (!StringUtils.isEmpty(path)) {
      String dir = FileUtils.getParentDir(path);
      String baseName = FileUtils.getBaseName(path);
      // Sibling files of the current label are copied under the new base name into
      // AppConfig.labelDir. Names containing ".wdfx" are skipped. "abc.1.png" saved as "xyz"
      // becomes "xyz.1.png".
      List<String> filter = FileUtils.listFiles(dir, baseName + ".*");
      if (filter != null && filter.size() > 0) {
        String baseName1 = FileUtils.getBaseName(fileName);
        String dir1 = AppConfig.labelDir + baseName1;
        for (String item : filter) {
          if (!StringUtils.containsText(item, ".wdfx")) {
            String source = dir + item;
            String dest = dir1 + item.substring(baseName.length());
            FileUtils.copyFile(source, dest);
          }
        }
      }
    }

    // The new file name is set before the background is renamed and the label is written, so both
    // the write and the later reopen use the new name.
    labelControl.setFileName(fileName);

    // 处理背景图的复制
    String bgImgName = labelControl.getBackground();
    // The background path keeps its extension but takes the new file's base name in
    // AppConfig.labelDir. For example, saving as "xyz" with background "abc.jpg" points the label
    // at labelDir "xyz.jpg", which matches the sibling copy made above.
    if (!StringUtils.isEmpty(bgImgName)) {
      bgImgName = FileUtils.getBaseName(fileName) + FileUtils.getExtension(bgImgName, true);
      labelControl.setBackgroundImage(AppConfig.labelDir + bgImgName, true);
    }

    if (!StringUtils.isEmpty(labelName)) {
      labelControl.setLabelName(labelName);
      labelControl.setInternationalName(labelName);
    }

    if (TextUtils.isEmpty(fileName)) {
      if (!labelView.saveCurrent()) {
        return false;
      }
    } else if (!labelView.saveAs(fileName)) {
      return false;
    }
    // Reopening the file just written resets the view to the saved state. Only a successful reopen
    // clears the dirty flag. The local label list and the recently opened record are then told
    // about the new file.
    if (labelView.openLabel(fileName)) {
      labelView.setDirty(false);
    }
    LabelsManager.sLocalLabels.onLabelChanged(labelView.getLabelControl());
    OpenedLabels.onLabelOpened(fileName);
    return true;
  }

  /**
   * Receives the choice from ImageInsertPopup. "PHOTO" opens the gallery and "LOGO" opens the logo
   * list; any other string does nothing.
   */
  private void handleImageSource(String content) {
    switch (content) {
      case "PHOTO":
        pickPhoto();
        break;
      case "LOGO":
        chooseLogo();
        break;
      default:
        break;
    }
  }

  /**
   * Shape ids come from ShapePopup: 0 is a line, and 1 to 4 are rectangle, rounded rectangle,
   * ellipse and circle. Any other id inserts nothing.
   */
  private void insertShape(int id) {
    switch (id) {
      case 0:
        addControl(getLabelControl().createControl("Line"));
        break;
      case 1:
        insertRectangle(RectangleControl.RectangleType.Rectangle);
        break;
      case 2:
        insertRectangle(RectangleControl.RectangleType.RoundRectangle);
        break;
      case 3:
        insertRectangle(RectangleControl.RectangleType.Ellipse);
        break;
      case 4:
        insertRectangle(RectangleControl.RectangleType.Circle);
        break;
    }
  }

  private void resetPagerIndicator() {
    updatePagerIndicator(false);
  }

  /**
   * Sharing starts with a save and stops if the save fails. Users allowed to upload get an action
   * sheet, where 0 means cloud and 1 means app; everyone else shares the saved file to another app
   * at once.
   */
  private void shareLabel() {
    if (saveLabel()) {
      if (LoginManager.canUploadTemplate()) {
        alertView = new AlertView(null, null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.template_share_to_cloud), ResourceStrings.getString(StringIds.template_share_to_app)}, null, this, AlertView.Style.ActionSheet, (view, position) -> onShareOptionSelected(view, position)) {
          @Override
          protected Integer getCancelButtonTextColor() {
            return ResourceStrings.getColor(ColorResources.textColor_alert_button_cancel);
          }
        };
        alertView.setOnDismissListener(o -> ignoreClick(o)).show();
      } else {
        LabelsManager.shareLabelTemp(this, labelView, labelView.getFileName());
      }
    }
  }

  /**
   * Selection 0 is the dialog's cancel and 1 is confirm. On confirm, a table is placed at (2, 2)
   * and sized to fill the label less a 2-unit margin on each side: a 50 x 30 label gives a 46 x 26
   * table. Negative sizes are clamped to 0. Then the table is selected, movement is unlocked and
   * the location panel is shown.
   */
  private void onTableSizeConfirmed(TableSizeDialog.Builder dialog, String type, int selection, int rows, int columns) {
    if (selection == 0) {
      dialog.dismiss();
    } else if (selection == 1) {
      LabelControl labelControl = getLabelControl();
      BaseControl tableControl = labelControl.createControl(type);
      if (tableControl instanceof TableControl) {
        TableControl tControl = (TableControl) tableControl;
        tControl.setRowCount(rows);
        tControl.setColumnCount(columns);
        tControl.setX(2);
        tControl.setY(2);
        float newWidth = getLabelControl().getDisplayWidth() - tControl.getX() * 2;
        float newHeight = getLabelControl().getDisplayHeight() - tControl.getY() * 2;
        tControl.setWidth(newWidth >= 0 ? newWidth : 0);
        tControl.setHeight(newHeight >= 0 ? newHeight : 0);
        labelControl.addChild(tableControl);
        // Clearing the selection before selecting the table makes the new table the only selected
        // item, even in multi-select mode.
        labelControl.selectControl(null);
        labelControl.selectControl(tableControl);
        if (labelControl.setLockMovement(false)) {
          ActivityHelper.showToast(StringIds.DzLabelEditor_lockMovement_is_unlocked);
        }
        pagerMode = 0;
        showMovePanel();
        // Posting waits until the radio has been laid out, so updatePagerIndicator reads real left
        // and width values.
        paramRadio.post(() -> resetPagerIndicator());
      }
      dialog.dismiss();
    }
  }

  /**
   * Accepts heights from 1 to 300. Text that fails to parse falls back to 0 and then becomes 1.
   * For example, "500" is stored as 300 and "abc" as 1, and the field shows the clamped value.
   */
  private void setLabelHeight(String text) {
    float h = FuzzyFloat.parseFloatOrDefault(text, 0);
    if (h <= 1) {
      h = 1;
    }
    if (h >= 300) {
      h = 300;
    }
    labelHeightText.setText(String.valueOf(h));
    getLabelControl().setLabelHeight(h);
  }

  /**
   * An empty name is refused with a toast. A valid name updates the header, both name fields of
   * the label, and is saved at once.
   */
  private void setLabelName(String text) {
    if (StringUtils.isEmpty(text)) {
      ActivityHelper.showToast(ResourceStrings.getString(StringIds.wd_label_name_cant_empty));
    } else {
      labelNameText.setText(text);
      getLabelControl().setLabelName(text);
      getLabelControl().setInternationalName(text);
      saveLabel();
    }
  }

  /**
   * changed records whether the requested mode differs from the current one and only decides
   * whether the indicator animates. Panels are swapped only when the mode differs from
   * lastPagerMode. In location mode with nothing selected, the panels stay as they are and only
   * the indicator moves.
   */
  private void setPagerMode(int mode) {
    boolean changed = false;
    if (pagerMode != mode) {
      pagerMode = mode;
      changed = true;
    }
    if (lastPagerMode != pagerMode) {
      if (pagerMode == 0) {
        List<BaseControl> temp = labelView.getSelectionManager().getControls().getItems();
        if (temp != null && temp.size() > 0) {
          if (temp.get(0).getParent() instanceof TableControl) {
            showMoveCellPanel();
          } else {
            showMovePanel();
          }
        }
      } else if (pagerMode == 1) {
        showParamListPanel();
      }
      updatePagerIndicator(changed);
    }
  }

  /**
   * Same clamping as setLabelHeight: values below 1 or unparseable text give 1, and values of 300
   * or more give 300.
   */
  private void setLabelWidth(String text) {
    float w = FuzzyFloat.parseFloatOrDefault(text, 0);
    if (w <= 1) {
      w = 1;
    }
    if (w >= 300) {
      w = 300;
    }
    labelWidthText.setText(String.valueOf(w));
    getLabelControl().setLabelWidth(w);
  }

  /**
   * Orders controls by ascending X. The horizontal gap tool uses it to find the leftmost and
   * rightmost controls.
   */
  private static int compareByX(BaseControl a, BaseControl b) {
    return Float.compare(a.getX(), b.getX());
  }

  /**
   * The dialog lets the user choose which kind of control holds the scanned text. The chosen type
   * name and the text go to setContentByName.
   */
  private void showScanResultDialog(String content) {
    ScanResultDialog.Builder builder = new ScanResultDialog.Builder(this, content);
    builder.setOnTextChosenListener(type -> setContentByName(content, type));
    builder.setCancelText(StringIds.DzCommon_cancel);
    builder.setConfirmText(StringIds.DzCommon_confirm);
    builder.create().show();
  }

  /**
   * Orders controls by ascending Y for the vertical gap tool.
   */
  private static int compareByY(BaseControl a, BaseControl b) {
    if (a.getY() >= b.getY()) {
      return 1;
    } else if (a.getY() < b.getY()) {
      return -1;
    }
    return 0;
  }

  /**
   * The dialog starts on selectedColumnIndex. A confirmed choice gives the control type and the
   * column position to applyExcelColumn.
   */
  private void showExcelColumnDialog() {
    ColumnSelectDialog.Builder builder = new ColumnSelectDialog.Builder(this, getLabelControl(), selectedColumnIndex);
    builder.setOnColumnSelectedListener((name, position) -> applyExcelColumn(name, position));
    builder.setCancelText(StringIds.DzCommon_cancel);
    builder.setConfirmText(StringIds.DzCommon_confirm);
    builder.create().show();
  }

  /**
   * Handles the "more" action sheet: 0 is save-as and 1 is share. It dismisses the sheet through
   * the alertView field that onToolActMoreClick stores.
   */
  private void onToolActMoreSelected(Object alertView1, int position) {
    if (position == 0) {
      alertView.dismiss();
      showSaveAsDialog();
    } else if (position == 1) {
      alertView.dismiss();
      shareLabel();
    }
  }

  private static void ignoreTool(Object o) {
  }

  /**
   * The background button looks highlighted (white icon on the base colour) while the label has a
   * background, and grey otherwise.
   */
  private void updateBackgroundButton() {
    LabelControl control = getLabelControl();
    String background = control.getBackground();
    if (StringUtils.isEmpty(background)) {
      backgroundButtonIcon.setImageResource(DrawableResources.edit_background_gray);
      backgroundButtonText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
      backgroundButtonLayout.setBackground(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius24_2));
    } else {
      backgroundButtonIcon.setImageResource(DrawableResources.edit_background_white);
      backgroundButtonText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
      backgroundButtonLayout.setBackground(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius24_2));
    }
  }

  /**
   * Called only through confirmUnsavedThen, so unsaved edits are settled before the new-label
   * screen opens.
   */
  private void createNewLabel() {
    NewLabelActivity.start(this, new LabelSelectCallback(this));
  }

  /**
   * Waits for the label lists to be ready before opening the template list, so the list screen can
   * read them at once.
   */
  private void openTemplateList() {
    LabelsManager.waitAllReady();
    TemplateListActivity.launch(this, new NameInputCallback(this));
  }

  /**
   * Shows the label size in millimetres from the open label control.
   */
  private void updateSizeTexts() {
    LabelControl labelControl = labelView.getLabelControl();
    labelWidthText.setText(StringUtils.nullSafeToString(Float.valueOf(labelControl.getLabelWidth())));
    labelWidthUnitText.setText(ResourceStrings.getString(StringIds.DzLabelEditor_str_mm));
    labelHeightText.setText(StringUtils.nullSafeToString(Float.valueOf(labelControl.getLabelHeight())));
    labelHeightUnitText.setText(ResourceStrings.getString(StringIds.DzLabelEditor_str_mm));
  }

  private void resetPagerIndicatorDelayed() {
    updatePagerIndicator(false);
  }

  /**
   * The typed text must not be empty. The copy gets a fresh default file name, so the current
   * label's file remains as it was.
   */
  private void saveLabelWithName(String text) {
    if (TextUtils.isEmpty(text)) {
      ActivityHelper.showToast(StringIds.wd_label_name_cant_empty);
    } else {
      saveLabelAs(LabelControl.createDefaultFileName(), text);
    }
  }

  /**
   * The deferred action runs only if the save succeeds. A failed save leaves the user on the
   * current label.
   */
  private void onSaveConfirmed(Runnable action, DialogInterface dialogInterface, int i) {
    if (saveLabel()) {
      action.run();
    }
  }

  /**
   * The "don't save" choice runs the action without saving; the changes stay only in memory.
   */
  private static void onDiscardConfirmed(Runnable action, DialogInterface dialogInterface, int i) {
    action.run();
  }

  /**
   * Login types 1 and 2 first pick target users on another screen. Type 3 uploads straight to the
   * signed-in account. Any other login type does nothing. Each path posts message 8 to the cloud
   * label list after the batch upload.
   */
  private void uploadLabel() {
    if (LoginManager.getLoginType() == 1 || LoginManager.getLoginType() == 2) {
      UploadSelectUserActivity.start(this, new DzActivity.Listener() {
        private static void notifyCloudChanged() {
          LabelsManager.sCloudLabels.piLabelChanged.post(8);
        }

        @Override
        public void onOk(Activity activity, Object result) {
          super.onOk(activity, result);

          if (result instanceof UploadSelectUserActivity.SelectResult) {
            List accountIdList = ((UploadSelectUserActivity.SelectResult) result).userIds;
            LabelsManager.batchUploadLabels(MainActivity.this, accountIdList, LabelsManager.loadLabelInfo(MainActivity.this.labelView.getFileName()), () -> notifyCloudChanged());
          }
        }
      });
    } else if (LoginManager.getLoginType() == 3) {
      String accountId = LoginManager.getLoginUserID();
      List<String> accountIdList = new ArrayList<>();
      accountIdList.add(accountId);
      LabelsManager.batchUploadLabels(this, accountIdList, LabelsManager.loadLabelInfo(labelView.getFileName()), () -> notifyCloudChanged());
    }
  }

  private static void ignoreDialog(DialogInterface dialogInterface, int i) {
  }

  /**
   * Passes the first picked index to the control editor. The other indexes and the view are
   * ignored.
   */
  private void onPickerOptionSelected(ControlEditor.ValueCallback callback, int a, int b, int c, View view) {
    if (callback != null) {
      callback.onValue(this, a);
    }
  }

  private void onPickerOptionClicked(ControlEditor.ValueCallback callback, int a, int b, int c, View view) {
    if (callback != null) {
      callback.onValue(this, a);
    }
  }

  /**
   * Action sheet from shareLabel: 0 dismisses and uploads to the cloud, 1 shares the saved file.
   */
  private void onShareOptionSelected(Object alertView1, int position) {
    switch (position) {
      case 0:
        alertView.dismiss();
        uploadLabel();
        break;
      case 1:
        LabelsManager.shareLabelTemp(this, labelView, labelView.getFileName());
        break;
    }
  }

  private static void ignoreClick(Object o) {
  }

  /**
   * name is a control type name from the scan dialog. Only content-bearing controls take the
   * scanned text; any other type is discarded without being added.
   */
  private void setContentByName(String text, String name) {
    BaseControl control = getLabelControl().createControl(name);
    if (control instanceof ContentControl) {
      ContentControl cControl = (ContentControl) control;
      cControl.setContent(text);
      addControl(cControl);
    }
  }

  /**
   * position is 0-based in the sheet's columns, while the control stores a 1-based column, so the
   * third column (position 2) becomes data column 3. The column header is stored as the column
   * name. A position past the end adds nothing. The control is added first and then bound.
   */
  private void applyExcelColumn(String columnName, int position) {
    selectedColumnIndex = position;
    LabelControl labelControl = getLabelControl();
    ExcelData excelData = labelControl.getExcelData();
    if (position < excelData.sheet.columnNames.size()) {
      String xlsColumnName = (String) excelData.sheet.columnNames.get(position);
      BaseControl control = labelControl.createControl(columnName);
      addControl(control);
      if (control instanceof ContentControl) {
        ContentControl content = (ContentControl) control;
        content.setContentType(ContentControl.ContentType.Excel);
        content.setDataColumn(position + 1);
        content.setDataColumnName(xlsColumnName);
      }
    }
  }

  private static void notifyCloudChanged() {
    LabelsManager.sCloudLabels.piLabelChanged.post(8);
  }

  /**
   * Binds the views, sets up the label view and loads a label. With no opened labels, a blank
   * label gets the first free name and is saved at once, inside a begin/end change pair. Otherwise
   * the most recently opened file is reopened. Event listeners are added after loading.
   */
  private void initViews() {
    View tv = findViewById(ViewIds.title_mainname);
    tv.setVisibility(View.GONE);

    View back = findViewById(ViewIds.title_backicon);
    back.setVisibility(View.GONE);

    IOSImageView iv = (IOSImageView) findViewById(ViewIds.title_icon);
    iv.setVisibility(View.VISIBLE);

    ViewUtils.setImageContent(iv, DrawableResources.icon_setting);

    // The title's left area acts as the settings button, showing the settings icon.
    findViewById(ViewIds.title_main_left).setOnClickListener(v -> onSettingsClick(v));

    labelNameText = (TextView) findViewById(ViewIds.title_label_name);
    setRightIcon(DrawableResources.icon_scan);
    labelView = (LabelView) findViewById(ViewIds.labelview_editor);
    labelView.setAlignmentMode(LabelView.AlignmentMode.Top);
    excelButtonText = findViewById(ViewIds.label_excel_btn_text);
    backgroundButtonText = findViewById(ViewIds.label_bgimg_btn_text);
    pagerBar = findViewById(ViewIds.param_pager_bar);
    // The 80 px width must match the 80 used in updatePagerIndicator, or the bar would not be
    // centred under the radios.
    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) pagerBar.getLayoutParams();
    param.width = 80;
    pagerBar.setLayoutParams(param);
    locationRadio = findViewById(ViewIds.pager_radio_location);
    locationRadio.setOnClickListener(v -> onLocationPagerClick(v));
    paramRadio = findViewById(ViewIds.pager_radio_param);
    paramRadio.setOnClickListener(v -> onParamPagerClick(v));
    labelWidthText = findViewById(ViewIds.label_width_view);
    labelWidthUnitText = findViewById(ViewIds.label_width_view_mm);
    labelHeightText = findViewById(ViewIds.label_height_view);
    labelHeightUnitText = findViewById(ViewIds.label_height_view_mm);

    RecyclerView params = (RecyclerView) findViewById(ViewIds.recycler_editor_params);
    LinearLayoutManager mgr = new LinearLayoutManager(this);
    mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
    params.setLayoutManager(mgr);
    // The horizontal insert bar gets the screen width and sends taps to onParamItemSelected. It is
    // fed from paramNames and paramIcons, which initParamLists must have filled already.
    paramsAdapter = new EditorParamsAdapter(com.syrovia.common.ViewUtils.getScreenWidth(this), position -> onParamItemSelected(position));
    params.setAdapter(paramsAdapter);
    paramsAdapter.setData(paramNames, paramIcons);

    newButtonText = findViewById(ViewIds.main_new);
    templateButtonText = findViewById(ViewIds.main_template);
    printButtonText = findViewById(ViewIds.main_print);
    saveButtonText = findViewById(ViewIds.main_save);
    moreButtonText = findViewById(ViewIds.main_more);

    excelBackgroundView = findViewById(ViewIds.excel_bgb_view);
    elementWorkingView = findViewById(ViewIds.element_working_view);
    pageContainer = findViewById(ViewIds.main_container_page);
    pageInfoText = findViewById(ViewIds.tv_pageinfo);
    pageStartButton = findViewById(ViewIds.iv_pagestart);
    pageLeftButton = findViewById(ViewIds.iv_pageleft);
    pageRightButton = findViewById(ViewIds.iv_pageright);
    pageEndButton = findViewById(ViewIds.iv_pageend);

    excelButtonLayout = findViewById(ViewIds.label_excel_btn_layout);
    excelButtonIcon = findViewById(ViewIds.label_excel_btn_icon);

    backgroundButtonLayout = findViewById(ViewIds.label_bgimg_btn_view);
    // A string resource switches the background button on or off. Text that is not a boolean
    // leaves the button visible.
    String bgBtnFlag = ResourceStrings.getString(StringIds.shown_button_background);
    boolean btnVisible = BoolValue.parseBooleanText(bgBtnFlag, true);
    if (btnVisible) {
      backgroundButtonLayout.setVisibility(View.VISIBLE);
    } else {
      backgroundButtonLayout.setVisibility(View.GONE);
    }

    backgroundButtonIcon = findViewById(ViewIds.label_bgimg_btn_icon);
    undoIcon = findViewById(ViewIds.img_undo);
    redoIcon = findViewById(ViewIds.img_redo);

    insertLayout = findViewById(ViewIds.layout_insert_view);
    paramLayout = findViewById(ViewIds.layout_param_view);
    paramListLayout = findViewById(ViewIds.layout_param_list_view);
    moveLayout = findViewById(ViewIds.layout_move_view);
    moveCellLayout = findViewById(ViewIds.layout_move_cell_view);
    changeCellTypeButton = findViewById(ViewIds.btn_change_type_cell);
    selectTableButton = findViewById(ViewIds.btn_select_parent_table);
    selectAllCellsButton = findViewById(ViewIds.btn_select_all_cells);
    mergeCellButton = findViewById(ViewIds.btn_merge_cell);
    splitCellButton = findViewById(ViewIds.btn_split_cell);
    insertRowButton = findViewById(ViewIds.btn_insert_row);
    deleteRowButton = findViewById(ViewIds.btn_delete_row);
    addRowButton = findViewById(ViewIds.btn_add_row);
    insertColumnButton = findViewById(ViewIds.btn_insert_col);
    deleteColumnButton = findViewById(ViewIds.btn_delete_col);
    addColumnButton = findViewById(ViewIds.btn_add_col);
    paramListView = (DzListView) findViewById(ViewIds.list_editor_param);

    paramItemAdapter = new ItemsAdapter();
    paramListView.setAdapter(paramItemAdapter);
    paramListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisiblePosition = firstVisibleItem;
      }
    });

    labelView = (LabelView) findViewById(ViewIds.labelview_editor);
    // The activity is the view's editor manager and event listener, so text input, menus, image
    // and logo picking and scans requested by controls all come back to the overridden methods
    // below.
    labelView.setGlobalManager(MyGlobalManager.sGlobalManager);
    labelView.setEditorManager(this);
    labelView.setAlignmentMode(LabelView.AlignmentMode.Top);
    labelView.setEventListener(this);
    if (OpenedLabels.getOpenedLabels().isEmpty()) {
      labelView.loadLabel(null);
      labelView.beginChange();
      getLabelControl().setLabelName(LabelsManager.sLocalLabels.getFirstUnusedName());
      getLabelControl().setInternationalName(LabelsManager.sLocalLabels.getFirstUnusedName());
      saveLabel();
      labelView.endChange();
    } else {
      String filePath = OpenedLabels.getRecentOpened();
      labelView.openLabel(filePath);
    }
    labelView.addEventListener(combinedListener);
    // The icons start from the loaded label's undo state. After that, only refreshUndoRedo updates
    // them on undo/redo property events.
    undoIcon.setEnabled(labelView.canUndo());
    redoIcon.setEnabled(labelView.canRedo());
    labelView.addEventListener((ChangeEvent2 event) -> refreshUndoRedo(event));

    updateBackgroundButton();
    updateExcelButton();

    multipleSelectIcon = (ImageView) findViewById(ViewIds.img_multiple);
    multipleSelectHorView = (LinearLayout) findViewById(ViewIds.mutiple_select_hor_view);
    multipleSelectVerView = (LinearLayout) findViewById(ViewIds.mutiple_select_ver_view);
    moveHorGapIcon = (ImageView) findViewById(ViewIds.move_hor_gap_view);
    moveVerGapIcon = (ImageView) findViewById(ViewIds.move_ver_gap_view);
  }

  /**
   * The image is loaded through the label control. The background file name is the label's file
   * name with its extension replaced by the loaded image's name. The button updates only when
   * setBackgroundImage reports success.
   */
  private void setBackgroundFromUri(Uri uri) {
    LabelControl control = getLabelControl();
    LoadedImage image = control.loadImage(uri);
    if (image != null) {
      String absoluteFileName = FileUtils.replaceExtension(control.getFileName(), image.fileName);
      if (control.setBackgroundImage(absoluteFileName, true)) {
        updateBackgroundButton();
      }
    }
  }

  /**
   * Action sheet for a label that already has a data file: 0 picks another source, 1 detaches the
   * current one.
   */
  private void showDataFileMenu() {
    AlertView alertView = new AlertView(null, null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.DzLabelEditor_dataFile_select), ResourceStrings.getString(StringIds.wd_dataFile_clear)}, null, this, AlertView.Style.ActionSheet, (alertView1, position) -> onDataSourceOption(alertView1, position)) {
      @Override
      protected Integer getCancelButtonTextColor() {
        return ResourceStrings.getColor(ColorResources.textColor_alert_button_cancel);
      }
    };
    alertView.setOnDismissListener(o -> discard(o));
    alertView.show();
  }

  /**
   * Returns the table that owns the first selected control, or null when nothing is selected or
   * that control is not a table cell. Only the first selected item is checked.
   */
  private TableControl getSelectedTable() {
    List<BaseControl> temp = labelView.getSelectedItems().getItems();
    if (temp == null || temp.size() <= 0) {
      return null;
    }
    BaseControl control = temp.get(0);
    if (control.getParent() instanceof TableControl) {
      TableControl tControl = (TableControl) control.getParent();
      return tControl;
    }
    return null;
  }

  /**
   * Detaches the data file. Before that, each image control's file is copied from the data file's
   * image folder into the label folder, so the image stays on the label.
   */
  private void clearDataFile() {
    LabelControl labelControl = getLabelControl();
    if (labelControl == null) {
      return;
    }
    List temp = labelControl.getChildList().getItems();
    if (temp != null && temp.size() > 0) {
      for (Object o : temp) {
        if (o instanceof ImageControl) {
          // The copy name uses the number of base.* files plus one: with two such files, the next
          // copy is base.3.png_dtmp. The listing is done again for each image control.
          List<String> files = FileUtils.listFiles(labelControl.getDirectoryPath(), FileUtils.getBaseName(labelControl.getFileName()) + ".*");
          int imageCount = files.size() + 1;
          String temp1 = AppConfig.labelDir + FileUtils.getBaseName(labelControl.getFileName()) + "." + imageCount + ".png_dtmp";
          String imagePath = AppConfig.dataDir + FileUtils.getBaseName(labelControl.getDataFile()) + ".images";//离线Excel文件相关的图片目录名
          imagePath = FileUtils.ensureDirectory(imagePath);
          ImageControl imageControl = (ImageControl) o;
          String content = imageControl.getContent();
          // Only a successful copy rewrites the control's content to the new file name; otherwise
          // the old reference stays.
          if (FileUtils.copyFile(imagePath + content, temp1)) {
            imageControl.setContent(FileUtils.getFileName(temp1));
          }
        } else if (o instanceof ContentControl) {
          ContentControl contentControl = (ContentControl) o;
          String content = contentControl.getContent();
          contentControl.setContent(content);
        }
      }
    }
    labelControl.setExcelFile(null);
  }

  /**
   * The two lists are parallel and their order is the position code of onParamItemSelected: 0
   * text, 1 barcode, and so on to 10 scan. Adding or moving an entry requires the same change in
   * all three places.
   */
  private void initParamLists() {
    paramNames = new ArrayList<>();
    paramNames.add(StringIds.DzLabelEditor_str_text);
    paramNames.add(StringIds.DzLabelEditor_propHeaderHint_barcode);
    paramNames.add(StringIds.DzLabelEditor_propHeaderHint_qrcode);
    paramNames.add(StringIds.wd_tip_data_column);
    paramNames.add(StringIds.DzLabelEditor_propHeaderHint_table);
    paramNames.add(StringIds.DzLabelEditor_propHeaderHint_image);
    paramNames.add(StringIds.DzLabelEditor_propHeaderHint_graphics);
    paramNames.add(StringIds.DzLabelEditor_time);
    paramNames.add(StringIds.DzLabelEditor_str_arctext);
    paramNames.add(StringIds.DzLabelEditor_contentType_values_degress);
    paramNames.add(StringIds.DzCommon_scan);
    paramIcons = new ArrayList<>();
    paramIcons.add(DrawableResources.insert_text);
    paramIcons.add(DrawableResources.insert_barcode);
    paramIcons.add(DrawableResources.insert_qrcode);
    paramIcons.add(DrawableResources.insert_excel);
    paramIcons.add(DrawableResources.insert_table);
    paramIcons.add(DrawableResources.insert_image);
    paramIcons.add(DrawableResources.insert_rectangle);
    paramIcons.add(DrawableResources.insert_time);
    paramIcons.add(DrawableResources.insert_arctext);
    paramIcons.add(DrawableResources.insert_number);
    paramIcons.add(DrawableResources.insert_scan);
  }

  /**
   * The picked image is first copied to Temp.png in the temp folder and then loaded by a new image
   * control. Content is the label's base name followed by the loaded file name. If the copy or the
   * load fails, nothing is added.
   */
  private void insertImageFromUri(Uri uri) {
    String tempFilePath = AppConfig.tempDir + "Temp.png";
    ImageControl imageControl = (ImageControl) getLabelControl().createControl("Image");
    if (ImageSaver.copyUriToFile(uri, tempFilePath)) {
      LoadedImage image = imageControl.loadImageFile(tempFilePath);
      if (image != null) {
        imageControl.setContent(FileUtils.getBaseName(getLabelControl().getFileName()) + image.fileName);
        addControl(imageControl);
      }
    }
  }

  private void insertRectangle(RectangleControl.RectangleType type) {
    RectangleControl control = (RectangleControl) getLabelControl().createControl("Rectangle");
    control.setRectangleType(type);
    addControl(control);
  }

  /**
   * Each flag field is read and reset to zero before its handler runs. A flag raised by the
   * handler therefore starts a new batch and a new post instead of being lost.
   */
  private void flushPendingUpdates() {
    int flags0 = pendingSelectionFlags;
    pendingSelectionFlags = 0;
    if (flags0 != 0) {
      updateSelectionPanel(flags0);
    }
    int flags1 = pendingFlags;
    pendingFlags = 0;
    if (flags1 != 0) {
      applyFlags(flags1);
    }
  }

  /**
   * Reacts only to the undo/redo property. It enables each icon and picks its active image (2) or
   * inactive image (1) from labelView.canUndo and canRedo.
   */
  private void refreshUndoRedo(ChangeEvent2 event) {
    if (event != null && ObjectUtils.equalsNullSafe(event.target, DzChangeEngine.UNDO_REDO_PROPERTY)) {
      if (undoIcon != null) {
        boolean canUndo = labelView.canUndo();
        undoIcon.setEnabled(canUndo);
        if (canUndo) {
          undoIcon.setImageResource(DrawableResources.edit_undo2);
        } else {
          undoIcon.setImageResource(DrawableResources.edit_undo1);
        }
      }
      if (redoIcon != null) {
        boolean canRedo = labelView.canRedo();
        redoIcon.setEnabled(canRedo);
        if (canRedo) {
          redoIcon.setImageResource(DrawableResources.edit_redo2);
        } else {
          redoIcon.setImageResource(DrawableResources.edit_redo1);
        }
      }
    }
  }

  /**
   * With layout info, the pager shows its text and enables previous/next as available. First/last
   * buttons appear only when the label has Excel data. Without layout info, the whole pager is
   * hidden. The Excel button is refreshed in both cases.
   */
  private void updatePageInfo() {
    LayoutInfo layoutInfo = getLabelControl().getLayoutInfo();
    if (layoutInfo != null) {
      ViewUtils.setTextContent(pageInfoText, layoutInfo.toString());
      boolean previous = layoutInfo.hasPrevious();
      boolean next = layoutInfo.hasNext();
      pageLeftButton.setEnabled(previous);
      pageRightButton.setEnabled(next);
      pageContainer.setVisibility(View.VISIBLE);
      LabelControl labelControl = labelView.getLabelControl();
      if (labelControl != null && labelControl.hasExcelData(false)) {
        pageStartButton.setVisibility(View.VISIBLE);
        pageEndButton.setVisibility(View.VISIBLE);
        pageStartButton.setEnabled(previous);
        pageEndButton.setEnabled(next);
      } else {
        pageStartButton.setVisibility(View.GONE);
        pageEndButton.setVisibility(View.GONE);
      }
    } else {
      pageContainer.setVisibility(View.GONE);
    }
    updateExcelButton();
  }

  /**
   * The chosen logo becomes a new logo control. When the logo info has flag 1, the control is
   * inserted at index 0 of the child list instead of being appended.
   */
  private void chooseLogo() {
    pickLogo(getLabelControl(), new ControlEditor.ValueCallback() {
      @Override
      public void onValue(Object sender, Object data) {
        Logo.LogoInfo info = (Logo.LogoInfo) data;
        LogoControl control = (LogoControl) MainActivity.this.getLabelControl().createControl("Logo");
        LoadedImage image = control.loadImageFile(info.toString());
        if (image != null) {
          control.setContent(FileUtils.getBaseName(control.getDocument().getFileName()) + image.fileName);
          boolean append = !info.hasFlag(1);
          MainActivity.this.layoutControl(control, append);
        }
      }

      @Override
      public void onCancel(Object sender) {
      }
    });
  }

  /**
   * When bit 0x20 is set, the control planner and its menu are rebuilt from the label. Without it,
   * the existing planner only applies the flags through applyLevel.
   */
  protected void refreshParams(int flags, ProgressCallback callback) {
    if ((flags & 0x20) != 0) {
      controlPlanner = new ControlGroupPlanner(this, getLabelControl());
      HashMap<Class, Boolean> newTypes = new HashMap<>();
      for (BaseControl control : (List<BaseControl>) controlPlanner.controls) {
        newTypes.put(control.getClass(), Boolean.TRUE);
      }
      // A rebuild re-attaches the adapter only when the set of control classes changed. Going from
      // {Text} to {Text, Barcode} re-attaches; a second Text control refreshes only.
      boolean refreshList = cachedControlTypes == null || cachedControlTypes.size() != newTypes.size();
      if (!refreshList) {
        for (Class type : newTypes.keySet()) {
          if (!cachedControlTypes.containsKey(type)) {
            refreshList = true;
            break;
          }
        }
      }
      cachedControlTypes = newTypes;

      ItemsAdapter menu = controlPlanner.buildMenu();
      if (menu != null) {
        menu.setProgressCallback(callback);
        if (paramItemAdapter != null) {
          paramItemAdapter.setItems(menu);
        }
      }

      if (refreshList) {
        if (paramListView != null) {
          paramListView.setAdapter(paramItemAdapter);
        }
      } else {
        if (paramListView != null) {
          paramListView.refreshList();
        }
      }
      if (paramListView != null) {
        // Restores the scroll position saved by the scroll listener, so a rebuild does not jump
        // the list back to the top.
        paramListView.setSelection(firstVisiblePosition);
      }
    } else {
      controlPlanner.applyLevel(flags);
    }
  }

  private void onSettingsClick(View v) {
    openSettings();
  }

  private void onLocationPagerClick(View v) {
    showLocationPager();
  }

  private void onParamPagerClick(View v) {
    showParamPager();
  }

  /**
   * Positions follow initParamLists. Table, image, graphics and data column first open a dialog or
   * popup, scan starts the camera, and the others create a control of the named type at once.
   */
  private void onParamItemSelected(int pos) {
    switch (pos) {
      case 0:
        insertControlByName("Text");
        break;
      case 1:
        insertControlByName("Barcode");
        break;
      case 2:
        insertControlByName("Qrcode");
        break;
      case 3:
        insertDataColumn();
        break;
      case 4:
        showTableSizeDialog("Table");
        break;
      case 5:
        insertImage();
        break;
      case 6:
        insertGraphics();
        break;
      case 7:
        insertControlByName("Time");
        break;
      case 8:
        insertControlByName("ArcText");
        break;
      case 9:
        insertDegreeText();
        break;
      case 10:
        scanToInsert();
        break;
      default:
        break;
    }
  }

  /**
   * Refreshes the header name, the background button, the pager and the size fields. An unnamed
   * label shows the first free local name without storing it. It returns early until the view and
   * its label exist.
   */
  private void refreshLabelInfo() {
    if (labelView == null) {
      return;
    }
    LabelControl labelControl = labelView.getLabelControl();
    if (labelControl == null) {
      return;
    }
    String labelName = labelControl.getLabelName();
    if (StringUtils.isEmpty(labelName)) {
      labelName = LabelsManager.sLocalLabels.getFirstUnusedName();
    }
    labelNameText.setText(labelName);
    updateBackgroundButton();
    updatePageInfo();
    updateSizeTexts();
  }

  /**
   * Buttons 0, 1 and 2 are cancel, clear and confirm. Confirm hands the edit box and text to the
   * callback before closing. A null callback makes confirm do nothing.
   */
  private static void handleTextInput(TextInputDialog.Builder dialogBuilder, TextInput.Callback callback, int button, EditText editText, String inputText) {
    if (button == 0) {
      dialogBuilder.dismiss();
    } else if (button == 1) {
      dialogBuilder.clearInput();
    } else if (button == 2 && callback != null) {
      callback.apply(editText, inputText);
      dialogBuilder.dismiss();
    }
  }

  /**
   * Selection-mode changes queue bit 1 (the multi-select icon) and page-info changes queue 4096
   * (0x1000, the pager) for applyFlags. Events matching 4131 also queue a panel update with the
   * property's flags.
   */
  private void onLabelEvent(ChangeEvent2 event) {
    PropertyDef prop = event.target;
    if (prop == SelectionManager.selectionModeProperty) {
      addPendingFlags(1);
    } else if (prop == LabelControl.pageInfoProperty) {
      addPendingFlags(4096);
    }
    if (event.hasFlag(4131)) {
      scheduleUpdate(event.target.flags);
    }
  }

  private void showLocationPager() {
    if (pagerMode != 0) {
      setPagerMode(0);
    }
  }

  private void showParamPager() {
    if (pagerMode != 1) {
      setPagerMode(1);
    }
  }

  /**
   * 0 picks a new background image. 1 removes the background and updates the button only when the
   * removal reports success.
   */
  private void onBackgroundOptionSelected(LabelControl labelControl, Object alertView1, int position) {
    if (position == 0) {
      pickBackgroundImage();
    } else if (position == 1) {
      if (labelControl.setBackgroundFile(null)) {
        updateBackgroundButton();
      }
    }
  }

  private static void ignoreOption(Object o) {
  }

  /**
   * Scanning needs camera permission. When permission is refused, the message is shown in an
   * alert. The decoded text goes to showScanResultDialog.
   */
  private void scanContent() {
    PermissionHelper2.requestCameraPermission(this, new PermissionHelper2.PermissionCallback() {
      @Override
      public void onFailed2(String message) {
        new AlertView(null, message, ResourceStrings.getString(StringIds.str_close), null, null, MainActivity.this, AlertView.Style.Alert, null).show();
      }

      @Override
      public void onSuccess2() {
        new Scanner().start(MainActivity.this, new ScanTask.Listener() {
          @Override
          public void onResult(ScanTask.Result result) {
            MainActivity.this.showScanResultDialog(result.text);
          }
        });
      }
    });
  }

  /**
   * The chosen caption is matched back to a string resource to find the cell type: text 0, barcode
   * 1, QR code 2, image 3. A caption that matches none does nothing, and so does a selection with
   * no owning table.
   */
  private void onCellTypeSelected(String[] names, Object alertView1, int position) {
    if (position >= 0) {
      String name = names[position];
      TableControl tControl = getSelectedTable();
      if (tControl == null) {
        return;
      }
      if (StringUtils.equalsNullSafe(name, ResourceStrings.getString(StringIds.DzLabelEditor_str_text))) {
        tControl.insertChildOfType(getLabelControl().getManager(), 0);
      } else if (StringUtils.equalsNullSafe(name, ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_barcode))) {
        tControl.insertChildOfType(getLabelControl().getManager(), 1);
      } else if (StringUtils.equalsNullSafe(name, ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_qrcode))) {
        tControl.insertChildOfType(getLabelControl().getManager(), 2);
      } else if (StringUtils.equalsNullSafe(name, ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_image))) {
        tControl.insertChildOfType(getLabelControl().getManager(), 3);
      }
    }
  }

  /**
   * shouldShowSheetDialog is read before the import changes the label. After a successful import
   * of a sheet, the column dialog opens 300 ms later only if the label had no Excel data before,
   * so replacing a source does not prompt for a column again.
   */
  private void chooseDataSource() {
    boolean shouldShowSheetDialog = getLabelControl().hasExcelData(true);
    DataShownType[] types = new DataShownType[]{DataShownType.DATA_ALL, DataShownType.DATA_EXCEL, DataShownType.DATA_PDF, DataShownType.DATA_CSV};
    DataListActivity.start(this, types, getLabelControl(), new DzActivity.Listener() {
      private void afterExcelImport(boolean hasBefore) {
        if (!hasBefore) {
          MainActivity.this.showExcelColumnDialog();
        }
      }

      @Override
      public void onOk(Activity activity, Object result) {
        if (result instanceof DataPreviewResult) {
          DataPreviewResult ret = (DataPreviewResult) result;
          String filePath = ret.getFilePath();
          LabelControl control = MainActivity.this.getLabelControl();
          control.setExcelFile(filePath);
          ExcelData excel = control.getExcelData();
          if (excel != null) {
            DzExcel workbook = excel.excel;
            if (workbook != null) {
              DzExcel.DzSheet sheet = workbook.getSheet(ret.getSheetName());
              if (sheet != null) {
                control.setDataSheet(new ExcelData(excel, sheet));
                MessageHandlers.getMainHandler().postDelayed(() -> afterExcelImport(shouldShowSheetDialog), 300L);
              }
            }
          }
        }
      }
    });
  }

  private static void ignoreCellType(Object o) {
  }

  private void onDataSourceOption(Object alertView1, int position) {
    if (position == 0) {
      chooseDataSource();
    } else if (position == 1) {
      clearDataFile();
    }
  }

  private void openSettings() {
    SettingActivity.launch(this, null);
  }

  /**
   * 刷新模式切换按钮
   */
  protected void scheduleResetPager() {
    // The 300 ms delay lets the panels switched just before finish layout, so the indicator is
    // placed from final radio positions.
    paramRadio.postDelayed(() -> resetPagerIndicatorDelayed(), 300L);
  }

  /**
   * 如果已修改，保存后再执行
   */
  protected void confirmUnsavedThen(Runnable action) {
    // With unsaved changes, a three-button dialog offers save, don't save or cancel; cancel drops
    // the action. Without changes, the action runs at once.
    if (labelView.getDirty()) {
      AlertDialog dlg = DialogUtils.showSimpleChoiceDialog(this, StringIds.str_enquirement, StringIds.wd_label_change_and_save, (dialog, btn) -> onSaveConfirmed(action, dialog, btn), (dialog, btn) -> onDiscardConfirmed(action, dialog, btn), (dialog, btn) -> ignoreDialog(dialog, btn));
      DialogUtils.setButtonText(dlg, AlertDialog.BUTTON_POSITIVE, StringIds.DzCommon_save);
      DialogUtils.setButtonText(dlg, AlertDialog.BUTTON_NEUTRAL, StringIds.DzCommon_not_save);
      DialogUtils.setButtonText(dlg, AlertDialog.BUTTON_NEGATIVE, StringIds.DzCommon_cancel_cancel);
    } else {
      action.run();
    }
  }

  /**
   * Saves the open label under the same file name in AppConfig.labelDir. For the write only,
   * Excel-bound controls hold the current cell text. Afterwards each control that has a column
   * name gets its previous text back. Returns false and skips the dirty reset when the write
   * fails. A save is no undo step: it runs with the view's recording paused.
   */
  protected boolean saveLabel() {
    return labelView.unrecorded(this::saveLabelUnrecorded);
  }

  /**
   * Writes the label to AppConfig.labelDir under its current file name. The content map keeps each
   * column-bound control's own text so it can be put back after the write.
   */
  private boolean saveLabelUnrecorded() {
    String oldFile = labelView.getFileName();
    String newFile = AppConfig.labelDir + FileUtils.getFileName(oldFile);
    HashMap<ContentControl, String> map = new HashMap<>();
    LabelControl labelControl = labelView.getLabelControl();

    for (Object item : labelControl.getChildList()) {
      if (item instanceof ContentControl) {
        ContentControl control = (ContentControl) item;
        String columnName = control.getDataColumnName();
        String content = control.getContent();
        if (!StringUtils.isEmpty(columnName)) {
          map.put(control, content);
          if (control.getDocument().hasExcelData(true) && control.getContentType() == ContentControl.ContentType.Excel) {
            content = labelControl.getDocument().getCellText(control.getColumnIndex(), columnName, control.getMirrorIndex(), control.getIndexOfMirror());
          }
        }
        control.setContent(content);
      }
    }

    String path = labelView.getFileName();
    // Sibling files are copied to the label folder under the new base name unless the path
    // contains "Local". For example, "/in/abc.wdfx" with sibling "abc.1.png" gives labelDir
    // "abc.1.png".
    if (!StringUtils.isEmpty(path) && !StringUtils.containsText(path, "Local")) {
      String dir = FileUtils.getParentDir(path);
      String baseName = FileUtils.getBaseName(path);
      List<String> filter = FileUtils.listFiles(dir, baseName + ".*");
      if (filter != null && filter.size() > 0) {
        String baseName1 = FileUtils.getParentDir(newFile) + FileUtils.getBaseName(newFile);
        for (String item : filter) {
          String source = dir + item;
          String dest = baseName1 + item.substring(baseName.length());
          FileUtils.copyFile(source, dest);
        }
      }
    }
    boolean saved = TextUtils.isEmpty(newFile) ? labelView.saveCurrent() : labelView.saveAs(newFile);
    // The original texts are restored even when the write failed, so a failed save never leaves
    // resolved cell text in the controls.
    if (map.size() > 0) {
      for (Map.Entry<ContentControl, String> contEntry : map.entrySet()) {
        contEntry.getKey().setContent(contEntry.getValue());
      }
    }
    if (!saved) {
      return false;
    }
    labelView.setDirty(false);
    LabelsManager.sLocalLabels.onLabelChanged(getLabelControl());
    OpenedLabels.onLabelOpened(newFile);
    return true;
  }

  /**
   * Location panel for free controls: the move tools and the param area are shown. isTableMode is
   * set so updateSelectionPanel can switch to the cell panel.
   */
  protected void showMovePanel() {
    insertLayout.setVisibility(View.GONE);
    moveLayout.setVisibility(View.VISIBLE);
    moveCellLayout.setVisibility(View.GONE);
    paramLayout.setVisibility(View.VISIBLE);
    paramListLayout.setVisibility(View.GONE);
    isTableMode = true;
  }

  /**
   * Shown when nothing is selected. It hides every param panel and clears isTableMode.
   */
  protected void showInsertPanel() {
    insertLayout.setVisibility(View.VISIBLE);
    paramLayout.setVisibility(View.GONE);
    moveLayout.setVisibility(View.GONE);
    moveCellLayout.setVisibility(View.GONE);
    paramListLayout.setVisibility(View.GONE);
    isTableMode = false;
  }

  protected void showParamListPanel() {
    insertLayout.setVisibility(View.GONE);
    moveLayout.setVisibility(View.GONE);
    moveCellLayout.setVisibility(View.GONE);
    paramLayout.setVisibility(View.VISIBLE);
    paramListLayout.setVisibility(View.VISIBLE);
    isTableMode = false;
  }

  protected void showMoveCellPanel() {
    insertLayout.setVisibility(View.GONE);
    moveCellLayout.setVisibility(View.VISIBLE);
    paramLayout.setVisibility(View.VISIBLE);
    moveLayout.setVisibility(View.GONE);
    paramListLayout.setVisibility(View.GONE);
    isTableMode = true;
  }

  /**
   * Mirrors updateBackgroundButton for the data button: highlighted while the label has Excel
   * data, grey otherwise.
   */
  protected void updateExcelButton() {
    LabelControl control = getLabelControl();
    if (control.hasExcelData(false)) {
      excelButtonIcon.setImageResource(DrawableResources.edit_excel_white);
      excelButtonText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
      excelButtonLayout.setBackground(ResourceStrings.getDrawable(DrawableResources.round_basecolor_radius24_2));
    } else {
      excelButtonIcon.setImageResource(DrawableResources.edit_excel_gary);
      excelButtonText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
      excelButtonLayout.setBackground(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_radius24_2));
    }
  }

  protected LabelControl getLabelControl() {
    return labelView.getLabelControl();
  }

  /**
   * Control editors call this to fill a value by scanning. The result reaches the caller's
   * callback after the camera permission is granted and the scan finishes. It returns true in
   * every case, before any scan has run.
   */
  @Override
  public boolean handleAction(BaseControl control, ControlEditor.ActionCallback callback) {
    PermissionHelper2.requestCameraPermission(this, new PermissionHelper2.PermissionCallback() {
      @Override
      public void onSuccess2() {
        new Scanner().start(MainActivity.this, new ScanTask.Listener() {
          @Override
          public void onResult(ScanTask.Result result) {
            ControlEditor.ActionCallback callback2 = callback;
            if (callback2 != null) {
              callback2.onAction(result);
            }
          }
        });
      }

      @Override
      public void onFailed2(String message) {
        new AlertView(null, message, ResourceStrings.getString(StringIds.str_close), null, null, MainActivity.this, AlertView.Style.Alert, null).show();
      }
    });
    return true;
  }

  /**
   * Opens the text dialog prefilled with text. The keyboard is requested after show so the
   * dialog's edit box exists. The dialog's minimum height is 30% of the screen width.
   */
  @Override
  public boolean editText(BaseControl control, String text, TextInput.Callback callback) {
    TextInputDialog.Builder builder = new TextInputDialog.Builder(this, callback);
    builder.setButtonListener((button, editText, inputText) -> handleTextInput(builder, callback, button, editText, inputText));
    builder.setCancelText(StringIds.DzCommon_cancel);
    builder.setClearText(StringIds.wd_clear);
    builder.setConfirmText(StringIds.DzCommon_confirm);
    builder.setMinHeight((int) (com.syrovia.common.ViewUtils.getScreenWidth(this) * 0.3d));
    builder.create().show();
    builder.showKeyboard();
    builder.setInputText(text);
    return true;
  }

  /**
   * Only barcode-type options are listed; other option objects are dropped. initValue is passed to
   * the picker through setFlags, and the chosen index goes back through onPickerOptionSelected.
   */
  @Override
  public boolean showOptionMenu(BaseControl control, Object owner, Iterable options, int initValue, ControlEditor.ValueCallback callback) {
    List<String> temp = new ArrayList<>();
    if (options != null) {
      for (Object item : options) {
        if (item instanceof BarcodeControl.BarcodeType) {
          temp.add(item.toString());
        }
      }
    }
    ViewHolder holder = new ViewBuilder(MainActivity.this, (a, b, c, view) -> onPickerOptionSelected(callback, a, b, c, view))
            .setDepth(Color.RED)
            .setFlags(initValue)
            .setContainer((ViewGroup) ViewUtils.getContentRoot(MainActivity.this))
            .build();
    holder.setItems(temp, null, null);
    holder.show();
    return true;
  }

  /**
   * Accepts strings, barcode types and name/value items (by their names); any other item is
   * skipped. Indexes in the picker therefore line up with the input only when all items are of
   * these kinds.
   */
  @Override
  public boolean showMenu(BaseControl control, Object owner, Iterable strings, int initValue, ControlEditor.ValueCallback callback) {
    List<String> temp = new ArrayList<>();
    if (strings != null) {
      for (Object item : strings) {
        if (item instanceof String) {
          temp.add((String) item);
        } else if (item instanceof BarcodeControl.BarcodeType) {
          temp.add(item.toString());
        } else if (item instanceof NameValueItem) {
          NameValueItem item2 = (NameValueItem) item;
          temp.add(Objects.toString(item2.itemName));
        }
      }
    }
    ViewHolder holder = new ViewBuilder(MainActivity.this, (a, b, c, view) -> onPickerOptionClicked(callback, a, b, c, view))
            .setDepth(Color.RED)
            .setFlags(initValue)
            .setContainer((ViewGroup) ViewUtils.getContentRoot(MainActivity.this))
            .build();
    holder.setItems(temp, null, null);
    holder.show();
    return true;
  }

  /**
   * Result and cancel from the logo list are passed to the callback. It returns true in every
   * case.
   */
  @Override
  public boolean pickLogo(BaseControl control, ControlEditor.ValueCallback callback) {
    LogoListActivity.start(this, true, new DzActivity.Listener() {
      @Override
      public void onOk(Activity activity, Object result) {
        if (callback != null) {
          callback.onValue(activity, result);
        }
      }

      @Override
      public void onCancel(Activity activity) {
        if (callback != null) {
          callback.onCancel(activity);
        }
      }
    });
    return true;
  }

  /**
   * The callback is stored before the launch so the result handler can find it. If the launch
   * throws, it is cleared and false is returned.
   */
  @Override
  public boolean pickImageFor(BaseControl control, ControlEditor.ValueCallback callback) {
    try {
      Intent pickImage = new Intent(Intent.ACTION_PICK);
      pickImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
      pendingImageCallback = callback;
      pickCallbackImageLauncher.launch(pickImage);
      return true;
    } catch (Exception e) {
      pendingImageCallback = null;
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Moves both listeners from the old label's manager to the new one, so events from a closed
   * label no longer reach this screen. Then it forces a full refresh: 4131 includes 0x20, so the
   * property list is rebuilt, and -1 sets every bit for applyFlags.
   */
  @Override
  public void onLabelSwitched(LabelView labelView, LabelControl oldControl, LabelControl newControl) {
    if (oldControl != null) {
      oldControl.onDetach(recordListener);
      oldControl.getManager().removeListener(recordListener);
      oldControl.getManager().removeChangeListener(combinedListener);
    }
    if (newControl != null) {
      newControl.onAttach(recordListener);
      newControl.getManager().addListener(recordListener);
      newControl.getManager().addChangeListener(combinedListener);
    }
    updateSelectionPanel(4131);
    applyFlags(-1);
  }

  @Override
  public void onHitTested(LabelView labelView, BaseControl.HitTestResult result) {
  }

  /**
   * scheduleUpdate(0) adds no selection bits. It only makes sure a flush is posted so applyFlags
   * runs.
   */
  protected void addPendingFlags(int flags) {
    pendingFlags |= flags;
    scheduleUpdate(0);
  }

  /**
   * Collects flags and posts one flush 10 ms later. Calls with 1 and then 0x20 before the flush
   * give a single updateSelectionPanel(0x21). A zero flag with nothing pending still posts but
   * leaves the field at 0, so the next call posts again.
   */
  protected void scheduleUpdate(int flags) {
    int newFlags = pendingSelectionFlags;
    if (newFlags == 0) {
      pendingSelectionFlags |= flags;
      labelView.postDelayed(() -> flushPendingUpdates(), 10L);
    } else {
      pendingSelectionFlags |= flags;
    }
  }

  /**
   * Inserts a centred text control whose content type is Degree, with default text from a string
   * resource.
   */
  public void insertDegreeText() {
    TextControl tControl = (TextControl) getLabelControl().createControl("Text");
    tControl.setContent(ResourceStrings.getString(StringIds.default_degree_content));
    tControl.setContentType(ContentControl.ContentType.Degree);
    tControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
    addControl(tControl);
  }

  protected void addControl(BaseControl newControl) {
    layoutControl(newControl, true);
  }

  /**
   * With Excel data and a sheet, the column dialog opens. With data but no sheet, a toast is
   * shown. Without data, the user picks a data source first, and chooseDataSource then opens the
   * column dialog.
   */
  public void insertDataColumn() {
    LabelControl labelControl = getLabelControl();
    if (labelControl.hasExcelData(false)) {
      if (getLabelControl().hasExcelSheet()) {
        showExcelColumnDialog();
      } else {
        ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzCommon_data_not_found_data_column));
      }
    } else {
      chooseDataSource();
    }
  }

  /**
   * Places a new control on a staggered grid, adds it (appended or inserted at index 0), selects
   * only it, unlocks label movement and switches to the location panel. A grid size of 0 or less
   * adds nothing.
   */
  protected void layoutControl(BaseControl newControl, boolean append) {
    if (newControl == null) {
      return;
    }
    LabelControl labelControl = getLabelControl();
    float labelWidth = labelControl.getLabelWidth();
    float labelHeight = labelControl.getLabelHeight();
    float zoom;
    // zoom scales the non-grid step to the label. Labels up to 4:3 use width / 40 and wider labels
    // use height / 30. A 40 x 30 label gives zoom 1; an 80 x 40 label gives 40 / 30 ≈ 1.33.
    if (labelWidth / labelHeight <= 1.33) {
      zoom = labelWidth / 40;
    } else {
      zoom = labelHeight / 30;
    }
    float width = newControl.getDisplayWidth();
    float height = newControl.getDisplayHeight();
    LabelParams labelParams = LabelParams.defaultParams;
    if (labelParams.isSupportGrid()) {
      float grid = labelParams.getGridSize();
      if (grid <= 0) {
        return;
      }
      // On a 40 x 30 label with grid 2 and a 10 x 5 control: rows = (30 - 5 - 2) / 2 = 11 and
      // columns = (40 - 10 - 2) / 2 = 14. The fourth placement (count 3) lands at x = 3 % 14 * 2 +
      // 2 = 8 and y = 3 % 11 * 2 + 2 = 8.
      int rowCount = (int) ((labelHeight - height - 2) / grid);
      int colCount = (int) ((labelWidth - width - 2) / grid);
      float newX = colCount <= 0 ? 2 : placementCount % colCount * grid + 2;
      float newY = rowCount <= 0 ? 2 : placementCount % rowCount * grid + 2;
      if (height + newY > labelHeight) {
        newY = 0;
      }
      if (width + newX > labelWidth) {
        newX = 0;
      }

      newControl.setX(newX);
      newControl.setY(newY);
    } else {
      // Without a grid, the step is 2 units before zoom. A control that would overflow restarts at
      // 2 on that axis, and both coordinates are multiplied by zoom.
      int rowCount = (int) ((labelHeight - height - 2) / 2);
      int colCount = (int) ((labelWidth - width - 2) / 2);
      float newX = colCount <= 0 ? 0 : placementCount % colCount * 2 + 2;
      float newY = rowCount <= 0 ? 0 : placementCount % rowCount * 2 + 2;
      if (height + newY > labelHeight) {
        newY = 2;
      }
      if (width + newX > labelWidth) {
        newX = 2;
      }
      newControl.setX(newX * zoom);
      newControl.setY(newY * zoom);
    }
    placementCount++;
    if (append) {
      labelControl.addChild(newControl);
    } else {
      labelControl.insertChild(0, newControl);
    }
    labelControl.selectControl(null);
    labelControl.selectControl(newControl);
    if (labelControl.setLockMovement(false)) {
      ActivityHelper.showToast(StringIds.DzLabelEditor_lockMovement_is_unlocked);
    }
    pagerMode = 0;
    showMovePanel();
    scheduleResetPager();
  }

  /**
   * After the base class is ready, the language is initialized, the insert bar and the label are
   * redrawn, and updateTexts repaints every caption in the current language.
   */
  @Override
  public void onReady() {
    super.onReady();
    MyGlobalManager.sGlobalManager.onLanguageChangedInit(this);
    if (paramsAdapter != null) {
      paramsAdapter.setData(paramNames, paramIcons);
    }
    if (labelView != null) {
      labelView.refreshView(false);
    }
    updateTexts();
  }

  public void insertImage() {
    showDialog(new ImageInsertPopup(this, text -> handleImageSource(text)));
  }

  public void insertGraphics() {
    showDialog(new ShapePopup(MainActivity.this, id -> insertShape(id)));
  }

  /**
   * The launchers must be registered here, during creation, as AndroidX requires before the
   * activity starts. initParamLists must run before initViews, which hands the lists to the
   * adapter. The update check runs 3 seconds after creation.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.activity_main);
    pickBackgroundLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPickBackgroundResult(result));
    pickPhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPickPhotoResult(result));
    pickCallbackImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPickCallbackImageResult(result));
    initParamLists();
    initViews();
    updateTexts();
    openedChangeHandler = MessageHandlers.create(msg -> handleMessageResult(msg));
    OpenedLabels.piOpenedChange.register(openedChangeHandler);
    labelNameText.postDelayed(() -> checkUpdate(), 3000L);
  }

  /**
   * className is the type name given to createControl when the size is confirmed.
   */
  public void showTableSizeDialog(String className) {
    TableSizeDialog.Builder dialog = new TableSizeDialog.Builder(this);
    dialog.setOnConfirmListener((selection, rows, columns) -> onTableSizeConfirmed(dialog, className, selection, rows, columns));
    dialog.setCancelText(StringIds.DzCommon_cancel);
    dialog.setConfirmText(StringIds.DzCommon_confirm);
    dialog.create().show();
  }

  /**
   * Each table button acts on the table that owns the first selected cell and does nothing without
   * one.
   */
  public void onAddColumnClick(View v) {
    TableControl tControl = getSelectedTable();
    if (tControl == null) {
      return;
    }
    tControl.addColumn();
  }

  public void onAddRowClick(View v) {
    TableControl tControl = getSelectedTable();
    if (tControl == null) {
      return;
    }
    tControl.addRow();
  }

  /**
   * With no background, the gallery opens at once. Otherwise an action sheet offers to replace or
   * clear the background for this label control.
   */
  public void onBackgroundImageClick(View v) {
    LabelControl control = getLabelControl();
    String background = control.getBackground();
    if (StringUtils.isEmpty(background)) {
      pickBackgroundImage();
    } else {
      AlertView dialog = new AlertView(null, null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.DzLabelEditor_background_select), ResourceStrings.getString(StringIds.wd_background_clear)}, null, this, AlertView.Style.ActionSheet, (alertView1, position) -> onBackgroundOptionSelected(control, alertView1, position)) {
        @Override
        protected Integer getCancelButtonTextColor() {
          return ResourceStrings.getColor(ColorResources.textColor_alert_button_cancel);
        }
      };
      dialog.setOnDismissListener(o -> ignoreOption(o)).show();
    }
  }

  /**
   * Needs exactly one selected control. The menu lists the cell types other than the control's own
   * kind, and other kinds of control show no menu.
   */
  public void onChangeCellTypeClick(View v) {
    TagList selectedItems = labelView.getSelectedItems();
    if (selectedItems == null || selectedItems.size() != 1) {
      return;
    }
    String[] items;
    BaseControl control1 = (BaseControl) selectedItems.getItems().get(0);
    if (control1 instanceof TextControl) {
      items = new String[]{ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_barcode), ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_qrcode),
              ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_image)};
    } else if (control1 instanceof BarcodeControl) {
      items = new String[]{ResourceStrings.getString(StringIds.DzLabelEditor_str_text), ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_qrcode),
              ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_image)};
    } else if (control1 instanceof QRCodeControl) {
      items = new String[]{ResourceStrings.getString(StringIds.DzLabelEditor_str_text), ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_barcode),
              ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_image)};
    } else if (control1 instanceof ImageControl) {
      items = new String[]{ResourceStrings.getString(StringIds.DzLabelEditor_str_text), ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_barcode),
              ResourceStrings.getString(StringIds.DzLabelEditor_propHeaderHint_qrcode)};
    } else {
      return;
    }
    new AlertView(null, null, ResourceStrings.getString(StringIds.DzCommon_cancel), items, null, this, AlertView.Style.ActionSheet, (alertView1, position) -> onCellTypeSelected(items, alertView1, position)) {
      @Override
      protected Integer getCancelButtonTextColor() {
        return ResourceStrings.getColor(ColorResources.textColor_alert_button_cancel);
      }
    }.setOnDismissListener(o -> ignoreCellType(o)).show();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the handler registered in onCreate, so OpenedLabels stops posting to a destroyed
    // screen.
    OpenedLabels.piOpenedChange.unregister(openedChangeHandler);
  }

  public void onDeleteColumnClick(View v) {
    TableControl tControl = getSelectedTable();
    if (tControl == null) {
      return;
    }
    tControl.deleteColumn(-1);
  }

  public void onDeleteRowClick(View v) {
    TableControl tControl = getSelectedTable();
    if (tControl == null) {
      return;
    }
    tControl.deleteRow(-1);
  }

  /**
   * Jumps to the last page. The step is total - offset, so with offset 3 and total 10 it is 7.
   */
  public void onEditorEndClick(View v) {
    LayoutInfo layoutInfo = getLabelControl().getLayoutInfo();
    labelView.beginChange();
    getLabelControl().isIndexSelectable(layoutInfo.total - layoutInfo.offset);
    labelView.endChange();
  }

  public void onEditorLeftClick(View view) {
    labelView.beginChange();
    getLabelControl().isIndexSelectable(-1);
    labelView.endChange();
  }

  /**
   * With Excel data, one row is picked on the preview screen and the step is that row id minus the
   * current page. Without data, a page number is typed and resolved by setPageNumber.
   */
  public void onEditorPageClick(View v) {
    final LabelControl labelControl = labelView.getLabelControl();
    if (labelControl == null) {
      return;
    }
    if (labelControl.hasExcelData(false)) {
      DataSelectPreViewActivity.start(this, labelControl, PreViewType.SingleSelect, null, new DzActivity.Listener() {
        @Override
        public void onOk(Activity activity, Object result) {
          super.onOk(activity, result);
          if (result instanceof DataSelectPreViewActivity.SelectResult) {
            DataSelectPreViewActivity.SelectResult ret = (DataSelectPreViewActivity.SelectResult) result;
            DzArrayList values = ret.items;
            if (values.size() > 0) {
              int rowId = (Integer) values.get(0);
              int start = labelControl.getCurrentPage();
              MainActivity.this.labelView.beginChange();
              labelControl.isIndexSelectable(rowId - start);
              MainActivity.this.labelView.endChange();
            }
          }
        }
      });
    } else {
      LayoutInfo layoutInfo = labelControl.getLayoutInfo();
      String pageText = pageInfoText.getText().toString();
      new InputDialog(ResourceStrings.getString(StringIds.DzCommon_page), null, pageText, true, (String text) -> setPageNumber(layoutInfo, text)).show(getSupportFragmentManager(), "InputDialog");
    }
  }

  public void onEditorRightClick(View v) {
    labelView.beginChange();
    getLabelControl().isIndexSelectable(1);
    labelView.endChange();
  }

  /**
   * Jumps to the first page with a step of 1 - offset; from offset 3 that is -2.
   */
  public void onEditorStartClick(View v) {
    LayoutInfo layoutInfo = getLabelControl().getLayoutInfo();
    labelView.beginChange();
    getLabelControl().isIndexSelectable(1 - layoutInfo.offset);
    labelView.endChange();
  }

  public void onInsertColumnClick(View v) {
    TableControl tControl = getSelectedTable();
    if (tControl == null) {
      return;
    }
    tControl.insertColumn(-1);
  }

  public void onInsertRowClick(View v) {
    TableControl tControl2 = getSelectedTable();
    if (tControl2 == null) {
      return;
    }
    tControl2.insertRow(-1);
  }

  /**
   * The dialog starts with the shown height, and setLabelHeight clamps the entry.
   */
  public void onLabelHeightClick(View v) {
    String text = labelHeightText.getText().toString();
    new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_label_height), null, text, true, (String text1) -> setLabelHeight(text1)).show(getSupportFragmentManager(), "InputDialog");
  }

  public void onLabelNameClick(View v) {
    String labelName = labelNameText.getText().toString();
    new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_label_name), null, labelName, false, (String text) -> setLabelName(text)).show(getSupportFragmentManager(), "InputDialog");
  }

  public void onLabelWidthClick(View v) {
    String text = labelWidthText.getText().toString();
    new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_label_width), null, text, true, (String labelWidth) -> setLabelWidth(labelWidth)).show(getSupportFragmentManager(), "InputDialog");
  }

  /**
   * Locks movement on the label's direct children only; cells inside tables are not visited.
   */
  public void onLockClick(View v) {
    LabelControl control = getLabelControl();
    setChildrenLocked(control, true);
    ActivityHelper.showToast(StringIds.wd_lockMovement_children_locked);
  }

  /**
   * The selection is copied before merging, since the merge can change it. The merged master
   * becomes the only selection. If there is no master, the cells still owned by the table stay
   * selected.
   */
  public void onMergeCellClick(View v) {
    List<BaseControl> controls = labelView.getSelectedItems().getItems();
    if (controls == null || controls.size() == 0) {
      return;
    }
    List<BaseControl> temp = new ArrayList<>();
    for (BaseControl control : controls) {
      temp.add(control);
    }
    TableControl tControl = getSelectedTable();
    if (tControl == null) {
      return;
    }
    BaseControl master = tControl.mergeCells(temp);
    ArrayList<BaseControl> selection = new ArrayList<>();
    if (master == null) {
      for (BaseControl s : temp) {
        if (s.getParent() == tControl) {
          selection.add(s);
        }
      }
    } else {
      selection.add(master);
    }
    labelView.getSelectionManager().setSelection(selection);
  }

  /**
   * Snaps down to the next grid line: y = 3.2 with grid 2 gives floor(5.2 / 2) * 2 = 4, and y = 4
   * gives 6.
   */
  public void onMoveDownClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    for (BaseControl tmp : selected) {
      float y = tmp.getY();
      float gridSize = LabelParams.defaultParams.getGridSizeOrDefault();
      y = (float) (Math.floor((y + gridSize) / gridSize) * gridSize);
      tmp.setY(y);
    }
  }

  /**
   * Stretches each selected control over the label's local bounds. With mirror mode LT2RB, only
   * the upper half is used, so 40 x 30 bounds become 40 x 15. Empty bounds leave everything as it
   * was.
   */
  public void onMoveFillClick(View v) {
    LabelControl labelControl = getLabelControl();
    RectF bounds = labelControl.getLocalBounds();
    if (labelControl.getMirrorMode() != LabelControl.MirrorMode.None) {
      LabelControl.MirrorMode mode = labelControl.getMirrorMode();
      if (mode == LabelControl.MirrorMode.LT2RB) {
        bounds.bottom -= bounds.height() / 2;
      }
    }
    if (bounds.width() <= 0 || bounds.height() <= 0) {
      return;
    }
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    for (BaseControl tmp : selected) {
      tmp.setX(bounds.left);
      tmp.setY(bounds.top);
      tmp.setWidth(bounds.width());
      tmp.setHeight(bounds.height());
    }
  }

  public void onMoveHorCenterClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    for (BaseControl tmp : selected) {
      // Centres each control horizontally in its own parent, so cells centre within their table,
      // not within the label.
      float x = tmp.getParent().getLocalBounds().centerX() - tmp.getWidth() / 2;
      tmp.setX(x);
    }
  }

  public void onMoveLeftClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    for (BaseControl tmp : selected) {
      float x = tmp.getX();
      float gridSize = LabelParams.defaultParams.getGridSizeOrDefault();
      // Snaps left to the previous grid line: x = 3.2 with grid 2 gives floor(0.6) * 2 = 0, and x
      // = 4 gives 2.
      x = (float) (Math.floor((x - gridSize) / gridSize) * gridSize);
      tmp.setX(x);
    }
  }

  public void onMoveRightClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    for (BaseControl tmp : selected) {
      float x = tmp.getX();
      float gridSize = LabelParams.defaultParams.getGridSizeOrDefault();
      x = (float) (Math.floor((x + gridSize) / gridSize) * gridSize);
      tmp.setX(x);
    }
  }

  /**
   * Switches to multi-select if needed, shows the multi-select icon and adds every direct child of
   * the label to the selection.
   */
  public void onMoveSelectAllClick(View v) {
    multiSelectMode = true;
    SelectionManager.SelectionMode mode = labelView.getSelectionManager().getSelectionMode();
    if (mode == SelectionManager.SelectionMode.Single) {
      labelView.getSelectionManager().setSelectionMode(SelectionManager.SelectionMode.Multiple);
    }
    ViewUtils.setImageContent(multipleSelectIcon, DrawableResources.edit_mutiselect2);
    LabelControl labelControl = getLabelControl();
    TagList temp = labelControl.getChildList();
    for (BaseControl control : (List<BaseControl>) temp.getItems()) {
      labelView.getSelectionManager().selectControl(control);
    }
  }

  public void onMoveTopClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    for (BaseControl tmp : selected) {
      float y = tmp.getY();
      float gridSize = LabelParams.defaultParams.getGridSizeOrDefault();
      y = (float) (Math.floor((y - gridSize) / gridSize) * gridSize);
      tmp.setY(y);
    }
  }

  public void onMoveVerCenterClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    for (BaseControl tmp : selected) {
      float y = tmp.getParent().getLocalBounds().centerY() - tmp.getHeight() / 2;
      tmp.setY(y);
    }
  }

  public void onPrintLabelClick(View v) {
    PrintSettingsPage.show(this, labelView, null);
  }

  /**
   * Passes each selected control to moveToFront on the label's child list and redraws. The button
   * below uses moveToBack the same way.
   */
  public void onPropertyBringBackClick(View v) {
    LabelControl control = getLabelControl();
    List temp = control.getSelectedList().getItems();
    TagList controls = control.getChildList();
    for (Object checkName : temp) {
      controls.moveToFront(checkName);
    }
    labelView.refreshView(true);
  }

  public void onPropertyBringFrontClick(View v) {
    LabelControl control = getLabelControl();
    List temp = control.getSelectedList().getItems();
    TagList controls = control.getChildList();
    for (Object checkName : temp) {
      controls.moveToBack(checkName);
    }
    labelView.refreshView(true);
  }

  public void onPropertyMoveHorCenterClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    for (BaseControl tmp : selected) {
      float x = tmp.getParent().getLocalBounds().centerX() - tmp.getWidth() / 2;
      tmp.setX(x);
    }
  }

  /**
   * Keeps the leftmost and rightmost controls fixed and spaces the ones between them with equal
   * gaps. With A at x 0 width 10, B width 10 and C at x 50: span 50 - 10 = 40, gap (40 - 10) / 2 =
   * 15, so B moves to 25.
   */
  public void onPropertyMoveHorGapClick(View v) {
    if (horGapEnabled) {
      SelectionManager selectionManager = labelView.getSelectionManager();
      TagList temp = selectionManager.getControls();
      List<BaseControl> selected = temp.getItems();
      List<BaseControl> temp2 = new ArrayList<>();
      for (BaseControl control : selected) {
        temp2.add(control);
      }
      // 按X轴排序
      temp2.sort((a, b) -> compareByX(a, b));
      // 计算相邻控件之间的水平间距
      BaseControl first = temp2.get(0);
      float firstxx = first.getX() + first.getDisplayWidth();
      float spaceXX = temp2.get(temp2.size() - 1).getX() - firstxx;
      float disSum = 0;
      for (int i = 1; i < temp2.size() - 1; i++) {
        disSum += temp2.get(i).getDisplayWidth();
      }
      float disAll = (spaceXX - disSum) / (temp2.size() - 1);
      for (int i = 1; i < temp2.size() - 1; i++) {
        BaseControl tmp = temp2.get(i);
        BaseControl tm2 = temp2.get(i - 1);
        float x = tm2.getX() + tm2.getDisplayWidth() + disAll;
        tmp.setX(x);
      }
    }
  }

  /**
   * Aligns every selected control to the smallest X among them.
   */
  public void onPropertyMoveHorLeftClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    float pre = Float.MAX_VALUE;
    for (BaseControl tmp : selected) {
      float x = tmp.getX();
      if (pre > x) {
        pre = x;
      }
    }
    for (BaseControl tmp : selected) {
      tmp.setX(pre);
    }
  }

  /**
   * Aligns right edges to the largest x + width: widths 10 and 20 ending at 30 and 45 both end at
   * 45, so their X values become 35 and 25.
   */
  public void onPropertyMoveHorRightClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    float pre = -Float.MAX_VALUE;
    for (BaseControl tmp : selected) {
      float x = tmp.getX() + tmp.getWidth();
      if (pre < x) {
        pre = x;
      }
    }
    for (BaseControl tmp : selected) {
      tmp.setX(pre - tmp.getWidth());
    }
  }

  /**
   * Bottom alignment works like right alignment, using y + height.
   */
  public void onPropertyMoveVerBottomClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    float pre = -Float.MAX_VALUE;
    for (BaseControl tmp : selected) {
      float y = tmp.getY() + tmp.getHeight();
      if (pre < y) {
        pre = y;
      }
    }
    for (BaseControl tmp : selected) {
      tmp.setY(pre - tmp.getHeight());
    }
  }

  public void onPropertyMoveVerCenterClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    for (BaseControl tmp : selected) {
      float y = tmp.getParent().getLocalBounds().centerY() - tmp.getHeight() / 2;
      tmp.setY(y);
    }
  }

  /**
   * Same equal spacing as the horizontal tool, on Y with display heights.
   */
  public void onPropertyMoveVerGapClick(View v) {
    if (verGapEnabled) {
      SelectionManager selectionManager = labelView.getSelectionManager();
      TagList temp = selectionManager.getControls();
      List<BaseControl> selected = temp.getItems();
      List<BaseControl> temp2 = new ArrayList<>();
      for (BaseControl control : selected) {
        temp2.add(control);
      }
      // 按Y轴排序
      temp2.sort((a, b) -> compareByY(a, b));
      // 计算相邻控件之间的垂直间距
      BaseControl first = temp2.get(0);
      float firstxx = first.getY() + first.getDisplayHeight();
      float spaceXX = temp2.get(temp2.size() - 1).getY() - firstxx;
      float disSum = 0;
      for (int i = 1; i < temp2.size() - 1; i++) {
        disSum += temp2.get(i).getDisplayHeight();
      }
      float disAll = (spaceXX - disSum) / (temp2.size() - 1);
      for (int i = 1; i < temp2.size() - 1; i++) {
        BaseControl tmp = temp2.get(i);
        BaseControl tm2 = temp2.get(i - 1);
        float y = tm2.getY() + tm2.getDisplayHeight() + disAll;
        tmp.setY(y);
      }
    }
  }

  public void onPropertyMoveVerTopClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList temp = selectionManager.getControls();
    List<BaseControl> selected = temp.getItems();
    float pre = Float.MAX_VALUE;
    for (BaseControl tmp : selected) {
      float y = tmp.getY();
      if (pre > y) {
        pre = y;
      }
    }
    for (BaseControl tmp : selected) {
      tmp.setY(pre);
    }
  }

  /**
   * Moves the selection from the first selected control to the next child in the label's list; at
   * the last child, the selection stays there.
   */
  public void onPropertyNextClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    List<BaseControl> temp = getLabelControl().getChildList().getItems();
    int index = temp.indexOf(selectionManager.getControls().getItems().get(0));
    index = index + 1;
    if (index > temp.size() - 1) {
      index = temp.size() - 1;
    }
    selectionManager.clearSelection();
    selectionManager.selectControl(temp.get(index));
  }

  /**
   * Moves to the previous child; below index 0, it stays on the first child.
   */
  public void onPropertyPreviousClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    List<BaseControl> temp = getLabelControl().getChildList().getItems();
    int index = temp.indexOf(selectionManager.getControls().getItems().get(0));
    index = index - 1;
    if (index >= 0) {
      if (index > temp.size() - 1) {
        index = temp.size() - 1;
      }
    } else {
      index = 0;
    }
    selectionManager.clearSelection();
    selectionManager.selectControl(temp.get(index));
  }

  /**
   * Undo and redo reset the page info and refresh the header, because the restored state may
   * change the size, name or pages.
   */
  public void onRedoClick(View v) {
    labelView.redo();
    getLabelControl().resetPageInfo();
    refreshLabelInfo();
  }

  /**
   * Redraws the label each time the screen returns, for example after the settings or print
   * screens.
   */
  @Override
  protected void onResume() {
    super.onResume();
    labelView.refreshView(false);
  }

  public void onSaveLabelClick(View v) {
    if (saveLabel()) {
      ActivityHelper.showToast(StringIds.wd_tip_label_saved);
    }
  }

  /**
   * Selects every cell of the owning table and switches to multi-select mode first, so the
   * selection holds more than one cell.
   */
  public void onSelectAllCellClick(View v) {
    ContainerControl tControl = getSelectedTable();
    if (tControl == null) {
      return;
    }
    TagList childList = tControl.getChildList();
    if (childList == null) {
      return;
    }
    List<BaseControl> items = new ArrayList<>();
    List<BaseControl> temp = childList.getItems();
    if (temp == null) {
      return;
    }
    for (BaseControl item : temp) {
      items.add(item);
    }
    SelectionManager selectionManager = labelView.getSelectionManager();
    selectionManager.setSelectionMode(SelectionManager.SelectionMode.Multiple);
    selectionManager.setSelection(items);
  }

  public void onSelectExcelClick(View v) {
    LabelControl labelControl = getLabelControl();
    if (labelControl.hasExcelData(false)) {
      showDataFileMenu();
    } else {
      chooseDataSource();
    }
  }

  public void onSelectTableClick(View v) {
    TableControl tControl = getSelectedTable();
    List<BaseControl> selected = new ArrayList<>();
    selected.add(tControl);
    labelView.getSelectionManager().setSelection(selected);
  }

  /**
   * Toggles between single and multi-select and keeps the new mode in selectionMode.
   * multiSelectMode makes the next applyFlags show a toast for the change.
   */
  public void onSingleMultiClick(View v) {
    multiSelectMode = true;
    SelectionManager.SelectionMode mode = labelView.getSelectionManager().getSelectionMode();
    if (mode == SelectionManager.SelectionMode.Single) {
      labelView.getSelectionManager().setSelectionMode(SelectionManager.SelectionMode.Multiple);
    } else {
      labelView.getSelectionManager().setSelectionMode(SelectionManager.SelectionMode.Single);
    }
    this.selectionMode = labelView.getSelectionManager().getSelectionMode();
  }

  /**
   * Removes the merge from each selected cell that belongs to a table.
   */
  public void onSplitCellClick(View v) {
    List<BaseControl> temp = labelView.getSelectedItems().getItems();
    if (temp == null || temp.size() <= 0) {
      return;
    }
    for (BaseControl item : temp) {
      ContainerControl parent = item.getParent();
      if (parent instanceof TableControl) {
        TableControl tControl = (TableControl) parent;
        tControl.removeMerge(item);
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Flushing the auto-save when the screen stops keeps a pending change from waiting on a timer
    // that may not run.
    autoSaveTimer.flush();
  }

  @Override
  public void onTitleOptionClick(View v) {
    scanContent();
  }

  public void onToolActMoreClick(View v) {
    alertView = new AlertView(null, null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.DzCommon_save_as), ResourceStrings.getString(StringIds.DzCommon_share)}, null, this, AlertView.Style.ActionSheet, (alertView1, position) -> onToolActMoreSelected(alertView1, position)) {
      @Override
      protected Integer getCancelButtonTextColor() {
        return ResourceStrings.getColor(ColorResources.textColor_alert_button_cancel);
      }
    };
    alertView.setOnDismissListener(o -> ignoreTool(o)).show();
  }

  public void onToolActNewClick(View v) {
    confirmUnsavedThen(() -> createNewLabel());
  }

  public void onToolActTemplateClick(View v) {
    confirmUnsavedThen(() -> openTemplateList());
  }

  public void onToolBtnDeleteClick(View v) {
    deleteSelected();
    getLabelControl().resetPageInfo();
  }

  /**
   * Works on a copy, because removing a control changes the live selection list while it is being
   * walked.
   */
  private void deleteSelected() {
    for (Object item : new ArrayList<>(labelView.getSelectionManager().getControls().getItems())) {
      ((BaseControl) item).getParent().removeChild(item);
    }
  }

  private static void setChildrenLocked(LabelControl control, boolean locked) {
    for (Object item : control.getChildList().getItems()) {
      ((BaseControl) item).setLockMovement(locked);
    }
  }

  /**
   * Re-opens the panel for the last drawn mode: a cell selection gets the cell panel, other
   * selections the move panel, and no selection leaves the panels as they are. The indicator is
   * then placed again.
   */
  public void onToolBtnParamClick(View v) {
    if (lastPagerMode == 0) {
      List<BaseControl> temp = labelView.getSelectionManager().getControls().getItems();
      if (temp != null && temp.size() > 0) {
        if (temp.get(0).getParent() instanceof TableControl) {
          showMoveCellPanel();
        } else {
          showMovePanel();
        }
      }
    } else {
      showParamListPanel();
    }
    scheduleResetPager();
  }

  /**
   * Rotates each unlocked selection by 90 degrees in the cycle 0 → 90 → 180 → 270 → 0; locked
   * controls are skipped.
   */
  public void onToolBtnRotateClick(View v) {
    SelectionManager selectionManager = labelView.getSelectionManager();
    TagList controls = selectionManager.getControls();
    for (BaseControl control : (List<BaseControl>) controls.getItems()) {
      if (control.isMovementLocked()) {
        continue;
      }
      int degrees = control.getDirection().value();
      degrees = degrees + 90;
      if (degrees > 270) {
        degrees = 0;
      }
      control.setDirection(com.syrovia.common.DzBitmap.Direction.fromValue(degrees));
    }
  }

  public void onToolBtnZoomInClick(View v) {
    getLabelControl().getManager().zoomIn();
  }

  public void onToolBtnZoomOutClick(View v) {
    getLabelControl().getManager().zoomOut();
  }

  public void onUnLockClick(View v) {
    LabelControl control = getLabelControl();
    setChildrenLocked(control, false);
    ActivityHelper.showToast(StringIds.wd_lockMovement_children_unlocked);
  }

  public void onUndoClick(View v) {
    labelView.undo();
    getLabelControl().resetPageInfo();
    refreshLabelInfo();
  }

  public void scanToInsert() {
    scanContent();
  }

  public void insertControlByName(String classname) {
    LabelControl labelControl = getLabelControl();
    BaseControl control = labelControl.createControl(classname);
    addControl(control);
  }

  /**
   * Bit 1 updates the multi-select icon once after a user toggle and clears the toggle. Bit 0x1000
   * refreshes the pager.
   */
  public void applyFlags(int flags) {
    if ((flags & 1) != 0 && multiSelectMode) {
      updateMultiSelectIcon();
      multiSelectMode = false;
    }
    if ((flags & 0x1000) != 0) {
      updatePageInfo();
    }
  }

  /**
   * Shows the multi-select icon for any mode other than Single. The toast appears only when the
   * change came from a user toggle.
   */
  protected void updateMultiSelectIcon() {
    if (labelView.getSelectionManager().getSelectionMode() != SelectionManager.SelectionMode.Single) {
      ViewUtils.setImageContent(multipleSelectIcon, DrawableResources.edit_mutiselect2);
      if (multiSelectMode) {
        ActivityHelper.showToast(ResourceStrings.getString(StringIds.wd_trun_on_multiple_selection));
      }
    } else {
      ViewUtils.setImageContent(multipleSelectIcon, DrawableResources.edit_mutiselect1);
      if (multiSelectMode) {
        ActivityHelper.showToast(ResourceStrings.getString(StringIds.wd_trun_off_multiple_selection));
      }
    }
  }

  /**
   * With a selection, the element tools replace the data/background bar and the property list
   * refreshes with flags. Table cells set the merge, split and delete buttons to their enabled
   * look. Free controls show alignment tools, and gap tools only for more than two controls. With
   * no selection, the insert panel returns.
   */
  public void updateSelectionPanel(int flags) {
    TagList selectedItems = labelView.getSelectedItems();
    if (selectedItems != null && selectedItems.size() > 0) {
      elementWorkingView.setVisibility(View.VISIBLE);
      excelBackgroundView.setVisibility(View.GONE);
      refreshParams(flags, this);// 刷新参数列表
      List<BaseControl> controls = selectedItems.getItems();
      BaseControl firstItem = controls.get(0);
      if (firstItem.getParent() instanceof TableControl) {
        if (isTableMode) {
          showMoveCellPanel();
        }
        TableControl tControl = (TableControl) firstItem.getParent();
        // 判断单元格是否可以合并
        if (selectedItems.size() > 1) {
          mergeCellButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_backgroundcolor_radius10px));
          changeCellTypeButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_low_backgroundcolor_radius10px));
        } else {
          mergeCellButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_low_backgroundcolor_radius10px));
          changeCellTypeButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_backgroundcolor_radius10px));
        }
        // Split is shown as available when any selected cell is a merge master or part of a merge;
        // the loop stops at the first one found.
        boolean mergeCells = false;
        for (BaseControl item : controls) {
          switch (tControl.getMergeTypeOf(item)) {
            case MergedClient:
            case MergedMaster:
              mergeCells = true;
              break;
            default:
              break;
          }
          if (mergeCells) {
            break;
          }
        }
        if (mergeCells) {
          splitCellButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_backgroundcolor_radius10px));
        } else {
          splitCellButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_low_backgroundcolor_radius10px));
        }
        // 判断行列是否可以删除
        if (tControl.getRowCount() <= 1) {
          deleteRowButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_low_backgroundcolor_radius10px));
        } else {
          deleteRowButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_backgroundcolor_radius10px));
        }
        if (tControl.getColumnCount() <= 1) {
          deleteColumnButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_low_backgroundcolor_radius10px));
        } else {
          deleteColumnButton.setBackground(ResourceStrings.getDrawable(DrawableResources.round_backgroundcolor_radius10px));
        }
      } else {
        if (isTableMode) {
          showMovePanel();
        }
        // Alignment rows appear for two or more controls. Gap spacing needs a third control
        // between the fixed ends.
        if (selectedItems.size() > 1) {
          multipleSelectHorView.setVisibility(View.VISIBLE);
          multipleSelectVerView.setVisibility(View.VISIBLE);
          if (labelView.getSelectedItems().size() > 2) {
            horGapEnabled = true;
            verGapEnabled = true;
            moveHorGapIcon.setImageResource(DrawableResources.property_move_hor_gap);
            moveVerGapIcon.setImageResource(DrawableResources.property_move_ver_gap);
          } else {
            horGapEnabled = false;
            verGapEnabled = false;
            moveHorGapIcon.setImageResource(DrawableResources.property_move_hor_gap_no);
            moveVerGapIcon.setImageResource(DrawableResources.property_move_ver_gap_no);
          }
        } else {
          if (multipleSelectHorView != null) {
            multipleSelectHorView.setVisibility(View.GONE);
          }
          if (multipleSelectVerView != null) {
            multipleSelectVerView.setVisibility(View.GONE);
          }
        }
      }
    } else {
      elementWorkingView.setVisibility(View.GONE);
      excelBackgroundView.setVisibility(View.VISIBLE);
      showInsertPanel();
    }
  }
}
