/*
 * Shows a TitleDisplay's categories as a swipeable ViewPager of horizontal offer lists. When there
 * are two or more pages it adds one indicator dot per page. onViewCreated hides the base
 * fragment's default titles, then binds a CategoryAdapter built from the whole TitleDisplay and
 * creates the dots. A page-change listener retints the selected dot as pages change. It uses the
 * same dot, subject and disposable setup as the banner display but never starts automatic
 * rotation.
 */
package com.ib.xmlshop.fragments.banners.fragments.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.banners.fragments.DisplayBaseFragment;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import timber.log.Timber;

public class CategoryOffersDisplayFragment extends DisplayBaseFragment {

    public static CategoryOffersDisplayFragment newInstance(TitleDisplay titleDisplay) {
        CategoryOffersDisplayFragment result = new CategoryOffersDisplayFragment();
        result.setArguments(createArguments(titleDisplay));
        return result;
    }

    private List<Long> categories;
    private CategoryAdapter sliderAdapter;
    private ViewPager sliderPager;
    private LinearLayout llOfferImagesIndicator;
    private ImageView[] dots;
    private int dotsCount;

    private CompositeDisposable disposable = new CompositeDisposable();
    private PublishSubject<Object> subject = PublishSubject.create();


    @Override
    public View createCustomView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider_display, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideDefaultTitles(view);
        // The adapter builds its pages from titleDisplay.categoriesInfo, not from this categories
        // list.
        categories = titleDisplay.categories;
        initSlider(categories, view);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        stopSlider();
    }

    /**
     * Unlike the banner version, this does not check for data first. The pager always gets an
     * adapter, possibly with zero pages, and zero pages hides the dot row.
     */
    private void initSlider(final List<Long> categories, View parent) {
        Timber.v("initSlider");
        sliderPager = parent.findViewById(R.id.vp_main_slider);
        llOfferImagesIndicator = parent.findViewById(R.id.ll_main_slider_indicator);
        if (sliderPager != null) {
            // Reuses an existing adapter. onDestroyView nulls this field, so a recreated view gets
            // a new one on the child fragment manager.
            if (sliderAdapter == null) {
                sliderAdapter = new CategoryAdapter(getChildFragmentManager(), titleDisplay);
            }
            sliderPager.setAdapter(sliderAdapter);
            initSlidesIndicator();
        }
    }

    private void initSlidesIndicator() {
        // With 0 or 1 page the dot row is hidden and no listener is attached, so dots stays null.
        dotsCount = sliderAdapter.getItemCount();
        if (dotsCount <= 1) {
            llOfferImagesIndicator.setVisibility(View.GONE);
        } else {
            llOfferImagesIndicator.setVisibility(View.VISIBLE);
            dots = new ImageView[dotsCount];

            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(getContext());
                dots[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The helper's result for 4 is used as both the left and right margin between
                // dots.
                params.setMargins(Utils.getSizeInDP(4, getActivity()), 0, Utils.getSizeInDP(4, getActivity()), 0);
                llOfferImagesIndicator.addView(dots[i], params);

            }
            // The first dot starts highlighted to match the pager's initial item 0.
            dots[0].setColorFilter(SettingsProvider.getInstance().getDotColor());

            sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                // Runs for each page change, so the highlighted dot follows swipes.
                @Override
                public void onPageSelected(int position) {
                    subject.onNext(0);
                    indicatorOnSlideChange(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        touched = true;
                    }
                }
            });
        }
    }

    private boolean touched = false;

    /**
     * Removes the tint from every dot, then tints the selected one. position stays below dotsCount
     * because the listener exists only when dots has dotsCount entries.
     */
    private void indicatorOnSlideChange(int position) {
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setColorFilter(null);
        }
        dots[position].setColorFilter(SettingsProvider.getInstance().getDotColor());
    }

    private void switchPage(int page) {
        sliderPager.setCurrentItem(page);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called from onPause. Clearing leaves the container able to take new subscriptions.
     */
    private void stopSlider() {
        disposable.clear();
    }

    @Override
    public void onDestroyView() {
        // Clears subscriptions before the pager, adapter and dots are nulled.
        disposable.clear();
        sliderAdapter = null;
        sliderPager = null;
        llOfferImagesIndicator = null;
        dots = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dispose makes the container reject later subscriptions, so it runs only when the
        // fragment itself is destroyed.
        disposable.dispose();
        super.onDestroy();
    }

}
