/*
 * Hosts the welcome slideshow: a ViewPager of FeatureImageFragment pages, a row of indicator dots,
 * an optional title and description, and a Skip button. Data comes from WelcomeViewModel, whose
 * settings LiveData restyles the views and whose page-list LiveData builds the dots and the pager
 * adapter. The host context must implement FeatureCallback; it is held weakly and told to skip
 * when Skip is pressed on the last page. A fullscreen flag from the view model selects a layout
 * without text, and every title or description update is guarded by it.
 */
package com.ib.xmlshop.fragments.welcome.presentation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.welcome.presentation.model.WelcomeItemView;
import com.ib.xmlshop.fragments.welcome.presentation.model.WelcomeSettingsView;
import com.ib.xmlshop.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class WelcomeFragment extends Fragment {

  private ViewPager vp_features;
  private TextView tvSkip;
  private RecyclerView rv_indicators;
  /**
   * One adapter per fragment instance, kept across view recreation and set on each new
   * RecyclerView when the page list arrives.
   */
  private IndicatorAdapter adapter = new IndicatorAdapter();
  /**
   * Held weakly so the fragment does not keep its host reachable; get() can return null once the
   * host is gone.
   */
  private WeakReference<FeatureCallback> callback;
  private WelcomeViewModel viewModel;
  private TextView tvFeatureTitle;
  private TextView tvFeatureDescription;
  /**
   * Captured in onCreateView so later text updates follow the same choice as the layout that was
   * actually inflated, even if the setting changes afterwards.
   */
  private boolean fullscreen;

  public WelcomeFragment() {
    // Required empty public constructor
  }

  public static WelcomeFragment newInstance() {
    WelcomeFragment fragment = new WelcomeFragment();
    return fragment;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException when the host does not implement FeatureCallback.
    callback = new WeakReference<>((FeatureCallback) context);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The ViewModel outlives configuration changes; init skips reloading pages it already loaded
    // but requests settings again on each call.
    viewModel = ViewModelProviders.of(this).get(WelcomeViewModel.class);
    viewModel.init();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    fullscreen = viewModel.isFullscreen();
    if (fullscreen) {
      return inflater.inflate(R.layout.features_showcase_fragment_no_text, container, false);
    } else {
      return inflater.inflate(R.layout.features_showcase_fragment, container, false);
    }
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    vp_features = view.findViewById(R.id.vp_feature_slider);
    tvSkip = view.findViewById(R.id.tv_skip);
    rv_indicators = view.findViewById(R.id.rv_slider_indicator);
    tvFeatureTitle = view.findViewById(R.id.tv_feature_title);
    tvFeatureDescription = view.findViewById(R.id.tv_feature_description);
    tvSkip.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Before the last page, Skip moves forward one page. On the last page, or when no pages are
        // set, it calls skip(), but only if the host is still alive.
        PagerAdapter pagerAdapter = vp_features.getAdapter();
        if (pagerAdapter != null && pagerAdapter.getCount() - 1 !=
            vp_features.getCurrentItem()) {
          vp_features.setCurrentItem(vp_features.getCurrentItem() + 1);
        } else {
          FeatureCallback callback;
          if ((callback = WelcomeFragment.this.callback.get()) != null) {
            callback.skip();
          }
        }
      }
    });

    // Fallback styling shown until the settings LiveData delivers its first value.
    view.setBackgroundColor(getResources().getColor(R.color.darkGrey));
    tvSkip.setTextColor(Color.WHITE);

    // Keeps two pages on each side of the current one alive instead of the default one.
    vp_features.setOffscreenPageLimit(2);

    // Bound to the view lifecycle, so updates stop when the view is destroyed and a recreated view
    // receives the latest value again.
    viewModel.getSettings().observe(getViewLifecycleOwner(), new Observer<WelcomeSettingsView>() {
      @Override public void onChanged(WelcomeSettingsView welcomeSettingsView) {
        tvSkip.setTextColor(welcomeSettingsView.skipButtonColor);

        // The Skip background is tinted with a color from SettingsProvider, not from the welcome
        // settings.
        Utils.applyColorToDrawable(tvSkip.getBackground(),
            SettingsProvider.getInstance().getCityButtonColor());
        view.setBackgroundColor(welcomeSettingsView.backgroundColor);
        adapter.setSelectedColor(welcomeSettingsView.indicatorSelectedColor);
        adapter.setNormalColor(welcomeSettingsView.indicatorColor);
        // Needed because the color setters alone do not redraw dots that are already bound.
        adapter.notifyDataSetChanged();
        if (!fullscreen) {
          tvFeatureTitle.setTextColor(welcomeSettingsView.titleTextColor);
          tvFeatureDescription.setTextColor(welcomeSettingsView.descriptionTextColor);
          tvFeatureTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, welcomeSettingsView.titleTextSize);
          tvFeatureDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,
              welcomeSettingsView.descriptionTextSize);
        }
      }
    });

    viewModel.getDisplays().observe(getViewLifecycleOwner(), new Observer<List<WelcomeItemView>>() {
      @Override public void onChanged(final List<WelcomeItemView> featureDisplays) {
        // Nothing is built for an empty list, so the pager keeps no adapter and Skip goes straight
        // to skip().
        if (featureDisplays == null || featureDisplays.size() == 0) return;
        // Example: three pages give [true, false, false], with the first dot selected.
        List<Boolean> items = new ArrayList<>();
        for (int i = 0; i < featureDisplays.size(); i++) {
          if (i == 0) {
            items.add(true);
          } else {
            items.add(false);
          }
        }

        adapter.setIndicators(items);
        rv_indicators.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The listener captures this delivery's list, so the selected position indexes into the
        // same pages the adapter below shows.
        vp_features.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override public void onPageScrolled(int position, float positionOffset,
              int positionOffsetPixels) {
          }

          @Override public void onPageSelected(int position) {
            WelcomeItemView featureDisplayView = featureDisplays.get(position);
            adapter.setSelected(position);
            if (!fullscreen) {
              tvFeatureTitle.setText(featureDisplayView.title);
              tvFeatureDescription.setText(featureDisplayView.description);
            }
          }

          @Override public void onPageScrollStateChanged(int state) {
          }
        });
        // Pages belong to the child fragment manager, so they are owned by this fragment, and only
        // the visible page is moved to resumed.
        vp_features.setAdapter(
            new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
              @Override public Fragment getItem(int position) {
                WelcomeItemView d = featureDisplays.get(position);
                // newInstance takes the background first, then the foreground image.
                return FeatureImageFragment.newInstance(d.bg_image, d.image);
              }

              @Override public int getCount() {
                return featureDisplays.size();
              }

              @Override
              public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
                try {
                  super.restoreState(state, loader);
                } catch (Exception e) {
                  Timber.e(e);
                }
              }
            });
        // Setting the adapter does not fire onPageSelected for the page already showing, so the
        // dots and texts are synced here with whatever item the pager reports as current.
        WelcomeItemView featureDisplayView = featureDisplays.get(vp_features.getCurrentItem());
        adapter.setSelected(vp_features.getCurrentItem());
        if (!fullscreen) {
          tvFeatureTitle.setText(featureDisplayView.title);
          tvFeatureDescription.setText(featureDisplayView.description);
        }
      }
    });
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
}
