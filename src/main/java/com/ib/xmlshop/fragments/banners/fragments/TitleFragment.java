/*
 * Home screen: it builds a vertical stack of section fragments from the TitleDisplay list held by
 * TitleViewModel, and reacts to cart and favourite events from the activity's MainViewModel. The
 * view model owns loading. This fragment observes its status LiveData and hands each state to a
 * StatusSwitch given this fragment as its LoadCallBacks; those methods here flip the loading,
 * content and error layouts. Each newly set list replaces all child fragments with one per entry,
 * in list order. Pull-to-refresh, the error layout's update button and the snackbar action all ask
 * the view model to load again.
 */
package com.ib.xmlshop.fragments.banners.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.StatusSwitch;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.banners.fragments.banner.BannerDisplayFragment;
import com.ib.xmlshop.fragments.banners.fragments.category.CategoryOffersDisplayFragment;
import com.ib.xmlshop.fragments.banners.fragments.fixedbanners.DeliveryIntervalsFragment;
import com.ib.xmlshop.fragments.banners.fragments.fixedbanners.FourFixedBannersDisplayFragment;
import com.ib.xmlshop.fragments.banners.fragments.offers.OffersHorizontalDisplayFragment;
import com.ib.xmlshop.fragments.banners.fragments.offers.OffersVerticalDisplayFragment;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.fragments.offer.options.OfferOptionSelectorView;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import timber.log.Timber;

public class TitleFragment extends BaseFragment implements LoadCallBacks {

    private View layoutLoading;
    private SwipeRefreshLayout layoutContent;
    private View layoutError;
    /**
     * Created with this fragment as its LoadCallBacks target, and driven only from the status
     * observer in onViewCreated.
     */
    private StatusSwitch statusSwitch = new StatusSwitch(this);

    /**
     * The last list applied to the child fragments. The display observer compares it by reference,
     * not by content.
     */
    private List<TitleDisplay> displays;

    private TitleViewModel viewModel;
    private CompositeDisposable disposable = new CompositeDisposable();

    private Snackbar snackbar;

    public TitleFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Timber.v("TITLE FRAGMENT CREATED");
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model, and the load its constructor starts, survive
        // view recreation and configuration changes. They end only when this fragment is finally
        // destroyed.
        viewModel = ViewModelProviders.of(this).get(TitleViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Timber.v("TITLE FRAGMENT ON VIEW CREATE");
        return inflater.inflate(R.layout.fragment_title, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Timber.v("TITLE FRAGMENT ON VIEW CREATED");
        // Taken from the activity, so this fragment sees the same cart events and popup requests
        // as any other user of that activity's MainViewModel.
        MainViewModel mainViewModel = MainViewModel.getViewModel(requireActivity());

        // если включен выбор города то ничего не показываем.
        if (!SettingsProvider.getInstance().isCitySelectionEnabled()){
            mainViewModel.getPopup("enter_app");
        }

        // Observed with the view lifecycle owner, so this observer goes away with the view and the
        // next view adds a fresh one. Add, remove and count changes all refresh both cart
        // indicators reached through getListener().
        mainViewModel.getCartEvents().observe(getViewLifecycleOwner(), event -> {
            switch (event) {
                case ADD_TO_CART:
                    Toast.makeText(requireContext(), R.string.toast_cart_added, Toast.LENGTH_SHORT).show();
                    getListener().setDrawerCartIndicatorValue();
                    getListener().refreshCartIndicator();
                    break;
                case REMOVE_FROM_CART:
                    Toast.makeText(requireContext(), R.string.toast_cart_deleted, Toast.LENGTH_SHORT).show();
                    getListener().setDrawerCartIndicatorValue();
                    getListener().refreshCartIndicator();
                    break;
                case COUNT_CHANGE:
                    getListener().setDrawerCartIndicatorValue();
                    getListener().refreshCartIndicator();
                    break;
                case CANT_ADD:
                    // CANT_ADD carries its own text in the event, so the toast shows
                    // event.getMessage() rather than a fixed string resource.
                    Toast.makeText(requireContext(), event.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                case ADD_FAV:
                    Toast.makeText(requireContext(), R.string.toast_favorite_added, Toast.LENGTH_SHORT).show();
                    break;
                case REMOVE_FAV:
                    Toast.makeText(requireContext(), R.string.toast_favorite_delete, Toast.LENGTH_SHORT).show();
                    break;
                case MAKE_SELECTION:
                    // For MAKE_SELECTION, a bottom sheet with an OfferOptionSelectorView for
                    // event.getOffer() is shown. Its button adds the offer to the cart and closes
                    // the sheet only once getSelectedId() is non-null.
                    View viewSelector = LayoutInflater.from(requireContext()).inflate(R.layout.option_selection_view, null);

                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext());
                    OfferOptionSelectorView optionSelectorView = viewSelector.findViewById(R.id.option_selector);
                    Button addToCart = viewSelector.findViewById(R.id.btn_option_add_to_cart);
                    addToCart.setTextColor(SettingsProvider.getInstance().getOfferAddToCartCatalogTextColor());
                    Utils.applyColorToDrawable(addToCart.getBackground(), SettingsProvider.getInstance().getOfferAddToCartCatalogColor());
                    addToCart.setOnClickListener(b -> {
                        if (optionSelectorView.getSelectedId() != null) {
                            mainViewModel.addToCart(event.getOffer());
                            bottomSheetDialog.dismiss();
                        } else {
                            // Otherwise the missing option names are joined into one lower-cased
                            // message. For unselected ["Size", "Color"] the first name gets a
                            // leading space and the rest get ", ", giving "Выберите size, color".
                            StringBuilder stringBuilder = new StringBuilder("Выберите");
                            List<String> unselected = optionSelectorView.requestUnselectedOptions();
                            for (int i = 0; i < unselected.size(); i++) {

                                if (i == 0) {
                                    stringBuilder.append(" ")
                                            .append(unselected.get(i).toLowerCase());
                                } else {
                                    stringBuilder.append(", ").append(unselected.get(i).toLowerCase());
                                }

                            }
                            Toast.makeText(requireContext(), stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    optionSelectorView.setOptions(event.getOffer(), null);
                    bottomSheetDialog.setContentView(viewSelector);
                    // Cancelling the sheet, by back press or a tap outside, clears the options
                    // chosen on the offer. The dismiss() after a successful add does not trigger
                    // this listener, so those options are kept.
                    bottomSheetDialog.setOnCancelListener(dialog -> event.getOffer().getSelectedOptions().clear());
                    bottomSheetDialog.setOnDismissListener(dialog -> {
                    });
                    bottomSheetDialog.show();

                    break;
                case ALREADY_IN_CART:
                    Toast.makeText(requireContext(), R.string.toast_cart_exist, Toast.LENGTH_SHORT).show();
                    break;
            }
        });

        super.onViewCreated(view, savedInstanceState);
        setToolbarTitleShowLogo(SettingsProvider.getInstance().getToolbarTitle());

        layoutLoading = view.findViewById(R.id.layout_loading);
        layoutContent = view.findViewById(R.id.layout_content);
        layoutError = view.findViewById(R.id.layout_error);
        NestedScrollView nestedScrollView = view.findViewById(R.id.nsv_title);
        // Passing this compiles only because a supertype of this fragment implements
        // NestedScrollView.OnScrollChangeListener; this class itself has no scroll handler.
        nestedScrollView.setOnScrollChangeListener(this);

        // Pull-to-refresh clears the view model's stored copy before reloading, then stops the
        // swipe spinner at once and leaves progress to the status observer. A refresh that arrives
        // during a running load is ignored by loadBanners.
        layoutContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.clearCache();
                viewModel.loadBanners();
                layoutContent.setRefreshing(false);
            }
        });

        // Retry from the error layout. Like the other triggers, it does nothing while a load is
        // already running.
        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.loadBanners();
            }
        });

        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoadingStatus>() {
            @Override
            public void onChanged(LoadingStatus status) {

                // Every state dismisses an open snackbar and switches the layouts through
                // StatusSwitch.
                switch (status) {
                    case LOADING:
                        statusSwitch.showLoading();
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                        break;
                    case SHOW_CONTENT:
                        statusSwitch.showSuccess();
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                        break;
                    case ERROR:
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                        statusSwitch.showError();
                        break;
                }

            }
        });

        viewModel.getDisplay().observe(getViewLifecycleOwner(), new Observer<List<TitleDisplay>>() {
            @Override
            public void onChanged(List<TitleDisplay> titleDisplays) {
                // Reference check: when observation restarts for a new view, the LiveData delivers
                // the same list object again, and that delivery is skipped. Only a list the view
                // model has newly set triggers a rebuild.
                if (titleDisplays != displays) {
                    displays = titleDisplays;

                    // удаляем все фрагменты, что есть.
                    for (Fragment f : getChildFragmentManager().getFragments()) {
                        // commitNow removes each child synchronously, so the container lookup
                        // below already sees the removals.
                        getChildFragmentManager().beginTransaction().remove(f).commitNow();
                    }

                    if (getChildFragmentManager().findFragmentById(R.id.ll_title_container) == null) {
                        // One child fragment per entry is added, in list order, to
                        // ll_title_container with a fade. The displayType string picks the class:
                        // both "categories" and "categoriesApi" map to
                        // CategoryOffersDisplayFragment, and an unknown type adds nothing. These
                        // commits are asynchronous and run after this observer returns.
                        for (TitleDisplay display : titleDisplays) {
                            switch (display.displayType) {
                                case "banner":
                                    getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                            .add(R.id.ll_title_container, BannerDisplayFragment.newInstance(display)).commit();
                                    break;
                                case "grid":
                                    getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                            .add(R.id.ll_title_container, OffersVerticalDisplayFragment.newInstance(display)).commit();
                                    break;
                                case "fixed_banner":
                                    getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                            .add(R.id.ll_title_container, FourFixedBannersDisplayFragment.newInstance(display)).commit();
                                    break;
                                case "side_slide":
                                    getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                            .add(R.id.ll_title_container, OffersHorizontalDisplayFragment.newInstance(display)).commit();
                                    break;
                                case "categories":
                                case "categoriesApi":
                                    getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                            .add(R.id.ll_title_container, CategoryOffersDisplayFragment.newInstance(display)).commit();
                                    break;
                                case "deliveryIntervals":
                                    getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                            .add(R.id.ll_title_container, DeliveryIntervalsFragment.newInstance(display)).commit();
                                    break;
                            }

                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the view model asks its LoginTracker whether a refresh is needed, and if
        // so it drops the cache and reloads.
        viewModel.checkLogin();
    }

    @Override
    public void showLoading() {
        layoutLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingAndContent() {

    }

    @Override
    public void showContent() {
        layoutContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        // INVISIBLE rather than GONE keeps the swipe layout's space in the layout.
        layoutContent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError() {
        layoutError.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        layoutError.setVisibility(View.GONE);
    }


    /**
     * Builds a long connection-error snackbar on the layout from getCoordinatorLayout(), when
     * there is one, with an action that reloads the banners. The instance is kept so that status
     * changes and onDestroyView can dismiss it.
     */
    public void showSnackBar() {
        if (getCoordinatorLayout() != null) {
            snackbar = Snackbar.make(getCoordinatorLayout(), R.string.connection_error, Snackbar.LENGTH_LONG)
                    .setAction("Обновить", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewModel.loadBanners();
                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            snackbar.show();
        }

    }



    @Override
    public void onPause() {
        disposable.clear();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The snackbar is dismissed and every view reference dropped, so nothing keeps the
        // destroyed view hierarchy alive until the next onViewCreated.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        layoutLoading = null;
        layoutContent = null;
        layoutError = null;
        snackbar = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        disposable.dispose();
        super.onDestroy();
    }

}
