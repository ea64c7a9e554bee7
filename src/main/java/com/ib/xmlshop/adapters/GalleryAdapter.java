/*
 * Supplies a view pager with one fragment per picture URL: a PictureFragment for each when
 * isWebView is set, and an ImageFragment otherwise. FragmentStatePagerAdapter keeps saved state
 * for pages and restores it through restoreState, which here logs any exception instead of letting
 * it propagate.
 */
package com.ib.xmlshop.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ib.xmlshop.fragments.offer.ImageFragment;
import com.ib.xmlshop.fragments.offer.PictureFragment;

import java.util.List;

import timber.log.Timber;

public class GalleryAdapter extends FragmentStatePagerAdapter {

    List<String> pictureUrlList;
    boolean isWebView;

    public GalleryAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * The list is kept as given and indexed by page position, so the page count follows its size.
     */
    public GalleryAdapter(FragmentManager fragmentManager, List<String> pictureUrlList, boolean isWebView) {
        super(fragmentManager);
        this.pictureUrlList = pictureUrlList;
        this.isWebView = isWebView;
    }

    @Override
    public Fragment getItem(int position) {
        if (isWebView) {
            return PictureFragment.newInstance(pictureUrlList.get(position));
        } else {
            return ImageFragment.newInstance(pictureUrlList.get(position));
        }
    }

    @Override
    public int getCount() {
        return pictureUrlList.size();
    }

    @Override
    public void restoreState(Parcelable parcel, ClassLoader loader) {
        // Failures while restoring the pager state are only logged
        try {
            super.restoreState(parcel, loader);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
