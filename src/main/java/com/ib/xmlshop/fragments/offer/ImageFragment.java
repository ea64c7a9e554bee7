/*
 * Shows one offer picture, loaded from the URL in its arguments through GlideHelper into the
 * layout's image view, with margins taken from SettingsProvider. A tap on the picture goes to the
 * OfferDetailFragment in the main fragment container through imageClicked. That fragment must be
 * the one in the container while this page is on screen, or the cast in the click handler throws.
 */
package com.ib.xmlshop.fragments.offer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.utils.GlideHelper;

public class ImageFragment extends Fragment {
    private static final String KEY_URL = "pictureUrl";

    private View rootView;

    private String pictureUrl;

    /**
     * The URL goes into the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment; onCreateView reads it back from there.
     */
    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = rootView.findViewById(R.id.imageFragmentImageView);

        // The cast requires the image view's parent in fragment_image to be a FrameLayout; any
        // other parent type throws ClassCastException here.
        SettingsProvider.getInstance().applyOfferDetailMargins((FrameLayout.LayoutParams) imageView.getLayoutParams());

        pictureUrl = getArguments().getString(KEY_URL);
        // A null URL leaves the image view empty, but the click listener below is still attached.
        if (pictureUrl != null) {
            GlideHelper.load(Glide.with(this), getContext(), pictureUrl, imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup runs at click time, not at creation, so it finds whatever fragment
                // occupies mainFragmentContainer at the moment of the tap.
                OfferDetailFragment fragment = (OfferDetailFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
                fragment.imageClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the view and URL so the fragment holds nothing from the destroyed view;
        // onCreateView sets both again.
        rootView = null;
        pictureUrl = null;
        super.onDestroyView();
    }
}
