/*
 * Displays one slider image and turns a tap on it into navigation. newInstance stores a picture
 * URL, an action type and an action value as arguments, and onCreateView reads them back. The
 * click listener branches on type: "url" opens a browser view, "item" opens an offer detail,
 * "group" opens the offer list for a category, "articles" and "news" open their detail screens,
 * and "download" opens the categories picker. An empty value or an unrecognised type makes the tap
 * do nothing. A value that fails Long.parseLong is logged and the tap is ignored.
 */
package com.ib.xmlshop.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ib.xmlshop.R;
import com.ib.xmlshop.fragments.news.ArticleDetailFragment;
import com.ib.xmlshop.fragments.news.NewsDetailFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.OffersFragmentBuilder;
import com.ib.xmlshop.utils.GlideHelper;

import timber.log.Timber;

public class SliderImageFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_VALUE = "KEY_VALUE";

    /**
     * Kept only between onCreateView and onDestroyView.
     */
    private View rootView;

    /**
     * Any of the three strings may be null. A null URL skips image loading, and a null value makes
     * taps inert.
     */
    public static SliderImageFragment newInstance(String pictureUrl, String type, String value) {
        SliderImageFragment slide = new SliderImageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PICTURE_URL, pictureUrl);
        args.putString(KEY_TYPE, type);
        args.putString(KEY_VALUE, value);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_slider_image, container, false);

        ImageView ivSlider = rootView.findViewById(R.id.iv_slider_image);

        // Arguments must be present, which newInstance guarantees. Creating the fragment any other
        // way would leave getArguments() returning null here.
        String url = getArguments().getString(KEY_PICTURE_URL);
        String type = getArguments().getString(KEY_TYPE);
        String value = getArguments().getString(KEY_VALUE);

        // With no URL the ImageView keeps whatever the layout shows.
        if (url != null) {
            GlideHelper.loadSlider(this, url, ivSlider);
        }

        // The whole page is clickable, not just the image.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.v("type: " + type);
                Timber.v("value " + value);

                // Both null and "" are treated as "no action".
                if (!TextUtils.isEmpty(value)) {
                    if ("url".equals(type)) {
                        String url = value;
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(openUrlIntent);
                    } else if ("item".equals(type)) {
                        try {
                            // The offer id is passed to OfferDetailFragment as the raw string,
                            // without numeric conversion.
                            String offerId = value;
                            Timber.v("offerId " + offerId);

                            OfferDetailFragment offerDetailFragment = OfferDetailFragment.newInstance(offerId);
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                    .replace(R.id.mainFragmentContainer, offerDetailFragment)
                                    .addToBackStack(null)
                                    .commit();
                        } catch (NumberFormatException nfe) {
                            Timber.e("NumberFormatException " + nfe.getMessage());
                        }
                    } else if ("group".equals(type)) {
                        try {
                            // For example, "12" becomes 12L and opens that category, while "abc"
                            // throws; the catch below only logs it, so nothing opens.
                            Long categoryId = Long.parseLong(value);
                            Timber.v("categoryId " + categoryId);

                            Bundle data = new Bundle();
                            data.putString("type", "category");
                            data.putLong("category", categoryId);

                            Fragment offersFragment = new OffersFragmentBuilder()
                                    .categoryId(categoryId)
                                    .type("category")
                                    .create();
                            // setArguments replaces the fragment's argument bundle, so the "type"
                            // and "category" entries set here are what the offers fragment
                            // receives.
                            offersFragment.setArguments(data);

                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                    .replace(R.id.mainFragmentContainer, offersFragment)
                                    .addToBackStack(null)
                                    .commit();
                        } catch (NumberFormatException nfe) {
                            Timber.e("NumberFormatException " + nfe.getMessage());
                        }
                    } else if ("articles".equals(type)){
                        try {
                            // The parsed id goes to ArticleDetailFragment under the "articleId"
                            // argument key. A non-numeric value is logged and ignored, as in the
                            // group branch.
                            Long articleId = Long.parseLong(value);
                            Timber.v("articleId: " + articleId);
                            Bundle args = new Bundle();
                            args.putLong("articleId", articleId);
                            ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                            articleDetailFragment.setArguments(args);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                    .replace(R.id.mainFragmentContainer, articleDetailFragment)
                                    .addToBackStack(null)
                                    .commit();

                        } catch (NumberFormatException nfe) {
                            Timber.e("NumberFormatException " + nfe.getMessage());
                        }

                    } else if ("news".equals(type)) {
                        try {
                            // Same pattern as articles, using the "newsId" key and
                            // NewsDetailFragment.
                            Long newsId = Long.parseLong(value);
                            Timber.v("newsId: " + newsId);
                            Bundle args = new Bundle();
                            args.putLong("newsId", newsId);
                            NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
                            newsDetailFragment.setArguments(args);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                    .replace(R.id.mainFragmentContainer, newsDetailFragment)
                                    .addToBackStack(null)
                                    .commit();

                        } catch (NumberFormatException nfe) {
                            Timber.e("NumberFormatException " + nfe.getMessage());
                        }

                    } else if ("download".equals(type)){
                        // Needs no value content beyond being non-empty and opens the same picker
                        // used by the settings screen.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                .replace(R.id.mainFragmentContainer, new CategoriesPickerFragment())
                                .addToBackStack(null)
                                .commit();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Clears the root view reference so the view can be released while the fragment lives on.
        rootView = null;

        super.onDestroyView();
    }
}
