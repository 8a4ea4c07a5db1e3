/*
 * Pages through a raw list of fragments that the caller fills in, with optional titles resolved
 * through ResourceStrings.getText. fragments must be set before the pager asks for a count or an
 * item.
 */
package com.syrovia.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class DzFragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public List fragments;
    public List titles;

    protected DzFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int arg0) {
        return (Fragment) fragments.get(arg0);
    }

    // 此方法用来显示tab上的名字
    @Override
    public CharSequence getPageTitle(int position) {
        // A missing titles list, or one shorter than the pages, gives a null title. For example,
        // with two titles, position 3 yields null.
        if (titles != null && position < titles.size()) {
            return ResourceStrings.getText(titles.get(position));
        } else {
            return null;
        }
    }
}
