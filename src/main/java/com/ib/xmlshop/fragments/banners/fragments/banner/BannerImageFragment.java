/*
 * Shows one banner image as a pager page and reports taps to the hosting activity. newInstance
 * stores the picture URL, link type, link value and toolbar title in the argument bundle.
 * onCreateView reads them back and loads the image through GlideHelper when a URL is present. It
 * also routes a click anywhere on the page to the BannerClickListener captured in onAttach.
 */
package com.ib.xmlshop.fragments.banners.fragments.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ib.xmlshop.R;
import com.ib.xmlshop.fragments.banners.BannerClickListener;
import com.ib.xmlshop.utils.GlideHelper;

import timber.log.Timber;

public class BannerImageFragment extends Fragment {

    private View rootView;
    /**
     * Bundle keys written in newInstance and read back in onCreateView.
     */
    private static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_VALUE = "KEY_VALUE";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_banner_image, container, false);
        ImageView iv_slider_image = rootView.findViewById(R.id.iv_slider_image);
        String pictureUrl = getArguments().getString(KEY_PICTURE_URL);
        final String type = getArguments().getString(KEY_TYPE);
        final String value = getArguments().getString(KEY_VALUE);
        final String title = getArguments().getString(KEY_TITLE);
        // A null URL skips loading and leaves the ImageView as the layout defines it; the click
        // handler is still installed.
        if (pictureUrl != null) {
            GlideHelper.loadSlider(BannerImageFragment.this, pictureUrl, iv_slider_image);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click because the listener is null after onDetach, or from the
                // start if the host does not implement BannerClickListener.
                if (clickListener != null) {
                    clickListener.click(type, value, title);
                }
            }
        });
        return rootView;
    }

    public static BannerImageFragment newInstance(String pictureUrl, String ltype, String lvalue, String toolbarTitle) {
        BannerImageFragment fragment = new BannerImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PICTURE_URL, pictureUrl);
        bundle.putString(KEY_TYPE, ltype);
        bundle.putString(KEY_VALUE, lvalue);
        bundle.putString(KEY_TITLE, toolbarTitle);
        Timber.v(ltype + " | " + lvalue + " | " + toolbarTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    private BannerClickListener clickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements BannerClickListener receives banner clicks; with any other
        // host, taps do nothing.
        if (context instanceof BannerClickListener) {
            clickListener = (BannerClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        clickListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the inflated view once the view is destroyed.
        rootView = null;
        super.onDestroyView();
    }
}
