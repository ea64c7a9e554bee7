package com.ib.xmlshop.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab pager over fragments with titles. Pages are added with addFragment before the adapter is
 * set on the pager; the titles feed TabLayout.setupWithViewPager.
 */
public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public MainViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Inserts the page at position, shifting later pages, e.g. 0, 1, 2 in turn gives three pages
     * in that order.
     */
    public void addFragment(int position, Fragment fragment, String title) {
        fragments.add(position, fragment);
        titles.add(position, title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
