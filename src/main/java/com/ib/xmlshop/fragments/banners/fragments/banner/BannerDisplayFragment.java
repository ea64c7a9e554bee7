/*
 * Shows a TitleDisplay's banners in a ViewPager, with a row of indicator dots and optional
 * automatic rotation. onViewCreated binds the pager to a BannerAdapter and builds one dot per page
 * when there are two or more pages. onResume starts rotation and onPause clears it. A tick every
 * three seconds advances the page, wrapping from last to first, unless the user has dragged the
 * pager. Page changes and drag releases feed a subject whose five-second debounce clears that
 * touched flag. The page listener and both rotation streams share the subject, the touched flag
 * and the disposable container.
 */
package com.ib.xmlshop.fragments.banners.fragments.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.banners.fragments.DisplayBaseFragment;
import com.ib.xmlshop.fragments.banners.model.Banner;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class BannerDisplayFragment extends DisplayBaseFragment {
    private static final long ONE_SECOND = TimeUnit.SECONDS.toMillis(1);
    private static final long FIVE_SECOND = TimeUnit.SECONDS.toMillis(5);
    private long lastEvent = System.currentTimeMillis();
    /**
     * Holds both rotation subscriptions. It is cleared on pause and on view destruction, and
     * disposed only in onDestroy.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Emits on each page selection and on drag release. Only its debounced output is used, so the
     * emitted value does not matter.
     */
    private PublishSubject<Object> subject = PublishSubject.create();

    public static BannerDisplayFragment newInstance(TitleDisplay titleDisplay) {
        BannerDisplayFragment result = new BannerDisplayFragment();
        result.setArguments(createArguments(titleDisplay));
        return result;
    }

    private List<Banner> sliderList;
    private TextView customOffersEmptyTextView;
    private BannerAdapter sliderAdapter;
    private ViewPager sliderPager;
    private LinearLayout llOfferImagesIndicator;
    private ImageView[] dots;
    private int dotsCount;

    @Override
    public View createCustomView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider_display, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // titleDisplay is inherited from the base class; its items become the pager pages.
        sliderList = titleDisplay.items;
        initSlider(sliderList, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // sliderPager stays null when initSlider found no items or no pager view, so nothing is
        // scheduled in that case.
        if (sliderList != null && !sliderList.isEmpty() && sliderPager != null) {
            startSlider();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing rather than disposing lets the same container accept new subscriptions on the
        // next onResume.
        stopSlider();
    }

    private void initSlider(final List<Banner> sliderItems, View parent) {
        Timber.v("initSlider");
        if (sliderItems != null && !sliderItems.isEmpty()) {
            sliderPager = parent.findViewById(R.id.vp_main_slider);
            llOfferImagesIndicator = parent.findViewById(R.id.ll_main_slider_indicator);
            if (sliderPager != null) {
                // Reuses an existing adapter. onDestroyView nulls this field, so a recreated view
                // gets a fresh adapter on the child fragment manager.
                if (sliderAdapter == null) {
                    sliderAdapter = new BannerAdapter(getChildFragmentManager(), sliderItems);
                }
                sliderPager.setAdapter(sliderAdapter);
                initSlidesIndicator();
            }
        }
    }

    private void initSlidesIndicator() {
        // With 0 or 1 page the dot row is hidden and no page listener is attached, so dots stays
        // null and indicatorOnSlideChange is never reached.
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
                // The helper's result for 4 is used as both the left and right margin, spacing the
                // dots evenly.
                params.setMargins(Utils.getSizeInDP(4, getActivity()), 0, Utils.getSizeInDP(4, getActivity()), 0);
                llOfferImagesIndicator.addView(dots[i], params);

            }
            // The first dot starts highlighted to match the pager's initial item 0.
            dots[0].setColorFilter(SettingsProvider.getInstance().getDotColor());

            sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every page change, whether automatic or by swipe, restarts the five-second
                    // debounce window.
                    subject.onNext(0);
                    lastEvent = System.currentTimeMillis();
                    indicatorOnSlideChange(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Pause auto-rotation while the user drags the pager
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        // While this is true, the rotation consumer skips its page switch.
                        touched = true;
                    } else if (state == ViewPager.SCROLL_STATE_IDLE && touched) {
                        // Emits again when a drag settles, so the five-second countdown to
                        // clearing touched starts from the release rather than from an earlier
                        // page selection.
                        subject.onNext(0);
                    }
                }
            });
        }
    }

    /**
     * Read and written only on the main thread: by the page listener, the debounced subject
     * consumer and the rotation consumer. Only the debounce resets it to false.
     */
    private boolean touched = false;

    /**
     * Removes the tint from every dot, then tints the selected one. position stays below dotsCount
     * because the listener is attached only to a pager whose adapter has that many pages.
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

    ///SLIDER

    private void startSlider() {
        // A single banner, or a display with shouldRotate false, gets neither subscription.
        if (sliderList.size() > 1 && titleDisplay.shouldRotate) {
            // Resume auto-rotation five seconds after the last page change
            disposable.add(subject
                    .debounce(FIVE_SECOND, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Runs five seconds after the last page change or drag release, which
                            // lets rotation resume.
                            touched = false;
                        }
                    }));
            // Ticks every three seconds. The map computes the next index before observeOn hands it
            // to the main thread for the page switch.
            disposable.add(Observable
                    .interval(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<Long, Integer>() {
                        @Override
                        public Integer apply(@NonNull Long aLong) throws Exception {
                            // Wraps around. With 4 pages, current item 3 gives 0 and current item
                            // 1 gives 2.
                            int next = sliderPager.getCurrentItem() == sliderAdapter.getItemCount() - 1 ? 0 : sliderPager.getCurrentItem() + 1;

                            return next;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            // A tick that arrives while touched is true is dropped, not queued, so
                            // rotation resumes on the first tick after the debounce clears the
                            // flag.
                            if (!touched) {
                                switchPage(integer);
                            }

                        }
                    }));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void stopSlider() {
        disposable.clear();
    }

    @Override
    public void onDestroyView() {
        // Stops both streams before the pager and dots they use are nulled.
        disposable.clear();
        customOffersEmptyTextView = null;
        sliderList = null;
        sliderAdapter = null;
        sliderPager = null;
        llOfferImagesIndicator = null;
        dots = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unlike clear, dispose makes the container reject any later subscription, so this runs
        // only when the fragment itself is destroyed.
        disposable.dispose();
        super.onDestroy();
    }


}
