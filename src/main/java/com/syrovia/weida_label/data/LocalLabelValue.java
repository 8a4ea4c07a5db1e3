/*
 * A local label list item that uses the same full row layout as the cloud full variant. It
 * inflates only when no recycled view is passed, then binds through ItemLabelValue.initView(View).
 */
package com.syrovia.weida_label.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.cloud.label.LabelsManager;

import app.drawable.LayoutRes;

public class LocalLabelValue
  extends ItemLabelValue
{
  public LocalLabelValue(Context context, LabelsManager.LabelInfo info)
  {
    super(context, info);
  }
  
  @Override
  protected View initView(View view, ViewGroup viewGroup)
  {
    // A passed view is reused as is, so it must already hold the full row's view ids.
    if (view == null) {
      view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.layout_item_label_full_ios, null);
    }
    initView(view);
    return view;
  }
}
