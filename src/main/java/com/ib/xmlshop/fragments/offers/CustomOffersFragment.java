/*
 * Shows a list of offers chosen by the "type" argument (category, vendor or custom query) beneath
 * an auto-advancing image slider. onViewCreated loads the offers from OfferRepository, switches
 * between the empty message and the RecyclerView, and builds the list through initTypeRecyclerView
 * using the stored view type. The slider pager has two extra edge pages for wrap-around. Its page
 * listener maps pages to indicator dots and jumps back from those edges. onResume starts and
 * onPause stops a one-second Handler tick that advances the pager after five idle seconds, and all
 * delayed work goes through one shared Handler.
 */
package com.ib.xmlshop.fragments.offers;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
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
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Класс отвечает за список акций и новостей
 */
public class CustomOffersFragment extends BaseFragment {
  /**
   * Poll interval of the auto-advance tick in startSlider.
   */
  private static final long ONE_SECOND = TimeUnit.SECONDS.toMillis(1);
  /**
   * Idle time since the last page selection that the tick requires before it advances the slider.
   */
  private static final long FIVE_SECOND = TimeUnit.SECONDS.toMillis(5);

  /**
   * Value of the "type" argument. Only "category", "vendor" and "custom" load offers; any other
   * value leaves the list empty.
   */
  private String type;
  private Long categoryId;
  private String vendor;
  private Double minPrice;
  private Double maxPrice;

  private String query;

  private RecyclerView customOffersRecyclerView;
  private OfferListAdapter offerListAdapter;
  private TextView customOffersEmptyTextView;
  /**
   * Time in ms of the last page selection. onPageSelected resets it for user swipes and automatic
   * advances alike, so the slider waits five seconds after either.
   */
  private long lastEvent = System.currentTimeMillis();
  /**
   * Starts as an empty list, so the emptiness check works when no branch loads data. A repository
   * call may replace it with null, which is also treated as empty.
   */
  private List<Offer> offers = new ArrayList<>();

  private List<Slider> sliderList;
  private SliderAdapter sliderAdapter;
  /**
   * One indicator view per adapter item, built in initSlidesIndicator; index 0 stands for the
   * first real slide.
   */
  private ImageView[] dots;
  private int dotsCount;

  /**
   * Shared by the auto-advance tick and the 400 ms wrap-around jumps, so stopSlider clears both
   * kinds of work at once.
   */
  private Handler handler = new Handler();

  private RelativeLayout sliderPagerContainer;
  private ViewPager sliderPager;
  private LinearLayout llOfferImagesIndicator;

  public CustomOffersFragment() {
    // Required empty public constructor
  }

  /**
   * Attaches the bundle that onViewCreated reads ("type", "category", "vendor", "query", "main").
   */
  public static CustomOffersFragment newInstance(Bundle args) {
    CustomOffersFragment fragment = new CustomOffersFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_custom_offers, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    hideShareToolbarIcon();

    customOffersEmptyTextView = view.findViewById(R.id.customOffersEmptyTextView);
    customOffersRecyclerView = view.findViewById(R.id.customOffersRecyclerView);

    NestedScrollView sv = view.findViewById(R.id.sv_custom_offers);
    // The fragment itself is passed as the listener, so the inherited class supplies the
    // NestedScrollView scroll callback.
    sv.setOnScrollChangeListener(this);

    // With arguments whose "main" is not "true", the news title and back navigation are set. With
    // "main" equal to "true" the toolbar is left alone. Without arguments the navigation news
    // title is used instead.
    if (getArguments() != null) {
      if (!"true".equals(getArguments().getString("main"))) {
        setToolbarTitle(SettingsProvider.getInstance().getNewsTitle());
        setToolbarBackNavigation();
      }
    } else {
      setToolbarTitle(SettingsProvider.getInstance().getNavTitleNews());
      setToolbarBackNavigation();
    }


    Bundle args = getArguments();
    type = args != null ? args.getString("type") : null;

    // The equals checks are false when type is null, so args is only read inside a branch when the
    // bundle was present.
    if ("category".equals(type)) {
      // Bundle.getLong returns 0 for a missing key, so 0 counts as no category and leaves the list
      // empty.
      categoryId = args.getLong("category");
      if (!categoryId.equals(0L)) {
        offers = OfferRepository.getOffersByCategory(categoryId, null);
      }

    } else if ("vendor".equals(type)) {
      vendor = args.getString("vendor");
      if (vendor != null && vendor.length() > 0) {
        offers = OfferRepository.getOffersByVendor(vendor, null);
      }

    } else if ("custom".equals(type)) {
      query = args.getString("query");
      if (query != null && query.length() > 0) {
        offers = OfferRepository.getOffersByCustomQuery(query);
      }
    }

    if (offers == null || offers.size() == 0) {
      customOffersEmptyTextView.setVisibility(View.VISIBLE);
      customOffersRecyclerView.setVisibility(View.GONE);
    } else {
      customOffersEmptyTextView.setVisibility(View.GONE);
      customOffersRecyclerView.setVisibility(View.VISIBLE);

      // Reuses the layout type stored by the base fragment. On first use it defaults to GRID and
      // saves that choice through setTypeView before building.
      TypeRecyclerView typeRecyclerView = getTypeView();
      if (typeRecyclerView != null) {
        initTypeRecyclerView(typeRecyclerView);
      } else {
        typeRecyclerView = TypeRecyclerView.GRID;
        setTypeView(typeRecyclerView);
        initTypeRecyclerView(typeRecyclerView);
      }
    }

    //init new slider
    sliderList = CommonDataRepository.getSliderData();
    // The slider is set up whether or not any offers were found; initSlider returns early when
    // there are no slides.
    initSlider(sliderList, view);
  }

  @Override
  public void onResume() {
    super.onResume();

    //new slider
    if (sliderList != null && !sliderList.isEmpty() && sliderPagerContainer != null) {
      // The container is non-null only when initSlider found slides and bound it, so a fragment
      // without slides skips starting the tick.
      sliderPagerContainer.setVisibility(View.VISIBLE);
      startSlider();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Hiding the container and clearing the handler stops both the tick and any pending wrap jump
    // while the fragment is not resumed.
    if (sliderPagerContainer != null) {
      sliderPagerContainer.setVisibility(View.GONE);
      stopSlider();
    }
  }

  /**
   * Builds a fresh adapter over the current offers on every call. LIST uses a linear layout, GRID
   * uses the column count from Utils, and COLUMN uses a one-span grid with grid-style cells. The
   * method returns without effect before the view exists or after onDestroyView.
   */
  public void initTypeRecyclerView(TypeRecyclerView typeRecyclerView) {

    if (customOffersRecyclerView == null) {
      return;
    }

    if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
      offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
      offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
      customOffersRecyclerView.setHasFixedSize(true);
      customOffersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      customOffersRecyclerView.setNestedScrollingEnabled(false);
      customOffersRecyclerView.setAdapter(offerListAdapter);
    } else {
      offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
      offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);
      int number = Utils.getRVColumnsNumber(getContext());
      // Example: if Utils reports 3 columns, COLUMN still yields a 1-span grid while the adapter
      // stays in GRID mode.
      if (TypeRecyclerView.COLUMN.equals(typeRecyclerView)) {
        number = 1;
      }
      GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
          number);
      offerListAdapter.setGridSpanCount(number);
      customOffersRecyclerView.setHasFixedSize(true);
      customOffersRecyclerView.setLayoutManager(gridLayoutManager);
      customOffersRecyclerView.setNestedScrollingEnabled(false);
      customOffersRecyclerView.setAdapter(offerListAdapter);
    }
  }

  /**
   * Binds the container, pager and indicator only when slides exist; otherwise these fields stay
   * null and onResume and onPause skip slider work. Page 1 is the start page because the listener
   * treats 0 and size+1 as edge pages.
   */
  private void initSlider(List<Slider> sliderList, View view) {
    Timber.v("initSlider");
    if (sliderList == null || sliderList.isEmpty()) {
      return;
    }

    sliderPagerContainer = view.findViewById(R.id.rl_main_slider_container);
    ViewGroup.LayoutParams sliderPagerContainerLayoutParams  = sliderPagerContainer.getLayoutParams();

    sliderPager = view.findViewById(R.id.vp_main_slider);


    llOfferImagesIndicator = view.findViewById(R.id.ll_main_slider_indicator);

    if (sliderPager != null) {
      if (sliderAdapter == null) {
        // Built with the child fragment manager. onDestroyView clears it, so a recreated view gets
        // a new adapter.
        sliderAdapter = new SliderAdapter(getChildFragmentManager(), sliderList);
      }
      sliderPager.setAdapter(sliderAdapter);
      sliderPager.setCurrentItem(1, false);
      initSlidesIndicator();
    }
  }

  private void initSlidesIndicator() {
    dotsCount = sliderAdapter.getItemCount();

    // With fewer than two items the indicator is hidden and no page listener is installed, so dots
    // stays null.
    if (dotsCount < 2) {
      llOfferImagesIndicator.setVisibility(View.GONE);
      return;
    } else {
      llOfferImagesIndicator.setVisibility(View.VISIBLE);
    }

    dots = new ImageView[dotsCount];

    for (int i = 0; i < dotsCount; i++) {
      dots[i] = new ImageView(getContext());
      dots[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.nonselecteditem_dot));

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // Margins are in pixels, giving 4 px on each side of every dot.
      params.setMargins(4, 0, 4, 0);

      llOfferImagesIndicator.addView(dots[i], params);
    }

    // Marks the first dot as selected to match start page 1.
    dots[0].setImageDrawable(getContext().getResources().getDrawable(R.drawable.selecteditem_dot));
    dots[0].setColorFilter(SettingsProvider.getInstance().getDotColor());

    sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      // With N slides, position 0 highlights dot N-1 and after 400 ms jumps without animation to
      // page N. Position N+1 highlights dot 0 and jumps to page 1. Any other position p highlights
      // dot p-1. Example with N=3: swiping back from page 1 to 0 highlights dot 2, then the pager
      // lands on page 3.
      @Override
      public void onPageSelected(final int position) {
        lastEvent = System.currentTimeMillis();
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
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //nothing to do here
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        //nothing to do here
      }
    });
  }

  /**
   * Resets every dot to the unselected drawable with no tint. Only selectedPosition then gets the
   * selected drawable, tinted with the configured dot color, so it must lie within 0..dotsCount-1.
   */
  private void indicatorOnSlideChange(int selectedPosition) {
    for (int i = 0; i < dotsCount; i++) {
      dots[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.nonselecteditem_dot));
      dots[i].setColorFilter(null);
    }

    dots[selectedPosition].setImageDrawable(getContext().getResources().getDrawable(R.drawable.selecteditem_dot));
    dots[selectedPosition].setColorFilter(SettingsProvider.getInstance().getDotColor());
  }

  /**
   * Routes the wrap-around jumps through the shared handler so stopSlider can cancel them.
   */
  private void postDelayed(Runnable runnable, int timeout) {
    handler.postDelayed(runnable, timeout);
  }

  /**
   * Example: with lastEvent at t=0, the checks at 1 to 4 s do nothing and at 5 s the pager
   * advances with animation. That selection resets lastEvent, so the next advance comes near 10 s.
   * The runnable reposts itself every second until stopSlider removes it.
   */
  private void startSlider() {
    handler.postDelayed(new Runnable() {
      public void run() {
        if (System.currentTimeMillis() - lastEvent >= FIVE_SECOND) {
          sliderPager.setCurrentItem(sliderPager.getCurrentItem() + 1, true);
        }
        handler.postDelayed(this, ONE_SECOND);
      }
    }, ONE_SECOND);
  }

  /**
   * Passing null removes every pending callback and message on the handler, including the
   * wrap-around jumps.
   */
  private void stopSlider() {
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onDestroyView() {
    // Drops the view references and slider state so onViewCreated rebuilds them; offers, type and
    // the filter fields are kept.
    customOffersRecyclerView = null;
    offerListAdapter = null;
    customOffersEmptyTextView = null;
    sliderList = null;
    sliderAdapter = null;
    sliderPagerContainer = null;
    sliderPager = null;
    llOfferImagesIndicator = null;
    dots = null;
    super.onDestroyView();
  }

}
