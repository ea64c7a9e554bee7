/*
 * Supplies a ViewPager with one BannerImageFragment per Banner in the given list. Each page gets
 * that banner's image, link type, link value and toolbar title as fragment arguments, and the page
 * count is the list size.
 */
package com.ib.xmlshop.fragments.banners.fragments.banner;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ib.xmlshop.fragments.banners.model.Banner;

import java.util.List;

import timber.log.Timber;

public class BannerAdapter extends FragmentStatePagerAdapter {
    List<Banner> sliderItemList;

    /**
     * This constructor leaves sliderItemList unset, and getItem, getCount and getItemCount all
     * read it; BannerDisplayFragment uses the two-argument form.
     */
    public BannerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public BannerAdapter(FragmentManager fragmentManager, List<Banner> sliderItemList) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.sliderItemList = sliderItemList;
    }

    @Override
    public Fragment getItem(int i) {
        Banner item = sliderItemList.get(i);
        return BannerImageFragment.newInstance(item.image, item.linkType, item.linkValue, item.toolbarTitle);
    }

    /**
     * Any exception while restoring saved page state is logged and dropped, not passed to the
     * caller.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public int getCount() {
        return sliderItemList.size();
    }


    /**
     * Returns the same value as getCount; the display fragment uses it to size the indicator dots
     * and to wrap rotation back to the first page.
     */
    public int getItemCount() {
        return sliderItemList.size();

    }


}
