/*
 * Shows a RecyclerView.Adapter's items as ViewPager pages. Each page gets a freshly created holder
 * of view type 0, whose itemView is added to the pager, bound to the position and returned as the
 * page key; destroying a page only removes that view.
 */
package com.prirarel.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

public final class RecyclerPagerAdapter extends PagerAdapter {

    private RecyclerView.Adapter adapter;

    public RecyclerPagerAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.adapter.getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // View type 0 is always requested, and a new holder is created for each page instead of
        // being taken from a pool.
        RecyclerView.ViewHolder holder = this.adapter.createViewHolder(container, 0);
        container.addView(holder.itemView);
        // Binding runs after the view is attached to the pager.
        this.adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the item view itself, so a page matches only its own view.
        return view == object;
    }
}
