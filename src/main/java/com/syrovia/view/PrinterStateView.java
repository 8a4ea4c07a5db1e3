/*
 * A compound view that shows the current printer's name and a tinted state icon on a rounded,
 * coloured background. While attached it registers two message handlers, one with the printer
 * manager's change notifier and one with the application notifier, and it unregisters both on
 * detach. Each relevant message calls refreshState. refreshState reads the manager's state and
 * printer info, then picks either the not-connected look or the connected look, whose colour
 * depends on battery level, charging and printer status.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;

public class PrinterStateView extends LinearLayout {
  private final int cornerRadius;
  private LinearLayout container;
  private AutoScaleTextView nameView;
  private ImageView stateIcon;
  private Handler printerMessageHandler;
  private Handler appMessageHandler;

  public PrinterStateView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PrinterStateView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // The 8dp corner radius becomes pixels through the screen density: density 3 gives 24px.
    cornerRadius = (int) (8 * com.syrovia.common.ViewUtils.getDensity(context));

    initViews(context);

    addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        // Refreshes at once on attach, because the printer may have changed while the view was
        // detached and no messages reached it.
        refreshState();

        // 注册打印机管理器消息
        printerMessageHandler = MessageHandlers.create((Message msg) -> {
          // Only printer-notifier messages 11, 12 and 13 trigger a refresh; all others are
          // ignored.
          switch (msg.what) {
            case 11:
            case 12:
            case 13:
              refreshState();
              break;
          }
          return true;
        });

        // 注册应用消息
        appMessageHandler = MessageHandlers.create((Message msg) -> {
          // Only application message 4 triggers a refresh.
          if (msg.what == 4) {
            refreshState();
          }
          return false;
        });

        DzPrinterManager.piPrinterChanged.register(printerMessageHandler);

        DzApplication.appNotifier.register(appMessageHandler);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        // The null checks keep a detach without a matching attach harmless, and clearing the
        // fields lets the next attach register new handlers.
        if (printerMessageHandler != null) {
          DzPrinterManager.piPrinterChanged.unregister(printerMessageHandler);
          printerMessageHandler = null;
        }

        if (appMessageHandler != null) {
          DzApplication.appNotifier.unregister(appMessageHandler);
          appMessageHandler = null;
        }
      }
    });
  }

  private void initViews(Context context) {
    setOrientation(LinearLayout.HORIZONTAL);

    // 加载一个布局文件到这个ViewGroup
    LayoutInflater.from(context).inflate(
        LayoutRes.layout_printer_state, this, true);

    // The layout was inflated with attachToRoot set to true, so its views are children of this
    // view and findViewById can find them here.
    container = (LinearLayout) findViewById(ViewIds.layout_printer_state);

    nameView = (AutoScaleTextView) findViewById(ViewIds.printer_name_view);

    stateIcon = (ImageView) findViewById(ViewIds.state_icon_view);
  }

  private void showConnectedState(DzPrinterInfo printerInfo, String displayName, boolean charged) {
    if (printerInfo == null) {
      return;
    }
    int nIcon, nDrawable;
    // Battery level 1 to 4 picks a matching icon; 0 or any other value falls to the power_0 icon
    // on a red background.
    int nPower = printerInfo.getPowerPercentCount();
    GradientDrawable gradientDrawable;
    nameView.setText(displayName);
    // Only the right padding of the name changes, and which padding dimension is used depends on
    // whether the printer is charging.
    nameView.setPadding(nameView.getPaddingLeft(), nameView.getPaddingTop(),
            (int) ResourceStrings.getDimension(printerInfo.isCharging() ? DimenIds.view_horizontal_padding : DimenIds.view_horizontal_padding2),
        nameView.getPaddingBottom());

    float density = com.syrovia.common.ViewUtils.getDensity(DzApplication.getContext());
    if (printerInfo.isCharging()) {
      nIcon = DrawableResources.printer_charging;
      nDrawable = ColorResources.DZ_WHITE_COLOR;
      gradientDrawable = getGreenDrawable();
      // The charging icon gets 6dp padding on every side, while the battery icons below get only
      // 4dp on the right.
      int padding = (int) (6 * density);
      stateIcon.setPadding(padding, padding, padding, padding);
    } else {
      switch (nPower) {
        case 1:
          nIcon = DrawableResources.printer_power_1;
          nDrawable = ColorResources.DZ_WHITE_COLOR;
          gradientDrawable = getRedDrawable();
          break;
        case 2:
          nIcon = DrawableResources.printer_power_2;
          nDrawable = ColorResources.DZ_WHITE_COLOR;
          gradientDrawable = getGreenDrawable();
          break;
        case 3:
          nIcon = DrawableResources.printer_power_3;
          nDrawable = ColorResources.DZ_WHITE_COLOR;
          gradientDrawable = getGreenDrawable();
          break;
        case 4:
          nIcon = DrawableResources.printer_power_4;
          nDrawable = ColorResources.DZ_WHITE_COLOR;
          gradientDrawable = getGreenDrawable();
          break;
        case 0:
        default:
          nIcon = DrawableResources.printer_power_0;
          nDrawable = ColorResources.DZ_WHITE_COLOR;
          gradientDrawable = getRedDrawable();
          break;
      }
      stateIcon.setPadding(0, 0, (int) (4 * density), 0);
    }

    // 如果打印机状态异常，则金黄色显示
    if (!charged) {
      gradientDrawable = getOrangeDrawable();
    }
    container.setBackground(gradientDrawable);
    // The icon is tinted with the white colour resource in every branch, so only the background
    // colour differs between states.
    Drawable drawable = com.syrovia.common.DrawableUtils.tint(
        ResourceStrings.getDrawable(nIcon),
        ResourceStrings.getColor(nDrawable));
    stateIcon.setImageDrawable(drawable);
  }

  /**
   * Each call builds a new drawable from the colour resource and the shared corner radius.
   */
  private GradientDrawable getGreenDrawable() {
    return DrawableUtils.createRoundedDrawable(
        ResourceStrings.getColor(ColorResources.DZ_GREEN_COLOR),
        true, true, cornerRadius);
  }

  private GradientDrawable getOrangeDrawable() {
    return DrawableUtils.createRoundedDrawable(
        ResourceStrings.getColor(ColorResources.DZ_ORANGE_COLOR), true, true, cornerRadius);
  }

  private GradientDrawable getRedDrawable() {
    return DrawableUtils.createRoundedDrawable(
        ResourceStrings.getColor(ColorResources.DZ_RED_COLOR), true, true, cornerRadius);
  }

  private void showErrorState(String state) {
    int nIcon = DrawableResources.printer_not_connect;
    int nState = ColorResources.DZ_WHITE_COLOR;
    GradientDrawable gradientDrawable = getRedDrawable();
    nameView.setText(state);
    nameView.setPadding(nameView.getPaddingLeft(), nameView.getPaddingTop(),
        (int) ResourceStrings.getDimension(DimenIds.view_horizontal_padding), nameView.getPaddingBottom());
    Drawable drawable = com.syrovia.common.DrawableUtils.tint(
        ResourceStrings.getDrawable(nIcon),
        ResourceStrings.getColor(nState));
    container.setBackground(gradientDrawable);
    float density = com.syrovia.common.ViewUtils.getDensity(DzApplication.getContext());
    int padding = (int) (6 * density);
    // In the not-connected look the icon gets 6dp padding only at the top and bottom.
    stateIcon.setPadding(0, padding, 0, padding);
    stateIcon.setImageDrawable(drawable);
  }

  private void refreshState() {
    IDzPrinter.PrinterState state = DzPrinterManager.getPrinterState();
    // Connecting is shown the same way as Disconnected, with the not-connected text on red.
    if (state == IDzPrinter.PrinterState.Connecting ||
        state == IDzPrinter.PrinterState.Disconnected) {
      showErrorState(ResourceStrings.getString(StringIds.dzp_printer_state_not_connected));
    } else {
      DzPrinterInfo printerInfo = DzPrinterManager.getPrinterInfo();
      if (printerInfo != null) {
        String name = printerInfo.getShownDeviceName();
        // Keeps the part of the shown name before its last hyphen, so a name like X-1-2 is
        // displayed as X-1.
        if (StringUtils.containsText(name, "-")) {
          name = StringUtils.substringRange(name, 0, name.lastIndexOf("-"));
        }

        boolean charged = printerInfo.mPrinterStatus == 0;
        showConnectedState(printerInfo, name, charged);
      } else {
        // A state other than connecting or disconnected with no printer info still falls back to
        // the not-connected look.
        showErrorState(ResourceStrings.getString(StringIds.dzp_printer_state_not_connected));
      }
    }
  }
}
