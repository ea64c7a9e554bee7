/*
 * Full-screen pager over a list of offer image URLs, opened at a given index, with a row of dots
 * marking the current page. It hides the toolbar share icon and the chat button, sets back
 * navigation, and maps its close button to the activity's back press. When its view is destroyed
 * it reports the page last shown to an optional ImageGalleryPositionListener, so the opener can
 * move to the same image.
 */
package com.ib.xmlshop.fragments.offer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.GalleryAdapter;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.views.GalleryViewPager;

import java.util.ArrayList;

public class ImagesGalleryFragment extends BaseFragment {

    private static final String KEY_PICTURE_URLS = "KEY_PICTURE_URLS";
    private static final String KEY_IMAGE_POSITION = "KEY_IMAGE_POSITION";

    private GalleryViewPager vpOfferImages;
    private LinearLayout llOfferImagesIndicator;
    private ImageButton closeButton;
    private GalleryAdapter galleryAdapter;
    private ArrayList<String> imageUrls;

    /**
     * Not stored in the arguments, so it is lost when the framework recreates the fragment;
     * onDestroy clears it after the final onDestroyView has already reported.
     */
    private ImageGalleryPositionListener listener;

    /**
     * Must be called before the view is destroyed for the position to be delivered.
     */
    public void setPositionListener(ImageGalleryPositionListener positionListener) {
        listener = positionListener;
    }

    public static ImagesGalleryFragment newInstance(ArrayList<String> imageUrls, int imagePosition) {
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PICTURE_URLS, imageUrls);
        args.putInt(KEY_IMAGE_POSITION, imagePosition);
        ImagesGalleryFragment fragment = new ImagesGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vpOfferImages = view.findViewById(R.id.gallery_images);
        llOfferImagesIndicator = view.findViewById(R.id.gallery_images_indicator);

        hideShareToolbarIcon();
        setToolbarBackNavigation();
        hideChatButton();

        imageUrls = getArguments().getStringArrayList(KEY_PICTURE_URLS);
        int imagePosition = getArguments().getInt(KEY_IMAGE_POSITION, 0);
        // With a null or empty list no adapter is set, so the pager stays blank and the indicator
        // keeps its layout default.
        if (imageUrls!= null && imageUrls.size() > 0) {
            galleryAdapter = new GalleryAdapter(getChildFragmentManager(), imageUrls, true);
            vpOfferImages.setAdapter(galleryAdapter);
            // The page listener is registered before setCurrentItem, so moving to a non-zero start
            // fires onPageSelected. For example, start 2 marks dot 2. Start 0 fires nothing, and
            // dot 0 is already marked inside initImagesIndicator.
            initImagesIndicator();
            // Called after setAdapter so the pager has pages to move to.
            vpOfferImages.setCurrentItem(imagePosition);
        }

        closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Builds one dot per adapter page and keeps the dot marked as selected in step with the pager.
     * With fewer than two pages the indicator is hidden and no listener is added.
     */
    private void initImagesIndicator() {
        final int dotsCount = galleryAdapter.getCount();
        if (dotsCount < 2) {
            llOfferImagesIndicator.setVisibility(View.GONE);
            return;
        } else
            llOfferImagesIndicator.setVisibility(View.VISIBLE);

        final ImageView[] dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, so the dot spacing does not scale with screen density.
            params.setMargins(4, 0, 4, 0);
            llOfferImagesIndicator.addView(dots[i], params);
        }

        // Marks the first dot as selected at the start; onPageSelected takes over after this.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        dots[0].setColorFilter(SettingsProvider.getInstance().getDotColor());

        vpOfferImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and clears its colour filter, so only the selected dot carries
                // the settings colour.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    dots[i].setColorFilter(null);
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
                dots[position].setColorFilter(SettingsProvider.getInstance().getDotColor());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        // Reads the pager position before the fields below are set to null; reversing the order
        // would make getCurrentItem fail on null.
        if (listener != null) {
            listener.setPosition(vpOfferImages.getCurrentItem());
        }

        vpOfferImages = null;
        llOfferImagesIndicator = null;
        closeButton = null;
        galleryAdapter = null;

        super.onDestroyView();
    }
}
