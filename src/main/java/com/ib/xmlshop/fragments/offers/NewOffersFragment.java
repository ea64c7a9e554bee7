/*
 * Shows the stored new offers as a list, a grid or a single column, or an empty-state message,
 * with a looping image slider above them. onViewCreated looks up views through the host activity,
 * loads offers from OfferRepository, picks the layout from the saved view type and then builds the
 * slider from CommonDataRepository. Slider pages are offset by one: the real items sit at pages
 * 1..size, and pages 0 and size+1 are edges that the page listener jumps back from, while the dots
 * track the real index. onResume starts a Handler loop that advances the slider and onPause
 * removes every task on that Handler. onDestroyView drops the view references.
 */
package com.ib.xmlshop.fragments.offers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.OfferListAdapter;
import com.ib.xmlshop.adapters.SliderAdapter;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.Slider;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class NewOffersFragment extends BaseFragment {

    /**
     * Replaced by the repository list in onViewCreated and updateNewOffers, and handed to each new
     * adapter when it is built.
     */
    private List<Offer> offers = new ArrayList<>();

    private TextView newOffersEmptyTextView;
    private OfferListAdapter offerListAdapter;
    private RecyclerView newOffersRecyclerView;

    private CardView newOffersListToolbar;
    private SwitchCompat newOffersListToolbarSwitch;

    //slider
    private List<Slider> sliderList;

    private RelativeLayout sliderPagerContainer;
    private ViewPager sliderPager;
    private SliderAdapter sliderAdapter;
    private LinearLayout llOfferImagesIndicator;
    /**
     * One dot per slider adapter item; dotsCount holds that count and bounds every loop over the
     * array.
     */
    private ImageView[] dots;
    private int dotsCount;

    private static final long ONE_SECOND = TimeUnit.SECONDS.toMillis(1);
    private static final long FIVE_SECOND = TimeUnit.SECONDS.toMillis(5);
    /**
     * Time of the last page selection. The auto-advance loop moves on only after five seconds
     * without a selection, so a manual swipe delays it.
     */
    private long lastEvent = System.currentTimeMillis();
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment. Slider
     * ticks and the delayed wrap jumps all go through it, so one removeCallbacksAndMessages call
     * cancels them all.
     */
    private Handler handler = new Handler();

    // variables related to watching of scroll events
    private int hideThresold = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    /**
     * args may carry "main" = "true", which keeps the toolbar without back navigation.
     */
    public static NewOffersFragment newInstance(Bundle args) {
        NewOffersFragment fragment = new NewOffersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.v("onViewCreated");
        // These views are looked up through the activity rather than the fragment's own view, so
        // their ids must be present in the activity's current hierarchy.
        newOffersListToolbar = getActivity().findViewById(R.id.newOffersListToolbar);
        newOffersListToolbarSwitch = getActivity().findViewById(R.id.newOffersListToolbarSwitch);
        newOffersEmptyTextView = getActivity().findViewById(R.id.newOffersEmptyTextView);
        newOffersRecyclerView = getActivity().findViewById(R.id.newOffersRecyclerView);

        // Back navigation is set unless "main" is exactly the string "true"; missing arguments or
        // "main" = "false" both get it.
        if (getArguments() != null) {
            if (!"true".equals(getArguments().getString("main"))) {
                setToolbarBackNavigation();
            }
        } else {
            setToolbarBackNavigation();
        }

        hideShareToolbarIcon();

        // A null or empty result shows the message and leaves offerListAdapter unset, so a later
        // updateNewOffers changes only the field and not the screen.
        offers = OfferRepository.getNewOffers();
        if (offers == null || offers.size() == 0) {
            newOffersEmptyTextView.setVisibility(View.VISIBLE);
            newOffersRecyclerView.setVisibility(View.GONE);
        } else {
            newOffersEmptyTextView.setVisibility(View.GONE);
            newOffersRecyclerView.setVisibility(View.VISIBLE);

            // A null saved type falls back to GRID, which is stored through setTypeView before the
            // list is built with it.
            TypeRecyclerView type = getTypeView();
            if (type != null) {
                initTypeRecyclerView(type);
            } else {
                TypeRecyclerView typeView = TypeRecyclerView.GRID;
                setTypeView(typeView);
                initTypeRecyclerView(typeView);
            }
        }

        // The toolbar starts hidden here, and onResume hides it again.
        newOffersListToolbar.setVisibility(View.GONE);

        // init slider
        sliderList = CommonDataRepository.getSliderData();
        initSlider(sliderList, view);
    }

    /**
     * Метод инициализации списка новых продуктов
     */
    public void initTypeRecyclerView(TypeRecyclerView type) {
        // Returns without work before onViewCreated, or after onDestroyView has nulled the field.
        if (newOffersRecyclerView == null) {
            return;
        }
        if (TypeRecyclerView.LIST.equals(type)) {
            // list
            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            if (newOffersRecyclerView != null) {
                newOffersRecyclerView.setHasFixedSize(true);
                newOffersRecyclerView.setLayoutManager(layoutManager);
                newOffersRecyclerView.setNestedScrollingEnabled(false);
                newOffersRecyclerView.setAdapter(offerListAdapter);
            }
        } else {
            // grid && column
            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);
            // columns number
            int columns = Utils.getRVColumnsNumber(getContext());
            if (TypeRecyclerView.COLUMN.equals(type)) {
                columns = 1;
            }
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
            // The adapter gets the same span count as the layout manager.
            offerListAdapter.setGridSpanCount(columns);
            if (newOffersRecyclerView != null) {
                newOffersRecyclerView.setHasFixedSize(true);
                newOffersRecyclerView.setLayoutManager(layoutManager);
                newOffersRecyclerView.setNestedScrollingEnabled(false);
                newOffersRecyclerView.setAdapter(offerListAdapter);
            }
        }
    }

    /**
     * Reads the setting (default true) into the switch. A tap on the card toggles the switch, and
     * each switch change is written back with apply, which persists asynchronously. Views are
     * looked up again if the fields are null.
     */
    public void configureNewOffersToolbar() {
        boolean isNewEnabled = PrefManager.getAppPreferences().getBoolean("com.mainapp.demobitrix_preference_settings_new", true);

        if (newOffersListToolbar == null) {
            newOffersListToolbar = getActivity().findViewById(R.id.newOffersListToolbar);
        }
        if (newOffersListToolbarSwitch == null) {
            newOffersListToolbarSwitch = getActivity().findViewById(R.id.newOffersListToolbarSwitch);
        }
        // On the first call the switch is set before any listener is attached, so this initial
        // state is not written back.
        newOffersListToolbarSwitch.setChecked(isNewEnabled);

        newOffersListToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the switch fires the change listener below, so every tap is saved from
                // that one place.
                newOffersListToolbarSwitch.setChecked(!newOffersListToolbarSwitch.isChecked());
            }
        });
        newOffersListToolbarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = PrefManager.getAppPreferences().edit();
                editor.putBoolean("com.mainapp.demobitrix_preference_settings_new", isChecked);
                editor.apply();
            }
        });
    }

    /**
     * Reloads the list into the existing adapter. When the adapter is null, only the field is
     * updated.
     */
    public void updateNewOffers() {
       offers = OfferRepository.getNewOffers();
       if (offerListAdapter != null) {
           offerListAdapter.setOffers(offers);
           offerListAdapter.notifyDataSetChanged();
       }
    }

    /**
     * show toolbar
     */
    private void showBar() {
        // Visibility is restored first because the toolbar is hidden with GONE elsewhere, and an
        // animation alone would not show it.
        newOffersListToolbar.setVisibility(View.VISIBLE);
        // slide toolbar back to its original position
        newOffersListToolbar.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator());
    }

    /**
     * hide toolbar
     */
    private void hideBar() {
        // slide toolbar up by its height
        newOffersListToolbar.animate().translationY(-newOffersListToolbar.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slider restarts only if data exists and initSlider got far enough to set the
        // container. initSlider returns early on empty data and leaves the container null.
        newOffersListToolbar.setVisibility(View.GONE);

        if (sliderList != null && !sliderList.isEmpty()) {
            if (sliderPagerContainer != null) {
                sliderPagerContainer.setVisibility(View.VISIBLE);
                startSlider();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the slider and clears every pending Handler task, including a wrap jump that is
        // still queued.
        if (sliderPagerContainer != null) {
            sliderPagerContainer.setVisibility(View.GONE);
            stopSlider();
        }
    }

    /**
     * Empty or null data leaves every slider field unset. The adapter is reused if it already
     * exists; onDestroyView nulls it, so a recreated view builds a new one.
     */
    private void initSlider(List<Slider> data, View parentView) {
        Timber.v("initSlider");
        if (data == null || data.isEmpty()) {
            return;
        }

        // slider image
        sliderPagerContainer = parentView.findViewById(R.id.rl_main_slider_container);
        // Sets the container's own layout params back unchanged; this only requests a new layout
        // pass.
        ViewGroup.LayoutParams layoutParams = sliderPagerContainer.getLayoutParams();
        sliderPagerContainer.setLayoutParams(layoutParams);
        sliderPager = parentView.findViewById(R.id.vp_main_slider);
        llOfferImagesIndicator = parentView.findViewById(R.id.ll_main_slider_indicator);
        if (sliderPager != null) {
            if (sliderAdapter == null) {
                sliderAdapter = new SliderAdapter(getChildFragmentManager(), data);
            }
            sliderPager.setAdapter(sliderAdapter);
            // Page 1 is the first real item, shown without animation.
            sliderPager.setCurrentItem(1, false);
            initSlidesIndicator();
        }
    }

    private void initSlidesIndicator() {
        // With fewer than two items the indicator is hidden and no page listener is attached, so
        // no wrap handling runs.
        dotsCount = sliderAdapter.getItemCount();

        if (dotsCount < 2) {
            llOfferImagesIndicator.setVisibility(View.GONE);
            return;
        }
        llOfferImagesIndicator.setVisibility(View.VISIBLE);

        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getContext());
            dots[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the gap is 4 px on each side whatever the screen
            // density.
            params.setMargins(4, 0, 4, 0);
            llOfferImagesIndicator.addView(dots[i], params);
        }
        // The first dot is selected to match the starting page 1.
        dots[0].setImageDrawable(getContext().getResources().getDrawable(R.drawable.selecteditem_dot));
        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every selection, whether from a swipe or the auto-advance, resets the
                // five-second wait.
                lastEvent = System.currentTimeMillis();

                // Example with 3 items, pages 0..4. Landing on page 0 lights dot 2 and jumps to
                // page 3 after 400 ms. Landing on page 4 lights dot 0 and jumps to page 1. Landing
                // on page 2 lights dot 1. The jumps are posted on the fragment's handler, so
                // stopSlider cancels them too.
                if (position == 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sliderPager.setCurrentItem(sliderList.size(), false);
                        }
                    }, 400);
                    indicatorOnSlideChange(sliderList.size() - 1);
                } else if (position == sliderList.size() + 1) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sliderPager.setCurrentItem(1, false);
                        }
                    }, 400);
                    indicatorOnSlideChange(0);
                } else {
                    indicatorOnSlideChange(position - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Resets every dot, then selects dot i; i must be below dotsCount.
     */
    private void indicatorOnSlideChange(int i) {
        for (int j = 0; j < dotsCount; j++) {
            dots[j].setImageDrawable(getContext().getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Имитируем метод postDelayed для View, используя хендлер фрагмента
     */
    private void postDelayed(Runnable r, int delay) {
        // Routing the call through the handler lets stopSlider remove these tasks along with the
        // slider ticks.
        handler.postDelayed(r, delay);
    }

    /**
     * Метод запуска слайдера - используем хендлер и постинг отложенных задач
     */
    private void startSlider() {
        // The first tick comes after one second, and each tick reposts itself every five seconds
        // until stopSlider runs. For example, a swipe at t=0 means the tick at t=3 s skips and the
        // one at t=8 s advances. Advancing from the last real page lands on page size+1, which the
        // listener wraps back to page 1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastEvent >= FIVE_SECOND) {
                    int nextItem = sliderPager.getCurrentItem() + 1;
                    sliderPager.setCurrentItem(nextItem, true);
                }
                handler.postDelayed(this, FIVE_SECOND);
            }
        }, ONE_SECOND);
    }

    /**
     * Метод окончания работы слайдера - убираем все задачи с хендлера
     */
    private void stopSlider() {
        // A null token matches every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onDestroyView() {
        // sliderList is cleared too, so a recreated view depends on onViewCreated reloading it.
        // Slider tasks have already been removed by onPause.
        newOffersRecyclerView = null;
        offerListAdapter = null;
        newOffersEmptyTextView = null;
        newOffersListToolbar = null;
        newOffersListToolbarSwitch = null;
        sliderList = null;
        sliderAdapter = null;
        sliderPagerContainer = null;
        sliderPager = null;
        llOfferImagesIndicator = null;
        dots = null;
        super.onDestroyView();
    }
}
