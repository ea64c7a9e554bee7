/*
 * Turns a TitleDisplay's categoriesInfo into pager pages, one OffersHorizontalDisplayFragment per
 * category. The constructor builds a derived TitleDisplay once for each CategoryInfo. Each copies
 * the category's title, id and offers and the parent's subtitle, and gets a header link of type
 * group. getItem then simply indexes that prebuilt list, so the page count equals the number of
 * categories.
 */
package com.ib.xmlshop.fragments.banners.fragments.category;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ib.xmlshop.fragments.banners.fragments.offers.OffersHorizontalDisplayFragment;
import com.ib.xmlshop.fragments.banners.model.CategoryInfo;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CategoryAdapter extends FragmentStatePagerAdapter {
    List<Long> categories;

    /**
     * Filled only by the two-argument constructor. It stays empty with the one-argument
     * constructor or when categoriesInfo is null, which gives zero pages.
     */
    ArrayList<TitleDisplay> horizontalDisplays = new ArrayList<>();

    public CategoryAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public CategoryAdapter(FragmentManager fragmentManager, TitleDisplay titleDisplay) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Timber.v("CALLING NEW CONSTRUCTOR");
        if (titleDisplay.categoriesInfo != null) {
            for (CategoryInfo categoryInfo : titleDisplay.categoriesInfo) {
                TitleDisplay horizontal = new TitleDisplay();
                horizontal.title = categoryInfo.title;
                // Fixed values: every page is shown as a category, and its header links to a group
                // whose value is this category's id.
                horizontal.displayType = "category";
                horizontal.subtitle = titleDisplay.subtitle;
                horizontal.headerLinkType = "group";
                horizontal.headerLinkValue = categoryInfo.id;
                // The offers list is the CategoryInfo's own items reference.
                horizontal.offers = categoryInfo.items;
                horizontalDisplays.add(horizontal);
            }
        }
    }


    @Override
    public Fragment getItem(int i) {
        return OffersHorizontalDisplayFragment.newInstance(horizontalDisplays.get(i));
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
        return horizontalDisplays.size();
    }

    /**
     * Same value as getCount; the display fragment uses it to size its indicator dots.
     */
    public int getItemCount() {
        return horizontalDisplays.size();
    }


}
