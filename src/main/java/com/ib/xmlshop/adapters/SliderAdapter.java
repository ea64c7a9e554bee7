/*
 * Pages slide images through SliderImageFragment, with one extra page at each end so the slider
 * can wrap around: page 0 repeats the last slide and the final page repeats the first. For three
 * slides the count is 5. Page 0 shows slide 2, pages 1 to 3 show slides 0 to 2, and page 4 shows
 * slide 0.
 */
package com.ib.xmlshop.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ib.xmlshop.data.model.Slider;
import com.ib.xmlshop.fragments.SliderImageFragment;

import java.util.List;

import timber.log.Timber;

public class SliderAdapter extends FragmentStatePagerAdapter{

    List<Slider> sliderItemList;

    /**
     * Leaves sliderItemList unset, and getCount and getItem dereference it, so this form needs the
     * field assigned before the pager reads it.
     */
    public SliderAdapter(FragmentManager fm) {
        super(fm);
    }

    public SliderAdapter(FragmentManager fm, List<Slider> sliderItemList) {
        super(fm);
        this.sliderItemList=sliderItemList;
    }

    @Override
    public Fragment getItem(int position) {
        Slider sliderItem;

        // An empty list fails here at get(-1), so the list must hold at least one slide.
        if(position == 0) {
            sliderItem = sliderItemList.get(sliderItemList.size() - 1);
        } else if(position == sliderItemList.size() + 1) {
            sliderItem = sliderItemList.get(0);
        } else {
            sliderItem = sliderItemList.get(position - 1);
        }
        return SliderImageFragment.newInstance(sliderItem.getSlideImg(), sliderItem.getSlideType(), sliderItem.getSlideLink());
    }

    @Override
    public int getCount() {
        return sliderItemList.size() + 2;
    }

    /**
     * Real slide count, without the two wrap pages.
     */
    public int getItemCount(){
        return sliderItemList.size();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A failure while restoring saved fragment state is logged and dropped instead of crashing
        // the pager.
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {

            Timber.e(e);
        }
    }
}
