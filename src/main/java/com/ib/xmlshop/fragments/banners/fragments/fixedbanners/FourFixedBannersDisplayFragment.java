/*
 * Lays out the banners of the inherited titleDisplay in fixed image slots, in list order. Each
 * image is loaded through GlideHelper. Tapping an image passes that banner's link type, link value
 * and toolbar title to the inherited clickListener. The slots are filled once, when the view is
 * created.
 */
package com.ib.xmlshop.fragments.banners.fragments.fixedbanners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.fragments.banners.fragments.DisplayBaseFragment;
import com.ib.xmlshop.fragments.banners.model.Banner;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.utils.GlideHelper;

public class FourFixedBannersDisplayFragment extends DisplayBaseFragment {

    public FourFixedBannersDisplayFragment() {
        // Required empty public constructor
    }

    public static FourFixedBannersDisplayFragment newInstance(TitleDisplay mTitleDisplay) {

        FourFixedBannersDisplayFragment f = new FourFixedBannersDisplayFragment();

        Bundle args = createArguments(mTitleDisplay);

        f.setArguments(args);

        return f;
    }

    @Override
    public View createCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fixed_banner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBanners(view);
    }

    public void showBanners(View view) {
        int i = 0;
        // Each iteration captures its own banner in temp, so every click listener forwards the
        // link of the banner that was loaded into that slot.
        for (Banner temp : titleDisplay.items) {
            int imageViewId = R.id.cv_banner1;
            // Indices 0 to 3 select the four image slots; any later index keeps the initial
            // cv_banner1 id.
            switch (i) {
                case 0:
                    imageViewId = R.id.iv_banner1;
                    break;
                case 1:
                    imageViewId = R.id.iv_banner2;
                    break;
                case 2:
                    imageViewId = R.id.iv_banner3;
                    break;
                case 3:
                    imageViewId = R.id.iv_banner4;
                    break;
            }
            // Incremented after the switch, so the switch always sees this banner's zero-based
            // position.
            i++;
            AppCompatImageView imageView = (AppCompatImageView) view.findViewById(imageViewId);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.click(temp.linkType, temp.linkValue, temp.toolbarTitle);
                }
            });
            GlideHelper.loadSlider(this, temp.image, imageView);
        }
    }
}
