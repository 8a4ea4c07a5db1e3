/*
 * A PagerAdapter over a list of pre-built pages. addView appends a page and notifies the pager,
 * and instantiateItem attaches that same View to the container. The View itself serves as the page
 * key. Pages are never recreated, so destroyItem only detaches them from the container.
 */
package com.syrovia.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import com.syrovia.common.Logger2;

import java.util.ArrayList;
import java.util.List;

public class DzPagerAdapter extends PagerAdapter {
	public static final Logger2 LOG = Logger2.forName("DzCommon");

	public final List<View> views = new ArrayList<>();

	/**
	 * A view that still has a parent is detached first, because a view can have only one parent
	 * when the pager later adds it. A null view is ignored.
	 */
	public void addView(View view) {
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);

			views.add(view);
			notifyDataSetChanged();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof View) {
			LOG.debugFormat("", "DzPagerAdapter.destroyItem(.., %d, ..)", position);
			container.removeView((View) object);
		} else {
			LOG.warnFormat("", "DzPagerAdapter.destroyItem(.., %d, ..) failed for unknown object", position);
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// A page still in the list keeps its index. A view that is not found reports
		// POSITION_NONE, so the pager drops it.
		int i = views.indexOf(object);
		if (i < 0) i = POSITION_NONE;
		return i;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

}
