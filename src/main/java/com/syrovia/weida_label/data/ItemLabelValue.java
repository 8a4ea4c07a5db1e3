/*
 * Base class for label list rows. It holds the context and the label info, and subclasses inflate
 * a row view and hand it to initView(View). That method loads the label preview from its file,
 * then shows the name with its width x height, the orientation icon, and the upload, share, more
 * and delete controls. Upload, share and more use this item as their click listener. Delete asks
 * for confirmation and batch-deletes only this label.
 */
package com.syrovia.weida_label.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemValue;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;
import com.syrovia.cloud.GlobalManager;

import alertview.OnDismissListener;
import alertview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;

public abstract class ItemLabelValue
  extends ItemValue
{
  protected Context mContext;
  protected final LabelsManager.LabelInfo mLabelInfo;
  
  public ItemLabelValue(Context context, LabelsManager.LabelInfo info)
  {
    // No icon or name is given to ItemValue, because the row text comes from the label info.
    super(null, null);
    mContext = context;
    mLabelInfo = info;
  }
  
  public String getLabelFile()
  {
    return mLabelInfo.getFileName();
  }
  
  public LabelsManager.LabelInfo getLabelInfo()
  {
    return mLabelInfo;
  }
  
  protected void initView(View view)
  {
    if (view == null) {
      return;
    }
    LabelView labelView = (LabelView)view.findViewById(ViewIds.label_view_editor);
    labelView.setGlobalManager(GlobalManager.sGlobalManager);
    String fileName = mLabelInfo.getFileName();
    // If the file is missing or fails to load, nothing below runs, so a recycled view keeps
    // whatever it showed before.
    if ((FileUtils.exists(fileName)) && (labelView.load(fileName)))
    {
      // A null shown name becomes empty, giving e.g. " (W x H)" with a leading space. W and H are
      // the label width and height formatted by EditorLength.
      String labelName = StringUtils.nullToEmpty(mLabelInfo.getShownLabelName()) + " (" + new EditorLength(mLabelInfo.labelWidth).toDisplayString() + " x " + new EditorLength(mLabelInfo.labelHeight).toDisplayString() + ")";
      ViewUtils.setTextContent((TextView)view.findViewById(ViewIds.item_label_name), labelName);
      // With this config flag set, the four actions become INVISIBLE, keeping their space. These
      // calls assume all four views exist, whereas the other branch null-checks them.
      if (DzConfig.getBoolean(StringIds.yincang_unuse_btn))
      {
        view.findViewById(ViewIds.item_label_orientation).setVisibility(4);
        view.findViewById(ViewIds.item_label_upload).setVisibility(4);
        view.findViewById(ViewIds.item_label_share).setVisibility(4);
        view.findViewById(ViewIds.item_label_more).setVisibility(4);
      }
      else
      {
        DzBitmap.Direction orientation = mLabelInfo.orientation;
        // A null orientation leaves the icon as it was. Any value other than the three rotated
        // cases falls to the default and keeps orientation_normal.
        if (orientation != null)
        {
          int iconResId = DrawableResources.orientation_normal;
          switch (orientation)
          {
          default: 
            break;
          case Left90: 
            iconResId = DrawableResources.orientation_left90;
            break;
          case Rotate180: 
            iconResId = DrawableResources.orientation_rotate180;
            break;
          case Right90: 
            iconResId = DrawableResources.orientation_right90;
          }
          ViewUtils.setImageContent((ImageView)view.findViewById(ViewIds.item_label_orientation), iconResId);
        }
        View uploadView = view.findViewById(ViewIds.item_label_upload);
        if (uploadView != null)
        {
          // Upload and share are mutually exclusive. When templates can be uploaded, upload is
          // VISIBLE and share is GONE; otherwise the reverse.
          if (LoginManager.canUploadTemplate())
          {
            uploadView.setVisibility(0);
            uploadView.setOnClickListener(this);
          }
          else
          {
            uploadView.setVisibility(8);
          }
        }
        View shareView = view.findViewById(ViewIds.item_label_share);
        if (shareView != null) {
          if (LoginManager.canUploadTemplate())
          {
            shareView.setVisibility(8);
          }
          else
          {
            shareView.setVisibility(0);
            shareView.setOnClickListener(this);
          }
        }
        View moreView = view.findViewById(ViewIds.item_label_more);
        if (moreView != null) {
          moreView.setOnClickListener(this);
        }
      }
      View deleteView = view.findViewById(ViewIds.item_label_delete);
      if (deleteView != null)
      {
        // A one-element list, because batchDeleteLabels takes a list. It is final so the nested
        // listeners can capture it.
        final List labelInfos = new ArrayList();
        labelInfos.add(mLabelInfo);
        // Only local labels can be deleted here; cloud labels hide the button
        if (mLabelInfo.isLocal())
        {
          deleteView.setVisibility(0);
          deleteView.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View clickedView)
            {
              new AlertView(ResourceStrings.getString(StringIds.wd_tip_operation_cannot_resumed), null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[] { ResourceStrings.getString(StringIds.wd_delete_template) }, null, mContext, AlertView.Style.ActionSheet, new OnItemClickListener()
              {
                @Override
                public void onItemClick(Object object, int position)
                {
                  // Position 0 is the single "delete template" button. Cancel and any other
                  // position do nothing.
                  if (position == 0) {
                    LabelsManager.batchDeleteLabels(mContext, labelInfos, new LabelsManager.BatchDeleteLabelsCallback()
                    {
                      @Override
                      public void onSuccess()
                      {
                        // Runs only after a successful delete, and posts the value 6 to the local
                        // labels' piLabelChanged notifier.
                        LabelsManager.sLocalLabels.piLabelChanged.post(6);
                      }
                    });
                  }
                }
              }).setOnDismissListener(new OnDismissListener()
              {
                @Override
                public void onDismiss(Object object) {}
              }).show();
            }
          });
        }
        else if (mLabelInfo.isCloud())
        {
          // A label that is neither local nor cloud leaves the delete view's visibility untouched.
          deleteView.setVisibility(4);
        }
      }
    }
  }
  
  /**
   * The row itself is reported as not clickable; only its inner buttons take clicks.
   */
  @Override
  protected boolean isClickable()
  {
    return false;
  }
}
