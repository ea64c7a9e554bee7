/*
 * Shows one offer. The fragment builds and styles its views, then attaches itself to an
 * OfferDetailPresenter, which calls back through the OfferDetailView methods to fill in prices,
 * images, lists, options and cart state. Taps go the other way: listeners check that the offer is
 * loaded and, for cart actions, the login rules, and only then call the presenter. State that must
 * outlive a rebuilt view, such as the image page, the last image list and the extra-display and
 * grouping keys, lives in fields and partly in the saved bundle. The view fields are nulled in
 * onDestroyView, so several view methods return early while the view is gone.
 */
package com.ib.xmlshop.fragments.offer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.adapters.ArticlesAdapter;
import com.ib.xmlshop.adapters.GalleryAdapter;
import com.ib.xmlshop.adapters.NewsAdapter;
import com.ib.xmlshop.adapters.OfferAdditionsAdapter;
import com.ib.xmlshop.adapters.OfferOptionsAdapter;
import com.ib.xmlshop.adapters.RecOffersAdapter;
import com.ib.xmlshop.data.json.AdvanvedOfferOptions;
import com.ib.xmlshop.data.json.DisplayItem;
import com.ib.xmlshop.data.json.ExtraDisplay;
import com.ib.xmlshop.data.json.StockKeepingUnit;
import com.ib.xmlshop.data.model.Article;
import com.ib.xmlshop.data.model.News;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferOptions;
import com.ib.xmlshop.data.model.OptionVariant;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.offer.options.OfferOptionSelectorView;
import com.ib.xmlshop.fragments.offer.options.OptionsSelectorListener;
import com.ib.xmlshop.fragments.showcase.DisplayGroupingFragment;
import com.ib.xmlshop.fragments.showcase.DisplayItemsFragment;
import com.ib.xmlshop.fragments.showcase.DisplayWebViewFragment;
import com.ib.xmlshop.fragments.showcase.GroupingFragment;
import com.ib.xmlshop.rework.feature.quantitypicker.presentation.ui.QuantityDialog;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;
import com.ib.xmlshop.views.CartButtonView;
import com.ib.xmlshop.views.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The offer screen. OfferDetailPresenter loads the offer and drives this view; the presenter is
 * kept in the fragment, so it survives while the fragment waits on the back stack and only the
 * view is detached and attached again.
 */
public class OfferDetailFragment extends BaseFragment implements OfferDetailView, OptionsSelectorListener,
        OfferOptionSelectorView.ParameterChangedListener, ImageGalleryPositionListener {

    /**
     * Argument key for the offer id; newInstance writes it and onCreate reads it back into
     * offerId.
     */
    public static final String OFFER_ID = "offerId";
    /**
     * With true the add dialog opens once the offer has been loaded from the server.
     */
    public static final String ADD_TO_CART = "ADD_TO_CART";

    /**
     * Key for the selected parameters of the offer, written in onSaveInstanceState; the whole
     * bundle is handed to presenter.onCreate on recreation.
     */
    private static final String KEY_PARAMETERS = "PARAMETERS";
    private static final String KEY_SELECTED_PRICE = "SELECTED_PRICE";
    private static final String KEY_EXTRA_DISPLAY = "EXTRA_DISPLAY";
    private static final String KEY_GROUPING = "GROUPING";
    /**
     * Prefix for the extra-display child fragments; the tag is this prefix plus a running index,
     * e.g. extra_display_0, extra_display_1.
     */
    private static final String TAG_EXTRA_DISPLAY = "extra_display_";
    private static final String TAG_GROUPING = "grouping";

    /**
     * Created once per fragment instance in onCreate and reused when only the view is rebuilt.
     */
    private OfferDetailPresenter presenter;
    private String offerId;

    /**
     * Page of the image pager, kept while the full-screen gallery is open.
     */
    private int imagePosition = 0;
    /**
     * Copy of the image list last put into the pager; showOfferImages compares against it to skip
     * rebuilding the same pager. A new view resets it to null.
     */
    private List<String> shownImages;
    /**
     * Gson JSON of the last ExtraDisplay set up, used as the key that tells setupExtraDisplay
     * whether the blocks are already present; it is also saved in the bundle.
     */
    private String shownExtraDisplay;
    /**
     * Last grouping string given to setGrouping, compared on the next call and saved in the
     * bundle.
     */
    private String shownGrouping;
    /**
     * Whether the presenter last asked for the bottom panel, so onResume can raise the chat button
     * margin again.
     */
    private boolean bottomPanelShown = false;
    /**
     * The original text of the add-to-cart label, captured in initViews so enableAddToCartButton
     * can restore it after disable() has put a message there.
     */
    private CharSequence addToCartText;

    private View progressBar;
    private View layoutError;
    private View contentView;
    private NestedScrollView scrollView;

    private View imagesContainer;
    private GalleryViewPager vpImages;
    private LinearLayout llImagesIndicator;
    private ImageButton btnFavorite;

    private TextView tvSalesNotes;
    private TextView tvName;
    private TextView tvProductStatus;
    private TextView tvStock;
    private TextView tvUpdateDate;

    private View priceContainer;
    private TextView tvPrice;
    private TextView tvOldPrice;
    private TextView tvFirstPriceDescription;
    private TextView tvSecondPrice;
    private TextView tvSecondOldPrice;
    private TextView tvSecondPriceDescription;
    private TextView tvPriceDescription;
    private View additionalPriceContainer;
    private TextView tvAdditionalPrice;
    private TextView tvAdditionalOldPrice;
    private TextView tvAdditionalPriceDescription;
    private TextView tvPriceOptions;
    private TextView tvMinQuantity;

    private OfferOptionSelectorView optionSelectorView;
    private RecyclerView rvOptions;
    private View additionsContainer;
    private RecyclerView rvAdditions;

    private WebView wvDescription;
    private Button btnLink;

    private View newsContainer;
    private RecyclerView rvNews;
    private View articlesContainer;
    private RecyclerView rvArticles;
    private View recContainer;
    private RecyclerView rvRec;

    private View bottomPanel;
    private View callButton;
    private CartButtonView cartButtonView;
    private View homeButton;

    /**
     * Puts only the offer id into the arguments; a caller that wants the add dialog has to put
     * ADD_TO_CART into the same bundle itself.
     */
    public static OfferDetailFragment newInstance(String id) {
        OfferDetailFragment fragment = new OfferDetailFragment();
        Bundle args = new Bundle();
        args.putString(OFFER_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called, which is where the share action is made
        // visible.
        setHasOptionsMenu(true);

        // With no arguments offerId stays null, and the presenter is created with that null.
        offerId = getArguments() != null ? getArguments().getString(OFFER_ID) : null;
        // The dialog is asked for only on the first creation, not again after a recreation.
        boolean addToCart = savedInstanceState == null && getArguments() != null
                && getArguments().getBoolean(ADD_TO_CART, false);

        // Restoring these keys lets setupExtraDisplay and setGrouping see that the child fragments
        // restored by the fragment manager are already in place, so they are not added again.
        if (savedInstanceState != null) {
            shownExtraDisplay = savedInstanceState.getString(KEY_EXTRA_DISPLAY);
            shownGrouping = savedInstanceState.getString(KEY_GROUPING);
        }

        // The same fragment instance keeps its presenter when onCreate runs again; a brand-new
        // instance after process death creates a fresh one.
        if (presenter == null) {
            presenter = new OfferDetailPresenter(offerId);
        }
        // The presenter gets the full saved bundle plus the one-time add-to-cart request computed
        // above.
        presenter.onCreate(savedInstanceState, addToCart);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offer_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookups run on every new view, since onDestroyView nulls all of these fields.
        progressBar = view.findViewById(R.id.offerFragmentProgressBar);
        layoutError = view.findViewById(R.id.layout_error);
        contentView = view.findViewById(R.id.offerFragmentContent);
        scrollView = view.findViewById(R.id.offerFragmentScrollView);

        imagesContainer = view.findViewById(R.id.offerFragmentImagesContainer);
        vpImages = view.findViewById(R.id.offerFragmentImagesPager);
        llImagesIndicator = view.findViewById(R.id.offerFragmentImagesIndicator);
        btnFavorite = view.findViewById(R.id.offerFragmentFavoriteButton);

        tvSalesNotes = view.findViewById(R.id.offerFragmentSalesNotes);
        tvName = view.findViewById(R.id.offerFragmentName);
        tvProductStatus = view.findViewById(R.id.offerFragmentProductStatus);
        tvStock = view.findViewById(R.id.offerFragmentStock);
        tvUpdateDate = view.findViewById(R.id.offerFragmentUpdateDate);

        priceContainer = view.findViewById(R.id.offerFragmentPriceContainer);
        tvPrice = view.findViewById(R.id.offerFragmentPrice);
        tvOldPrice = view.findViewById(R.id.offerFragmentOldPrice);
        tvFirstPriceDescription = view.findViewById(R.id.offerFragmentFirstPriceDescription);
        tvSecondPrice = view.findViewById(R.id.offerFragmentSecondPrice);
        tvSecondOldPrice = view.findViewById(R.id.offerFragmentSecondOldPrice);
        tvSecondPriceDescription = view.findViewById(R.id.offerFragmentSecondPriceDescription);
        tvPriceDescription = view.findViewById(R.id.offerFragmentPriceDescription);
        additionalPriceContainer = view.findViewById(R.id.offerFragmentAdditionalPriceContainer);
        tvAdditionalPrice = view.findViewById(R.id.offerFragmentAdditionalPrice);
        tvAdditionalOldPrice = view.findViewById(R.id.offerFragmentAdditionalOldPrice);
        tvAdditionalPriceDescription = view.findViewById(R.id.offerFragmentAdditionalPriceDescription);
        tvPriceOptions = view.findViewById(R.id.offerFragmentPriceOptions);
        tvMinQuantity = view.findViewById(R.id.offerFragmentMinQuantity);

        optionSelectorView = view.findViewById(R.id.offerFragmentOptionSelector);
        rvOptions = view.findViewById(R.id.offerFragmentOptionsRecyclerView);
        additionsContainer = view.findViewById(R.id.offerFragmentAdditionsContainer);
        rvAdditions = view.findViewById(R.id.offerFragmentAdditionsRecyclerView);

        wvDescription = view.findViewById(R.id.offerFragmentDescription);
        btnLink = view.findViewById(R.id.offerFragmentLinkButton);

        newsContainer = view.findViewById(R.id.offerFragmentNewsContainer);
        rvNews = view.findViewById(R.id.offerFragmentNewsRecyclerView);
        articlesContainer = view.findViewById(R.id.offerFragmentArticlesContainer);
        rvArticles = view.findViewById(R.id.offerFragmentArticlesRecyclerView);
        recContainer = view.findViewById(R.id.offerFragmentRecContainer);
        rvRec = view.findViewById(R.id.offerFragmentRecRecyclerView);

        bottomPanel = view.findViewById(R.id.offerFragmentBottomPanel);
        callButton = view.findViewById(R.id.offerFragmentCallButton);
        cartButtonView = view.findViewById(R.id.offerFragmentCartButton);
        homeButton = view.findViewById(R.id.offerFragmentHomeButton);

        setToolbarBackNavigation();
        // The fragment itself receives the scroll position changes of the page.
        scrollView.setOnScrollChangeListener(this);

        // Listeners and styling must be in place before attachView, because the presenter may push
        // data into the views right away.
        initViews(view);

        // A new view starts without images, so the pager is filled again from the presenter.
        shownImages = null;
        // Each new view starts in the loading state with content, error and images hidden until
        // the presenter reports back.
        imagesContainer.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Attaching last ensures every view field is bound before the first OfferDetailView call
        // arrives.
        presenter.attachView(this);
    }

    private void initViews(View view) {
        SettingsProvider settings = SettingsProvider.getInstance();

        // The image area is a square scaled by the settings percentage of the screen width.
        int width = getResources().getDisplayMetrics().widthPixels;
        // For example, a width of 1080 px and 75 percent give a pager 810 px high; a percent of 0
        // or less falls back to the full width, 1080.
        int percent = settings.getOfferImageSizePercent();
        ViewGroup.LayoutParams pagerParams = vpImages.getLayoutParams();
        pagerParams.height = percent > 0 ? width * percent / 100 : width;
        vpImages.setLayoutParams(pagerParams);

        tvPrice.setTextColor(settings.getPriceTextColor());
        tvSecondPrice.setTextColor(settings.getPriceTextColor());
        tvOldPrice.setTextColor(settings.getOldPriceTextColor());
        tvSecondOldPrice.setTextColor(settings.getOldPriceTextColor());
        tvAdditionalOldPrice.setTextColor(settings.getOldPriceTextColor());
        // The strike-through flag is OR-ed onto the current paint flags so the other flags are
        // kept.
        tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvSecondOldPrice.setPaintFlags(tvSecondOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvAdditionalOldPrice.setPaintFlags(tvAdditionalOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvPriceDescription.setTextColor(settings.getOfferPriceDescriptionColor());
        tvAdditionalPriceDescription.setTextColor(settings.getOfferPriceDescriptionColor());

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the offer has loaded do nothing.
                if (presenter.getOffer() != null) presenter.onAddToFavoriteClick();
            }
        });

        btnLink.setBackgroundColor(settings.getOfferLinkButtonBackground());
        btnLink.setTextColor(settings.getOfferLinkButtonTextColor());
        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSite();
            }
        });

        // File access is allowed so the description can show rewritten local image paths, while
        // scripts from file URLs are kept away from other files and origins.
        wvDescription.getSettings().setAllowFileAccess(true);
        wvDescription.getSettings().setAllowFileAccessFromFileURLs(false);
        wvDescription.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // When the call button is shown, its background is tinted with the configured colour and a
        // tap goes to presenter.onCallClick.
        if (settings.shouldHideCallButton()) {
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setVisibility(View.VISIBLE);
            // The tint is applied only when the layout gives the button a background drawable.
            if (callButton.getBackground() != null) {
                Utils.applyColorToDrawable(callButton.getBackground(), settings.getCallButtonColor());
            }
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onCallClick();
                }
            });
        }

        if (settings.isOfferHomeButtonShown()) {
            homeButton.setVisibility(View.VISIBLE);
            // The configured colour is applied as a background tint, so the drawable's shape is
            // kept.
            ViewCompat.setBackgroundTintList(homeButton, settings.getHomeButtonColor());
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) getListener().goMainScreen(true);
                }
            });
        } else {
            homeButton.setVisibility(View.GONE);
        }

        // Without the fixed bottom panel the cart controls sit in the page under the prices.
        if (!settings.isBottomPanelEnabled()) {
            // Either container can be absent from the layout, in which case the panel stays where
            // it is.
            ViewGroup inlineContainer = view.findViewById(R.id.offerFragmentInlineCartContainer);
            ViewGroup parent = (ViewGroup) bottomPanel.getParent();
            // Moving only when the panel is not already in the inline container avoids removing
            // and re-adding it in place.
            if (parent != null && inlineContainer != null && parent != inlineContainer) {
                parent.removeView(bottomPanel);
                inlineContainer.addView(bottomPanel);
            }
        }

        // The label text must be read here, before any disable() call can overwrite it.
        TextView addCartTextView = cartButtonView.findViewById(R.id.tv_add_cart);
        if (addCartTextView != null) addToCartText = addCartTextView.getText();
        cartButtonView.setBackgroundColor(settings.getAddToCartButtonColor());
        // Sets the initial add-to-cart click handler and text.
        enableAddToCartButton();
        cartButtonView.setIncreaseCountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin returns true when it has already redirected or stopped the action, so
                // the presenter is not called.
                if (presenter.getOffer() == null || checkLogin()) return;
                presenter.onPlusCountClick();
            }
        });
        cartButtonView.setDecreaseCountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getOffer() == null || checkLogin()) return;
                presenter.onMinusCountClick();
            }
        });
        cartButtonView.setCountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getOffer() == null || checkLogin()) return;
                // The dialog reports an offer id, a SKU and a quantity, but only the quantity is
                // passed on; the presenter applies it to the offer it holds.
                QuantityDialog.createQuantityDialog(getContext(), presenter.getOffer(), new QuantityDialog.ChangeCountListener() {
                    @Override
                    public void changeCount(String requestOfferId, String sku, double quantity) {
                        presenter.changeCount(quantity);
                    }
                });
            }
        });

        // The retry button inside the error layout reloads the offer through the presenter.
        layoutError.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.update();
            }
        });
    }

    /**
     * Puts the add text and click handler back after disable() replaced them.
     */
    private void enableAddToCartButton() {
        // The label may be missing from the cart button view, and the text may not have been
        // captured yet; either case leaves the current text.
        TextView addCartTextView = cartButtonView.findViewById(R.id.tv_add_cart);
        if (addCartTextView != null && addToCartText != null) addCartTextView.setText(addToCartText);
        // Replacing the listener here undoes any handler that disable() set up.
        cartButtonView.setAddCartClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getOffer() == null || checkLogin()) return;
                presenter.onAddToCartClick();
            }
        });
    }

    /**
     * True when the cart action must stop: login is required, or the suggested login was taken.
     */
    private boolean checkLogin() {
        // A logged-in user always passes.
        if (!PrefManager.isLoggedIn()) {
            // Login required: the user is told and sent to the login screen, and the cart action
            // is dropped.
            if (SettingsProvider.getInstance().isLoginRequiredOnAddToCart()) {
                Toast.makeText(getContext(), R.string.login_required, Toast.LENGTH_LONG).show();
                if (getListener() != null) getListener().goUserReturn();
                return true;
            }
            // Login only suggested: the action stops when suggestLogin returns false and goes on
            // when it returns true.
            if (SettingsProvider.getInstance().isLoginSuggestedOnAddToCart()
                    && !MainViewModel.getViewModel(requireActivity()).suggestLogin("offer")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaseFragment.onResume resets the margin, so a visible bottom panel raises it again.
        if (bottomPanelShown && SettingsProvider.getInstance().isBottomPanelEnabled()) increaseChatButtonMargin();
        if (getListener() != null) getListener().showIcons();
        // Runs on every resume, so a login made on another screen is noticed when the user comes
        // back.
        presenter.checkLogin();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemShare = menu.findItem(R.id.action_share);
        // The share item is present only in some menus, hence the null check.
        if (itemShare != null) itemShare.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // The tap is consumed even when no offer is loaded yet, so the menu does not pass it
            // on.
            if (presenter.getOffer() != null) presenter.onShareClick(getString(R.string.offer_share_title));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Parameters and price are saved only once an offer has loaded; the display keys are saved
        // in every case.
        Offer offer = presenter != null ? presenter.getOffer() : null;
        if (offer != null) {
            outState.putSerializable(KEY_PARAMETERS, offer.getSelectedParameters());
            outState.putString(KEY_SELECTED_PRICE, offer.getSelectedPrice());
        }
        outState.putString(KEY_EXTRA_DISPLAY, shownExtraDisplay);
        outState.putString(KEY_GROUPING, shownGrouping);
    }

    @Override
    public void onDestroyView() {
        // Detaching first stops the presenter from calling view methods while the fields below are
        // being cleared.
        presenter.detachView();
        resetChatButtonMargin();

        progressBar = null;
        layoutError = null;
        contentView = null;
        scrollView = null;
        imagesContainer = null;
        // The current page is read before the pager is dropped, so showOfferImages can reopen the
        // rebuilt pager on the same page.
        if (vpImages != null) imagePosition = vpImages.getCurrentItem();
        vpImages = null;
        llImagesIndicator = null;
        btnFavorite = null;
        tvSalesNotes = null;
        tvName = null;
        tvProductStatus = null;
        tvStock = null;
        tvUpdateDate = null;
        priceContainer = null;
        tvPrice = null;
        tvOldPrice = null;
        tvFirstPriceDescription = null;
        tvSecondPrice = null;
        tvSecondOldPrice = null;
        tvSecondPriceDescription = null;
        tvPriceDescription = null;
        additionalPriceContainer = null;
        tvAdditionalPrice = null;
        tvAdditionalOldPrice = null;
        tvAdditionalPriceDescription = null;
        tvPriceOptions = null;
        tvMinQuantity = null;
        optionSelectorView = null;
        rvOptions = null;
        additionsContainer = null;
        rvAdditions = null;
        wvDescription = null;
        btnLink = null;
        newsContainer = null;
        rvNews = null;
        articlesContainer = null;
        rvArticles = null;
        recContainer = null;
        rvRec = null;
        bottomPanel = null;
        callButton = null;
        cartButtonView = null;
        homeButton = null;
        super.onDestroyView();
    }

    // ---------------------------------------------------------------------------------------------
    // Called by other screens
    // ---------------------------------------------------------------------------------------------

    /**
     * A tap on a page of the image pager opens the full-screen gallery.
     */
    public void imageClicked() {
        // The presenter decides which images to show and calls showImagesGallery.
        presenter.imageClicked();
    }

    /**
     * Opens the offer's page on the site, or the shop's site when the offer has no URL.
     */
    public void goToSite() {
        // Nothing happens until the offer is loaded and the fragment is attached to an activity.
        if (presenter.getOffer() == null || getActivity() == null) return;
        try {
            // If no app can handle the link, a connection error toast is shown instead of a crash.
            presenter.goToSite(getActivity());
        } catch (ActivityNotFoundException e) {
            showShortToast(R.string.connection_error);
        }
    }

    /**
     * Scrolls the page so that the given view, a descendant of the page, starts at the top.
     */
    public void scrollTo(final View view) {
        // Posting lets the view's layout settle before the offsets are read.
        if (scrollView == null || view == null) return;
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed between posting and running.
                if (scrollView == null) return;
                int top = 0;
                View current = view;
                // Offsets are summed up to the scroll view's own child.
                while (current != null && current != scrollView) {
                    top += current.getTop();
                    ViewParent parent = current.getParent();
                    current = parent instanceof View ? (View) parent : null;
                }
                // For example, a view at top 40 inside a block at top 300 inside the scroll child
                // at top 0 gives 340. A view that is not inside the scroll view ends the walk at
                // null, and then nothing scrolls.
                if (current == scrollView) scrollView.smoothScrollTo(0, top);
            }
        });
    }

    @Override
    public void setPosition(int position) {
        // Called by the full-screen gallery to report its page; showOfferImages uses it when the
        // pager here is rebuilt.
        imagePosition = position;
    }

    // ---------------------------------------------------------------------------------------------
    // OfferDetailView
    // ---------------------------------------------------------------------------------------------

    @Override
    public void showLoading() {
        // A null progress bar means the view is detached; the call is ignored.
        if (progressBar == null) return;
        layoutError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        if (progressBar == null) return;
        progressBar.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // The scroll view is made visible again here because showError leaves it invisible.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * No offer to show: the page is emptied and only the bottom panel, with the disabled cart
     * button text, remains.
     */
    @Override
    public void showError() {
        if (progressBar == null) return;
        progressBar.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the page's space in the layout while nothing is shown
        // in it.
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showAddDialog() {
        Offer offer = presenter.getOffer();
        if (offer == null) return;
        // An offer with SKU variants needs a choice first, so the selector sheet opens; otherwise
        // it is added straight away.
        if (hasSkuOptions(offer)) {
            showOptionsSheet(offer);
        } else {
            presenter.onAddToCartClick();
        }
    }

    @Override
    public void startActivityIntent(Intent i) {
        // A missing handler for the intent only shows a toast.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            showShortToast(R.string.connection_error);
        }
    }

    @Override
    public void changeCartIndicatorValue() {
        // Both the toolbar badge and the drawer badge are refreshed together.
        setToolbarCartIndicatorValue();
        setDrawerCartIndicatorValue();
    }

    /**
     * A shown offer stays on screen and only a toast reports the failure. Without one, the error
     * layout offers a retry.
     */
    @Override
    public void showLoadingError() {
        if (progressBar == null) return;
        progressBar.setVisibility(View.GONE);
        // The toast is used only when content is already visible and an offer exists; otherwise
        // the error layout with its retry button replaces the content.
        if (contentView.getVisibility() == View.VISIBLE && presenter.getOffer() != null) {
            showShortToast(R.string.connection_error);
        } else {
            contentView.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showToolbarTitle(String title) {
        setToolbarTitle(title);
    }

    @Override
    public void showOfferName(String offerName) {
        tvName.setVisibility(View.VISIBLE);
        tvName.setText(offerName);
    }

    @Override
    public void hideOfferName() {
        tvName.setVisibility(View.GONE);
    }

    @Override
    public void showBottomPanel(Boolean showBottomPanel) {
        if (bottomPanel == null) return;
        // A null Boolean counts as hidden.
        bottomPanelShown = showBottomPanel != null && showBottomPanel;
        bottomPanel.setVisibility(bottomPanelShown ? View.VISIBLE : View.GONE);
        // The chat button is raised only while the fixed panel is both shown and enabled in the
        // settings; every other case resets it.
        if (bottomPanelShown && SettingsProvider.getInstance().isBottomPanelEnabled()) {
            increaseChatButtonMargin();
        } else {
            resetChatButtonMargin();
        }
    }

    @Override
    public void showStock(String stockText) {
        // An empty or null text hides the line.
        setTextOrHide(tvStock, stockText);
    }

    @Override
    public void showUpdateDate(String updateDate) {
        setTextOrHide(tvUpdateDate, updateDate);
    }

    @Override
    public void showNews(List<News> arrayOfNews) {
        newsContainer.setVisibility(View.VISIBLE);
        // Each call builds a new adapter over the given list.
        setupList(rvNews, new NewsAdapter(getActivity(), arrayOfNews));
    }

    @Override
    public void hideNews() {
        newsContainer.setVisibility(View.GONE);
    }

    @Override
    public void showArticles(List<Article> arrayOfArticles) {
        articlesContainer.setVisibility(View.VISIBLE);
        setupList(rvArticles, new ArticlesAdapter(getActivity(), arrayOfArticles));
    }

    @Override
    public void hideArticles() {
        articlesContainer.setVisibility(View.GONE);
    }

    @Override
    public void showPriceDescription(String priceDesc) {
        setTextOrHide(tvPriceDescription, priceDesc);
    }

    @Override
    public void showRecommendedOffers(List<Offer> arrayOfOffers) {
        recContainer.setVisibility(View.VISIBLE);
        // The current screen orientation and the offer id are handed to the adapter along with the
        // offers.
        int orientation = getResources().getConfiguration().orientation;
        setupList(rvRec, new RecOffersAdapter(getActivity(), arrayOfOffers, orientation, offerId));
    }

    @Override
    public void hideRecomendedOffers() {
        recContainer.setVisibility(View.GONE);
    }

    @Override
    public void showOfferIsFavorite(boolean isFavorite) {
        // Filled red heart for a favourite, grey outline otherwise.
        btnFavorite.setImageResource(isFavorite
                ? R.drawable.ic_favorite_red_500_24dp
                : R.drawable.ic_favorite_border_grey_500_24dp);
    }

    /**
     * Fills the image pager. The same list again leaves the pager and its page as they are.
     */
    @Override
    public void showOfferImages(List<String> arrayOfUrls) {
        // A null pager means the view is gone, so the images are dropped; a later view asks for
        // them again.
        if (vpImages == null) return;
        // A null or empty list hides the whole image area but leaves shownImages as it was.
        if (arrayOfUrls == null || arrayOfUrls.isEmpty()) {
            imagesContainer.setVisibility(View.GONE);
            return;
        }
        imagesContainer.setVisibility(View.VISIBLE);
        // List.equals compares the URLs in order, so the same URLs in the same order count as
        // unchanged.
        if (arrayOfUrls.equals(shownImages)) return;

        // A different list (another SKU's pictures) starts again at the first page.
        if (shownImages != null) imagePosition = 0;
        // A copy is kept so later changes to the caller's list cannot make the next comparison
        // wrong.
        shownImages = new ArrayList<>(arrayOfUrls);

        GalleryAdapter adapter = new GalleryAdapter(getChildFragmentManager(), shownImages, false);
        vpImages.setAdapter(adapter);
        initImagesIndicator(adapter.getCount());
        // The stored page is clamped to the last page: a stored page 4 with 3 images opens page 2.
        vpImages.setCurrentItem(Math.min(imagePosition, adapter.getCount() - 1));
    }

    private void initImagesIndicator(final int dotsCount) {
        // Old dots and old page listeners are cleared together, since a leftover listener would
        // index a dots array of the wrong size.
        llImagesIndicator.removeAllViews();
        vpImages.clearOnPageChangeListeners();
        // One image or none gets no indicator and no page listener, so imagePosition is not
        // updated by swipes then.
        if (dotsCount < 2) {
            llImagesIndicator.setVisibility(View.GONE);
            return;
        }
        llImagesIndicator.setVisibility(View.VISIBLE);

        final ImageView[] dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, 4 on each side.
            params.setMargins(4, 0, 4, 0);
            llImagesIndicator.addView(dots[i], params);
        }
        // The first dot starts selected; setCurrentItem after this method calls onPageSelected
        // when it moves to another page.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        dots[0].setColorFilter(SettingsProvider.getInstance().getDotColor());

        vpImages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page change is recorded so onDestroyView and the gallery can return to the
                // same page.
                imagePosition = position;
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    dots[i].setColorFilter(null);
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
                dots[position].setColorFilter(SettingsProvider.getInstance().getDotColor());
            }
        });
    }

    @Override
    public void showImagesGallery(List<String> arrayOfUrl) {
        if (arrayOfUrl == null || arrayOfUrl.isEmpty() || getActivity() == null) return;
        // The live pager's page is preferred; without a view the last recorded position is used.
        int position = vpImages != null ? vpImages.getCurrentItem() : imagePosition;
        ImagesGalleryFragment fragment = ImagesGalleryFragment.newInstance(new ArrayList<>(arrayOfUrl), position);
        // The gallery reports its final page back through setPosition.
        fragment.setPositionListener(this);
        // The gallery replaces the whole main container and goes on the back stack, so this
        // fragment's view is destroyed while it waits and rebuilt on return.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                .replace(R.id.mainFragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showOfferSaleNotes(String saleNotes) {
        tvSalesNotes.setVisibility(View.VISIBLE);
        // The sale notes are turned into styled tags using the colours from the settings.
        tvSalesNotes.setText(Utils.getTags(saleNotes, SettingsProvider.getInstance().getTagsColors()));
    }

    @Override
    public void hideOfferSaleNotes() {
        tvSalesNotes.setVisibility(View.GONE);
    }

    @Override
    public void showOfferLinkToWebsite(String webLink) {
        // A tap on the button runs goToSite, set up in initViews.
        btnLink.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one collapsible block per showcase item: a grouping block for type "grouping", an offer
     * list when the item has ids, otherwise its HTML content. The blocks are child fragments, so
     * they come back by themselves when the view is rebuilt; the same configuration is not added
     * twice.
     */
    @Override
    public void setupExtraDisplay(ExtraDisplay showExtra) {
        if (showExtra == null || getView() == null) return;
        // The JSON text serves as a value-based key for comparing configurations.
        String json = new Gson().toJson(showExtra);
        FragmentManager fm = getChildFragmentManager();
        // The skip needs both the same JSON and an existing first block; a configuration that
        // produced no blocks is therefore rebuilt on every call.
        if (json.equals(shownExtraDisplay) && fm.findFragmentByTag(TAG_EXTRA_DISPLAY + 0) != null) return;

        FragmentTransaction transaction = fm.beginTransaction();
        // All blocks from an earlier configuration are removed in the same transaction that adds
        // the new ones.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith(TAG_EXTRA_DISPLAY)) {
                transaction.remove(fragment);
            }
        }

        Offer offer = presenter.getOffer();
        int index = 0;
        for (DisplayItem item : showExtra) {
            Fragment block = null;
            if ("grouping".equals(item.type)) {
                // A grouping item without its own content falls back to the offer's product
                // grouping; if both are empty, no block is added.
                String content = !TextUtils.isEmpty(item.content) ? item.content
                        : offer != null ? offer.getProductGrouping() : null;
                if (!TextUtils.isEmpty(content)) {
                    block = DisplayGroupingFragment.newInstance(content, offerId, item.title);
                }
            } else if (item.ids != null && !item.ids.isEmpty()) {
                // An item with ids becomes an offer list; only items without ids fall through to
                // HTML content.
                block = DisplayItemsFragment.newInstance(item.ids, offerId, item.title, item.onLoadOpen);
            } else if (!TextUtils.isEmpty(item.content)) {
                block = DisplayWebViewFragment.newInstance(item.content, null, item.title, item.onLoadOpen, offerId);
            }
            if (block != null) {
                // The index counts added blocks only, so skipped items leave no gap: items [empty,
                // ids, html] give tags extra_display_0 and extra_display_1.
                transaction.add(R.id.offerFragmentExtraDisplayContainer, block, TAG_EXTRA_DISPLAY + index);
                index++;
            }
        }
        // Allowing state loss lets the presenter call this even after the state has been saved;
        // the JSON key is stored only after the commit call.
        transaction.commitAllowingStateLoss();
        shownExtraDisplay = json;
    }

    @Override
    public void hideOfferLinkToWebsite() {
        btnLink.setVisibility(View.GONE);
    }

    @Override
    public void showAdditionalPriceDescription(String additionalDesc) {
        setTextOrHide(tvAdditionalPriceDescription, additionalDesc);
    }

    @Override
    public void disableAddToCartButton(String message) {
        // The cart button shows the message in place of the add text; enableAddToCartButton
        // restores the text.
        cartButtonView.disable(message);
    }

    @Override
    public void createOfferOptionsSelector(Offer offer) {
        // The newer selector replaces the older option list, so that list is hidden.
        rvOptions.setVisibility(View.GONE);
        // The fragment is passed as listener and receives changed, imagesChanged and skuSet from
        // the selector.
        optionSelectorView.setOptions(offer, this);
    }

    @Override
    public void showOfferDescriptionFromHtml(String description) {
        wvDescription.setVisibility(View.VISIBLE);
        // The helper rewrites image paths in the HTML; a changed string means local paths are
        // present.
        String content = GlideHelper.getUnzippedImagePathWebView(description);
        // Rewritten image paths point to local files, which a base64 page may not load.
        if (!content.equals(description)) {
            wvDescription.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
        } else {
            Utils.loadIntoWebView(wvDescription, description);
        }
    }

    @Override
    public void hideOfferDescription() {
        wvDescription.setVisibility(View.GONE);
    }

    @Override
    public void showShortToast(String message) {
        // Empty messages are ignored, as is any call while the fragment has no context.
        if (getContext() == null || TextUtils.isEmpty(message)) return;
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showShortToast(int messageId) {
        if (getContext() == null) return;
        Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPriceBasedOnSetting() {
        priceContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePriceBasedOnSettings() {
        priceContainer.setVisibility(View.GONE);
    }

    @Override
    public void showPriceOptions(String priceOpt) {
        tvPriceOptions.setVisibility(View.VISIBLE);
        // The price options arrive as HTML and are shown as styled text.
        tvPriceOptions.setText(Html.fromHtml(priceOpt));
    }

    @Override
    public void hidePriceOptions() {
        tvPriceOptions.setVisibility(View.GONE);
    }

    /**
     * The second value is drawn struck through, as the presenter passes the regular old price
     * there.
     */
    @Override
    public void showAdditionalPrice(String additionalPrice, String additionalPriceDesc) {
        additionalPriceContainer.setVisibility(View.VISIBLE);
        // Each of the two values hides its own view when it is empty, while the container stays
        // visible.
        setTextOrHide(tvAdditionalPrice, additionalPrice);
        setTextOrHide(tvAdditionalOldPrice, additionalPriceDesc);
    }

    @Override
    public void hideAdditionalPrice() {
        additionalPriceContainer.setVisibility(View.GONE);
    }

    @Override
    public void showAdditionalOptions(List<OptionVariant> arrayOfOptions) {
        additionsContainer.setVisibility(View.VISIBLE);
        // Every change of chosen additions is passed to the presenter as the full current list.
        setupList(rvAdditions, new OfferAdditionsAdapter(getContext(), arrayOfOptions, new OfferAdditionsAdapter.AdditionSelectionListener() {
            @Override
            public void onAdditionSelected(List<OptionVariant> additionals) {
                presenter.onAdditionSelected(additionals);
            }
        }));
    }

    @Override
    public void hideAdditionalOptions() {
        additionsContainer.setVisibility(View.GONE);
    }

    @Override
    public void setGrouping(String grouping) {
        // An empty grouping, or a missing view, leaves any existing grouping block in place.
        if (getView() == null || TextUtils.isEmpty(grouping)) return;
        FragmentManager fm = getChildFragmentManager();
        // The block is rebuilt only when the string changed or the tagged fragment is gone.
        if (grouping.equals(shownGrouping) && fm.findFragmentByTag(TAG_GROUPING) != null) return;
        // replace with a fixed tag keeps at most one grouping block in the container.
        fm.beginTransaction()
                .replace(R.id.offerFragmentGroupingContainer, GroupingFragment.newInstance(grouping, offerId), TAG_GROUPING)
                .commitAllowingStateLoss();
        shownGrouping = grouping;
    }

    @Override
    public void showOfferPrice(String priceText, String bottomPriceText) {
        // The old price is passed as null, so only the current price is shown, in the normal price
        // colour.
        showPrice(tvPrice, tvOldPrice, tvFirstPriceDescription, priceText, null, bottomPriceText);
    }

    @Override
    public void showOfferPriceWithDiscount(String priceText, String sell, String bottomPriceText) {
        showPrice(tvPrice, tvOldPrice, tvFirstPriceDescription, priceText, sell, bottomPriceText);
    }

    @Override
    public void showOfferSecondPrice(String secondPriceText, String bottomPriceText) {
        showPrice(tvSecondPrice, tvSecondOldPrice, tvSecondPriceDescription, secondPriceText, null, bottomPriceText);
    }

    @Override
    public void showOfferSecondPriceWithDiscount(String priceText, String sell, String bottomPriceText) {
        showPrice(tvSecondPrice, tvSecondOldPrice, tvSecondPriceDescription, priceText, sell, bottomPriceText);
    }

    /**
     * An empty price hides the whole line with its old price and description. With an old price
     * the current one takes the discount colour.
     */
    private void showPrice(TextView priceView, TextView oldPriceView, TextView descriptionView,
                           String price, String oldPrice, String description) {
        // A null price view means the view is detached.
        if (priceView == null) return;
        if (TextUtils.isEmpty(price)) {
            priceView.setVisibility(View.GONE);
            oldPriceView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            return;
        }
        priceView.setVisibility(View.VISIBLE);
        priceView.setText(price);
        if (TextUtils.isEmpty(oldPrice)) {
            oldPriceView.setVisibility(View.GONE);
            // The colour is reset each time, because a previous call with an old price may have
            // set the discount colour.
            priceView.setTextColor(SettingsProvider.getInstance().getPriceTextColor());
        } else {
            oldPriceView.setVisibility(View.VISIBLE);
            oldPriceView.setText(oldPrice);
            priceView.setTextColor(SettingsProvider.getInstance().getDiscountTextColor());
        }
        // The description under the price follows the same empty-hides rule.
        setTextOrHide(descriptionView, description);
    }

    @Override
    public void showOfferMinQuantity(double txtPriceMinQuantity, String priceUnitName) {
        // For example, 2.5 with unit "kg" gives the fixed prefix, the formatted number, a space
        // and "kg"; an empty unit leaves the number alone.
        StringBuilder text = new StringBuilder("Минимальный заказ: ").append(Utils.formatDouble(txtPriceMinQuantity));
        if (!TextUtils.isEmpty(priceUnitName)) text.append(" ").append(priceUnitName);
        tvMinQuantity.setVisibility(View.VISIBLE);
        tvMinQuantity.setText(text.toString());
    }

    @Override
    public void hideOfferMinQuantity() {
        tvMinQuantity.setVisibility(View.GONE);
    }

    @Override
    public void showCountInCart(double countInCart) {
        if (cartButtonView == null) return;
        // Counts below 0.001 are treated as zero to absorb rounding errors in doubles, so 0.0004
        // resets the button to its add state.
        if (countInCart < 0.001) {
            cartButtonView.resetButton();
        } else {
            cartButtonView.setCount(Utils.formatDouble(countInCart));
        }
    }

    @Override
    public void hideCountCartInfo() {
        if (cartButtonView == null) return;
        cartButtonView.resetButton();
    }

    /**
     * Only hiding acts here: the in-cart controls appear with the count that showCountInCart sets,
     * since the presenter's stored count may not be updated yet when this is called.
     */
    @Override
    public void showInCartContainer(boolean show) {
        if (cartButtonView == null) return;
        // A true value leaves the button as it is.
        if (!show) cartButtonView.resetButton();
    }

    /**
     * Shows the product status with the settings prefix, e.g. "Наличие: под заказ", in the colour
     * configured for that status.
     */
    @Override
    public void setProductStatus(String statusMessage) {
        if (TextUtils.isEmpty(statusMessage)) {
            tvProductStatus.setVisibility(View.GONE);
            return;
        }
        // A null prefix shows the status alone; the colour is looked up by the status text.
        String prefix = SettingsProvider.getInstance().getOfferAvailablePreffix();
        tvProductStatus.setVisibility(View.VISIBLE);
        tvProductStatus.setText(prefix != null ? prefix + statusMessage : statusMessage);
        tvProductStatus.setTextColor(SettingsProvider.getInstance().getOfferStatusColor(statusMessage));
    }

    @Override
    public void showBtnAddToCart(boolean show) {
        // false does nothing here; hideAddToCartButton is the call that hides the button.
        if (cartButtonView == null || !show) return;
        cartButtonView.setVisibility(View.VISIBLE);
        // Showing the button also restores the add text and handler and clears any count.
        enableAddToCartButton();
        cartButtonView.resetButton();
    }

    @Override
    public void requestFocus() {
        if (cartButtonView != null) cartButtonView.requestFocus();
    }

    @Override
    public void hideAddToCartButton() {
        // Unlike the show method, this one has no null check, so it relies on the view still being
        // present.
        cartButtonView.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------------------------------------
    // OptionsSelectorListener: the older option lists
    // ---------------------------------------------------------------------------------------------

    @Override
    public void showOptions(Offer offer) {
        // An offer without the older options, or with a null option list, hides the list.
        OfferOptions offerOptions = offer.getOfferOptions();
        if (offerOptions == null || offerOptions.getOptions() == null) {
            hideOptions();
            return;
        }
        rvOptions.setVisibility(View.VISIBLE);
        setupList(rvOptions, new OfferOptionsAdapter(getContext(), offerOptions.getOptions(), new OfferOptionsAdapter.OptionSelectionListener() {
            @Override
            public void onOptionSelect(Map<String, String> selectedOptions, String price) {
                // Each option pick sends the full map of choices and the price that goes with it.
                presenter.onOptionSelect(selectedOptions, price);
            }
        }, offer.getCurrencyId()));
    }

    @Override
    public void hideOptions() {
        // Called from showOptions and also possibly after the view is gone, hence the null check.
        if (rvOptions != null) rvOptions.setVisibility(View.GONE);
    }

    /**
     * The cart asked for a variant first. With the selector on the page the missing options are
     * named and the page scrolls to them; otherwise the selector opens in a bottom sheet.
     */
    @Override
    public void makeSelection(Offer offer) {
        if (getContext() == null) return;
        // The on-page path requires the selector to be visible and the offer to have SKUs; an
        // offer without SKUs gets no sheet and no toast.
        if (optionSelectorView != null && optionSelectorView.getVisibility() == View.VISIBLE && hasSkuOptions(offer)) {
            Toast.makeText(getContext(), unselectedOptionsText(optionSelectorView.requestUnselectedOptions()), Toast.LENGTH_SHORT).show();
            scrollTo(optionSelectorView);
        } else if (hasSkuOptions(offer)) {
            showOptionsSheet(offer);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // OfferOptionSelectorView.ParameterChangedListener: SKU options
    // ---------------------------------------------------------------------------------------------

    @Override
    public void changed() {
        // The selector can report changes after the view has been detached, and those are dropped.
        if (presenter.isViewAttached()) presenter.refreshPrice();
    }

    @Override
    public void imagesChanged(List<String> images) {
        if (presenter.isViewAttached()) presenter.imagesChanged(images);
    }

    /**
     * A chosen SKU brings its own stock and cart count; the price is drawn again last, because the
     * cart check may redraw the base price.
     */
    @Override
    public void skuSet(StockKeepingUnit sku) {
        if (!presenter.isViewAttached()) return;
        presenter.refreshStock(sku);
        // The cart count for the new SKU is checked only when the cart is enabled and the offer is
        // available.
        if (SettingsProvider.getInstance().isCartEnabled() && presenter.getOffer().isAvailable()) {
            presenter.checkOfferInCart();
        }
        presenter.refreshPrice();
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private void showOptionsSheet(final Offer offer) {
        if (getContext() == null) return;
        // Inflated without a parent because the dialog becomes its container.
        View sheetView = LayoutInflater.from(getContext()).inflate(R.layout.option_selection_view, null);
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(getContext());
        final OfferOptionSelectorView selectorView = sheetView.findViewById(R.id.option_selector);
        Button addToCartButton = sheetView.findViewById(R.id.btn_option_add_to_cart);
        addToCartButton.setTextColor(SettingsProvider.getInstance().getOfferAddToCartCatalogTextColor());
        Utils.applyColorToDrawable(addToCartButton.getBackground(), SettingsProvider.getInstance().getOfferAddToCartCatalogColor());
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selected id means no complete SKU has been chosen yet; the sheet stays
                // open and names the missing options.
                if (selectorView.getSelectedId() != null) {
                    // The sheet is dismissed right after confirming, which triggers the redraw set
                    // below.
                    presenter.confirmAdd(offer);
                    sheetDialog.dismiss();
                } else {
                    Toast.makeText(getContext(), unselectedOptionsText(selectorView.requestUnselectedOptions()), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // No listener is passed, so choices in the sheet do not refresh the page's price or images
        // while it is open.
        selectorView.setOptions(offer, null);
        sheetDialog.setContentView(sheetView);
        // The page's own selector shares the offer's choices, so it is drawn again afterwards.
        sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The redraw happens only while the page is attached, its selector exists and the
                // newer options mode is on.
                if (optionSelectorView != null && presenter.isViewAttached()
                        && SettingsProvider.getInstance().isNewOfferOptions()) {
                    optionSelectorView.setOptions(offer, OfferDetailFragment.this);
                }
            }
        });
        sheetDialog.show();
    }

    /**
     * E.g. unselected ["Size", "Color"] gives "Выберите size, color".
     */
    private static String unselectedOptionsText(List<String> unselected) {
        // An empty list gives the word alone with nothing after it; each name is lower-cased in
        // the default locale.
        StringBuilder stringBuilder = new StringBuilder("Выберите");
        for (int i = 0; i < unselected.size(); i++) {
            stringBuilder.append(i == 0 ? " " : ", ").append(unselected.get(i).toLowerCase());
        }
        return stringBuilder.toString();
    }

    private static boolean hasSkuOptions(Offer offer) {
        // Each level of the options chain may be null; only a non-empty SKU list counts.
        AdvanvedOfferOptions options = offer.getAdvancedOptions();
        return options != null && options.options != null && options.options.sku != null
                && !options.options.sku.isEmpty();
    }

    private void setupList(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Auto-measure lets the list take its full content height inside the scrolling page.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The lists move with the page instead of scrolling on their own.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Null views are skipped so callers need no check of their own; empty or null text hides the
     * view.
     */
    private static void setTextOrHide(TextView textView, String text) {
        if (textView == null) return;
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
