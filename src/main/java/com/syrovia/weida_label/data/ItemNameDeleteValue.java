/*
 * A list row with an optional leading icon, a name, an optional value text and a trailing end
 * icon. Clicking the end icon calls the onDeleteClick hook. Every constructor funnels into the
 * four-argument one: the base default for end visibility is 0 (VISIBLE), while the nested GONE and
 * INVISIBLE classes pass 8 and 4. The setters change the fields and call refreshView only when a
 * value actually differs.
 */
package com.syrovia.weida_label.data;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.view.menu.ItemValue;
import com.syrovia.view.ViewUtils;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;

@SuppressLint("InflateParams")
public class ItemNameDeleteValue
  extends ItemValue
{
  /**
   * Holds an Android View visibility constant. It also gates the value text's click listener,
   * which is attached only when this is 0.
   */
  public int endVisibility;
  /**
   * May be null, an Integer boxed from an int constructor, or a CharSequence. It is shown through
   * ViewUtils.setTextContent.
   */
  public Object itemValue;
  
  /**
   * The int overloads box their ids to Integer and route to the Object constructors.
   */
  public ItemNameDeleteValue(int nameId)
  {
    this(null, Integer.valueOf(nameId), null);
  }
  
  public ItemNameDeleteValue(CharSequence name)
  {
    this(null, name, null);
  }
  
  public ItemNameDeleteValue(CharSequence name, int endVisibility)
  {
    this(null, name, null, endVisibility);
  }
  
  public ItemNameDeleteValue(int nameId, CharSequence value)
  {
    this(null, Integer.valueOf(nameId), value);
  }
  
  public ItemNameDeleteValue(int nameId, int valueId)
  {
    this(null, Integer.valueOf(nameId), Integer.valueOf(valueId));
  }
  
  public ItemNameDeleteValue(CharSequence name, CharSequence value)
  {
    this(null, name, value);
  }
  
  public ItemNameDeleteValue(int iconId, int nameId, CharSequence value)
  {
    this(Integer.valueOf(iconId), Integer.valueOf(nameId), value, 0);
  }
  
  public ItemNameDeleteValue(Object name, Object value)
  {
    this(null, name, value);
  }
  
  public ItemNameDeleteValue(Object icon, Object name, Object value)
  {
    this(icon, name, value, 0);
  }
  
  public ItemNameDeleteValue(Object icon, Object name, Object value, int endVisibility)
  {
    super(icon, name);
    itemValue = value;
    this.endVisibility = endVisibility;
  }
  
  /**
   * Subclasses may override this, but initView expects the layout to contain all four list item
   * view ids.
   */
  protected int getLayoutResID()
  {
    return LayoutRes.layout_item_name_delete_ios;
  }
  
  protected Object getShownValue()
  {
    return itemValue;
  }
  
  @Override
  protected View initView(View view, ViewGroup viewGroup)
  {
    if (view == null) {
      view = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutResID(), null);
    }
    ImageView beginIconView = (ImageView)view.findViewById(ViewIds.listitem_icon_begin);
    TextView nameView = (TextView)view.findViewById(ViewIds.listitem_name);
    TextView valueView = (TextView)view.findViewById(ViewIds.listitem_value);
    ImageView endIconView = (ImageView)view.findViewById(ViewIds.listitem_icon_end);
    // A layout without a name view makes this method return null. The other three views are used
    // without null checks.
    if (nameView == null) {
      return null;
    }
    // Caps the name at 60% of the screen width, e.g. a 1080 px screen gives 648 px.
    nameView.setMaxWidth((int)(com.syrovia.common.ViewUtils.getScreenWidth(DzApplication.getContext()) * 0.6D));
    // The leading icon is VISIBLE only when setImageContent reports that content was set;
    // otherwise it is GONE.
    beginIconView.setVisibility(ViewUtils.setImageContent(beginIconView, beginIcon) ? 0 : 8);
    ViewUtils.setTextContent(nameView, getShownName());
    if (ViewUtils.setTextContent(valueView, getShownValue()))
    {
      valueView.setVisibility(0);
      if (endVisibility == 0) {
        valueView.setOnClickListener(this);
      }
    }
    else
    {
      valueView.setVisibility(8);
    }
    endIconView.setVisibility(endVisibility);
    // A fresh listener is set on every bind, replacing the one from an earlier binding of a
    // recycled view.
    endIconView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        onDeleteClick();
      }
    });
    return view;
  }
  
  /**
   * No-op by default; subclasses override it to react to the end icon.
   */
  protected void onDeleteClick() {}
  
  /**
   * Returns this for chaining. The view refreshes only when the visibility changes.
   */
  public ItemNameDeleteValue setEndVisibility(int visibility)
  {
    if (endVisibility != visibility)
    {
      endVisibility = visibility;
      refreshView();
    }
    return this;
  }
  
  /**
   * Compares with equals, so an equal but distinct value does not trigger a refresh. Null clears
   * the value only if one was set.
   */
  public ItemNameDeleteValue setValue(Object value)
  {
    if (value == null)
    {
      if (itemValue != null)
      {
        itemValue = null;
        refreshView();
      }
    }
    else if (!value.equals(itemValue))
    {
      itemValue = value;
      refreshView();
    }
    return this;
  }
  
  /**
   * End icon GONE (8), so the value text never gets a click listener. Every constructor here keeps
   * 8 by delegating within this class.
   */
  public static class GONE
    extends ItemNameDeleteValue
  {
    public GONE(int nameId)
    {
      this(null, Integer.valueOf(nameId), null);
    }
    
    public GONE(CharSequence name)
    {
      this(null, name, null);
    }
    
    public GONE(int nameId, CharSequence value)
    {
      this(null, Integer.valueOf(nameId), value);
    }
    
    public GONE(int nameId, int valueId)
    {
      this(null, Integer.valueOf(nameId), Integer.valueOf(valueId));
    }
    
    public GONE(CharSequence name, CharSequence value)
    {
      this(null, name, value);
    }
    
    public GONE(int iconId, int nameId, CharSequence value)
    {
      super(Integer.valueOf(iconId), Integer.valueOf(nameId), value, 8);
    }
    
    public GONE(Object name, Object value)
    {
      this(null, name, value);
    }
    
    public GONE(Object icon, Object name, Object value)
    {
      super(icon, name, value, 8);
    }
  }
  
  /**
   * End icon INVISIBLE (4): it keeps its space but hides, and the value text is likewise not
   * clickable.
   */
  public static class INVISIBLE
    extends ItemNameDeleteValue
  {
    public INVISIBLE(int nameId)
    {
      this(null, Integer.valueOf(nameId), null);
    }
    
    public INVISIBLE(CharSequence name)
    {
      this(null, name, null);
    }
    
    public INVISIBLE(int nameId, CharSequence value)
    {
      this(null, Integer.valueOf(nameId), value);
    }
    
    public INVISIBLE(int nameId, int valueId)
    {
      this(null, Integer.valueOf(nameId), Integer.valueOf(valueId));
    }
    
    public INVISIBLE(CharSequence name, CharSequence value)
    {
      this(null, name, value);
    }
    
    public INVISIBLE(int iconId, int nameId, CharSequence value)
    {
      super(Integer.valueOf(iconId), Integer.valueOf(nameId), value, 4);
    }
    
    public INVISIBLE(Object name, Object value)
    {
      this(null, name, value);
    }
    
    public INVISIBLE(Object icon, Object name, Object value)
    {
      super(icon, name, value, 4);
    }
  }
}
