/*
 * Pager adapter over a list of fragments with optional titles that remembers the current primary
 * fragment and the ViewPager it serves. startUpdate captures the pager and sets its offscreen page
 * limit: the whole page count when keepPagesAlive is set, otherwise 1. Item ids come from each
 * fragment's hashCode rather than its position.
 */
package com.prirarel.base;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public final class FragmentPagerAdapter<F extends Fragment> extends androidx.fragment.app.FragmentPagerAdapter {

    private List fragments = new ArrayList();
    private boolean keepPagesAlive;
    private Fragment currentFragment;
    private ViewPager viewPager;
    private List titles;

    private void updateOffscreenPageLimit() {
        if (viewPager == null) {
            return;
        }

        if (keepPagesAlive) {
            // Example: with four fragments the limit is 4, so no page falls outside the limit and
            // none has its view destroyed.
            viewPager.setOffscreenPageLimit(getCount());
        } else {
            viewPager.setOffscreenPageLimit(1);
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ((Fragment) fragments.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The base class names and finds its fragments by this id, so the id follows the fragment
        // object instead of its index in the list.
        return getItem(position).hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) this.titles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated whenever the pager reports a different primary object.
        if (this.getCurrentFragment() != object) {
            this.currentFragment = (Fragment) object;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        // startUpdate receives any ViewGroup, so the pager is only captured when the container
        // really is a ViewPager.
        if (container instanceof ViewPager) {
            this.viewPager = (ViewPager) container;
            updateOffscreenPageLimit();
        }
    }

    protected FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
