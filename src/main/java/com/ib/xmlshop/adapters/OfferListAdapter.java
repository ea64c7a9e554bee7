/*
 * Shows a list of Offer items in a RecyclerView and fills each row with its image, title, prices,
 * sales-note tags, availability, favourite state and plus/minus cart controls, all styled from
 * SettingsProvider values. Cart and favourite actions go through a CartActionProvider. With the
 * three-argument constructor, the provider reports back through the SelectionListener built in
 * initSelectionListener. That listener refreshes the affected row with notifyItemChanged, shows a
 * toast, updates the cart indicators on MainActivity and passes the event on to an optional extra
 * listener. onBindViewHolder runs a fixed chain of bind steps and ends with the empty bindExtra
 * hook for subclasses. The context is cast to MainActivity or MainActivityCallback in several
 * places, so it has to be such an activity.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.data.json.SalesNoteDesign;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferOption;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.CartActionProvider;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.offer.options.OfferOptionSelectorView;
import com.ib.xmlshop.fragments.offers.SelectionListener;
import com.ib.xmlshop.rework.feature.quantitypicker.presentation.ui.QuantityDialog;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;
import com.ib.xmlshop.views.CartButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RecyclerView adapter used for displaying offers with different type.
 * Subclasses should implement {@link OfferListAdapter#bindExtra(ViewHolder, Offer)} for
 * specific bindings.
 */

public class OfferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Action codes stored as values in addList. They record which cart action was asked for on a
     * minimal offer, in place of calling the provider right away.
     */
    public static final int ACTION_ADD = 0;
    public static final int ACTION_INCREASE = 1;
    public static final int ACTION_DECREASE = 2;

    /**
     * Backing list. clearAll and addAll change it in place, while setOffers swaps in a copy. None
     * of them notifies the adapter.
     */
    protected List<Offer> offers;
    protected Context context;
    /**
     * Only stored and returned through the getter and setter. No bind step in this class reads it.
     */
    protected int gridSpanCount = 2;
    /**
     * Keyed by offer id, with one of the ACTION_* codes as value. The cart button handlers write
     * to it when the offer is minimal. A later click on the same offer replaces the earlier code,
     * because a HashMap keeps one value per key.
     */
    protected HashMap<String, Integer> addList = new HashMap<>();
    private RequestManager glide;
    /**
     * Decides which layout onCreateViewHolder inflates and whether the grid-only image height and
     * title line limits apply. Changing it does not touch holders that already exist.
     */
    protected TypeRecyclerView typeRecyclerView = TypeRecyclerView.GRID;
    private final CartActionProvider provider;
    /**
     * Read once, when the adapter is created. A later change to the preference has no effect on
     * this instance.
     */
    private boolean priceHidden = PrefManager.getHidePrices();
    /**
     * Tag colour designs, fetched once and handed to Utils.getTags whenever sales notes are bound.
     */
    protected HashMap<String, SalesNoteDesign> colorMap = SettingsProvider.getInstance().getTagsColors();
    /**
     * True only when a stored user exists and is a legal entity. It switches bindPrice over to the
     * extra-price fields of the offer.
     */
    private boolean extraPrice = false;
    /**
     * The adapter's own callbacks for provider events. extraSelectionListener gets the same events
     * after the adapter has handled them.
     */
    private SelectionListener selectionListener;
    private SelectionListener extraSelectionListener;

    /**
     * Creates its own provider and registers this adapter's listener with it. The listener is
     * built before setListener so the provider never holds a null callback.
     */
    public OfferListAdapter(Context context, List<Offer> offers, RequestManager glide) {
        this.context = context;
        this.offers = offers;
        this.glide = glide;
        provider = CartActionProvider.newInstance();
        selectionListener = initSelectionListener(provider);
        provider.setListener(selectionListener);
        // If there is no stored user, extraPrice stays false and regular prices are shown.
        User user = UsersRepository.getUserfromDatabase();
        if (user != null) {
            extraPrice = user.isLegalEntity();
        }
    }

    /**
     * Constructor with CartActionProvider.
     *
     * @param provider instance of {@link CartActionProvider} used to add offers to cart
     */
    public OfferListAdapter(Context context, List<Offer> offers, RequestManager glide, CartActionProvider provider) {
        // Uses the provider the caller passes in. This constructor neither builds nor registers
        // selectionListener, so provider events go to whatever listener the caller set up on it.
        this.context = context;
        this.offers = offers;
        this.glide = glide;
        this.provider = provider;
        User user = UsersRepository.getUserfromDatabase();
        if (user != null) {
            extraPrice = user.isLegalEntity();
        }
    }

    /**
     * Optional. When it is null, the listener methods skip the forwarding step.
     */
    public void setExtraSelectionListener(SelectionListener extraSelectionListener) {
        this.extraSelectionListener = extraSelectionListener;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public Offer getOffer(int position) {
        return offers.get(position);
    }

    /**
     * @return instance of {@link CartActionProvider} if have one.
     */
    protected CartActionProvider getCartProvider() {
        return provider;
    }

    /**
     * Builds the anonymous listener, stores it in the selectionListener field and also returns it,
     * so the constructor can register it with the provider.
     */
    public SelectionListener initSelectionListener(CartActionProvider provider) {
        selectionListener = new SelectionListener<OfferOption>() {
            @Override
            public void makeSelection(Offer offer, OfferOption selectedOption) {
                // Inflated with no parent because the bottom sheet dialog becomes its container
                // through setContentView.
                View optionSelectionLayout = LayoutInflater.from(context).inflate(R.layout.option_selection_view, null);
                BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
                OfferOptionSelectorView selectorView = optionSelectionLayout.findViewById(R.id.option_selector);
                Button addToCartButton = optionSelectionLayout.findViewById(R.id.btn_option_add_to_cart);
                addToCartButton.setTextColor(SettingsProvider.getInstance().getOfferAddToCartCatalogTextColor());
                Utils.applyColorToDrawable(addToCartButton.getBackground(), SettingsProvider.getInstance().getOfferAddToCartCatalogColor());
                // Adds to the cart only once the selector reports a selected id. Otherwise the
                // sheet stays open and a toast lists the options still unselected.
                addToCartButton.setOnClickListener(v -> {
                    if (selectorView.getSelectedId() != null) {
                        provider.addToCart(offer);
                        sheetDialog.dismiss();
                    } else {
                        // Joins the unselected option names in lower case after a fixed prefix.
                        // For example, ["Size", "Color"] gives prefix + " size, color". The first
                        // name gets a space in front and each later name gets ", ".
                        StringBuilder stringBuilder = new StringBuilder("Выберите");
                        List<String> unselected = selectorView.requestUnselectedOptions();
                        for (int i = 0; i < unselected.size(); i++) {
                            if (i == 0) {
                                stringBuilder.append(" ").append(unselected.get(i).toLowerCase());
                            } else {
                                stringBuilder.append(", ").append(unselected.get(i).toLowerCase());
                            }
                        }
                        Toast.makeText(context, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                // Fills the selector with the offer's options. The second argument is null.
                selectorView.setOptions(offer, null);
                sheetDialog.setContentView(optionSelectionLayout);
                // If the sheet is cancelled, the options picked on the offer are cleared so an
                // abandoned choice does not stay on it. The dismiss listener does nothing.
                sheetDialog.setOnCancelListener(dialogInterface -> offer.getSelectedOptions().clear());
                sheetDialog.setOnDismissListener(dialogInterface -> {});
                sheetDialog.show();
            }

            @Override
            public void offerCountChanged(Offer offer, double count) {
                // indexOf relies on Offer equality to find the row. The offer is passed as the
                // payload of the change.
                notifyItemChanged(offers.indexOf(offer), offer);
                ((MainActivity) context).refreshCartIndicator();
                ((MainActivity) context).setDrawerCartIndicatorValue();

                if (extraSelectionListener != null) {
                    extraSelectionListener.offerCountChanged(offer, count);
                }
            }

            @Override
            public void offerAddedToCart(Offer offer, double count) {
                // Sets justAdded on the offer passed in and on the list entry at that index. The
                // two can be different instances that compare equal.
                int position = offers.indexOf(offer);
                offer.setJustAdded(true);
                getOffer(position).setJustAdded(true);
                notifyItemChanged(position, offer);
                // After a successful add, the cart indicator and the drawer count on MainActivity
                // are refreshed too.
                Toast.makeText(context, R.string.toast_cart_added, Toast.LENGTH_SHORT).show();
                ((MainActivity) context).refreshCartIndicator();
                ((MainActivity) context).setDrawerCartIndicatorValue();

                if (extraSelectionListener != null) {
                    extraSelectionListener.offerAddedToCart(offer, count);
                }
            }

            @Override
            public void offerAlreadyInCart(Offer offer, double count) {
                Toast.makeText(context, R.string.toast_cart_exist, Toast.LENGTH_SHORT).show();
                // Only a toast and a row refresh here. The cart count is unchanged, so the
                // indicators are not updated.
                notifyItemChanged(offers.indexOf(offer), offer);

                if (extraSelectionListener != null) {
                    extraSelectionListener.offerAlreadyInCart(offer, count);
                }
            }

            @Override
            public void offerRemovedFromCart(Offer offer) {
                // Refreshes the row so its cart control shows the new count on the next bind.
                notifyItemChanged(offers.indexOf(offer), offer);
                Toast.makeText(context, R.string.toast_cart_deleted, Toast.LENGTH_SHORT).show();
                ((MainActivity) context).refreshCartIndicator();
                ((MainActivity) context).setDrawerCartIndicatorValue();

                if (extraSelectionListener != null) {
                    extraSelectionListener.offerRemovedFromCart(offer);
                }
            }

            @Override
            public void offerAddedToFavourites() {
                // Favourite callbacks only show a toast. bindFavorite swaps the icon itself when
                // clicked.
                Toast.makeText(context, R.string.toast_favorite_added, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void offerRemovedFromFavourites() {
                Toast.makeText(context, R.string.toast_favorite_delete, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void offerCantBeAdded(String message) {
                // Shows the provider's own message, for longer than the other toasts.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        };
        return selectionListener;
    }

    public TypeRecyclerView getTypeRecyclerView() {
        return typeRecyclerView;
    }

    public void setTypeRecyclerView(TypeRecyclerView typeRecyclerView) {
        this.typeRecyclerView = typeRecyclerView;
    }

    /**
     * Clears all data, but don't detaches adapter from RecyclerView.
     */
    public void clearAll() {
        // Caller must notify the adapter afterwards for the RecyclerView to redraw.
        offers.clear();
    }

    /**
     * Adds offers to list. Without notifying adapter.
     *
     * @param list list of offers to add
     */
    public void addAll(List<Offer> list) {
        // Adds in place without notifying the adapter.
        offers.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // LIST mode: the small layout wins if isListSmall is set; otherwise the description layout
        // is used if descriptions show in previews; otherwise the plain list layout. Any other
        // type uses the grid layout. viewType is ignored, so every row in the adapter shares the
        // current mode.
        if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
            if (SettingsProvider.getInstance().isListSmall()) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listview_item_offer_small, parent, false);
            } else if (SettingsProvider.getInstance().getOfferIsUseDescriptionInPreview()) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listview_item_offer_description, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listview_item_offer, parent, false);
            }
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridview_item_offer, parent, false);
        }

        // The holder looks up its views and styles them once, here, rather than on each bind.
        return new ViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Resets the cart control and cancels the Glide request on the image. Without this, a
        // recycled row could briefly show the previous offer's count or picture.
        ViewHolder customHolder = (ViewHolder) holder;
        customHolder.cartButtonView.resetButton();
        glide.clear(customHolder.offerImageView);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder customHolder = (ViewHolder) holder;
        Offer offer = getOffer(position);

        // Runs first, so any change Utils.calculateTags makes to the pair is in place before
        // bindSalesNotes reads the notes.
        equateTags(position, offer);

        // Hidden on every bind. A progress bar shown by a cart click therefore disappears the next
        // time the row is rebound, for example through notifyItemChanged.
        if (customHolder.pbCart != null) {
            customHolder.pbCart.setVisibility(View.GONE);
        }

        bindExtraArrows(position, customHolder);

        // Click listeners are set again on each bind, so they always refer to the offer now bound
        // to this row.
        bindClick(customHolder, offer);

        setMaxHeight(customHolder);

        bindImage(customHolder, offer);

        bindTitle(customHolder, offer);

        handleTitleMaxLines(customHolder);

        bindDescription(customHolder, offer);

        bindPrice(customHolder, offer);

        bindSalesNotes(customHolder, offer);

        bindAvailability(customHolder, offer);

        bindFavorite(customHolder, offer);

        bindPlusMinusButton(position, customHolder, offer);

        bindDiscount(customHolder, offer);

        // Runs after bindPrice, so hiding prices wins over the VISIBLE state bindPrice may have
        // set on the old price.
        handlePriceVisibility(customHolder);

        // Also runs after bindPrice, so the second-price views stay hidden whatever bindPrice did
        // with them.
        handleSecondPriceVisibility(customHolder);

        // Last step, so a subclass can override anything the earlier steps bound.
        bindExtra(customHolder, offer);
    }

    protected void setMaxHeight(ViewHolder customHolder) {
        if (TypeRecyclerView.GRID.equals(typeRecyclerView)) {
            // Keeps the image at least as tall as the row is wide. Before the first layout pass
            // getWidth returns 0, so a new holder gets no minimum on its first bind.
            customHolder.offerImageView.setMinimumHeight(customHolder.itemView.getWidth());
        }
    }

    protected void handleTitleMaxLines(ViewHolder customHolder) {
        if (typeRecyclerView == TypeRecyclerView.GRID) {
            // Only grid rows take the configured line limit. List rows keep the limit set in their
            // layout.
            customHolder.offerTitleTextView.setMaxLines(SettingsProvider.getInstance().getOfferTitleMaxLines());
        }
    }

    protected void handlePriceVisibility(ViewHolder customHolder) {
        // Only hides the views. priceHidden is fixed for the life of the adapter, so no bind needs
        // to show them again.
        if (priceHidden) {
            customHolder.offerPriceTextView.setVisibility(View.GONE);
            customHolder.offerOldPriceTextView.setVisibility(View.GONE);
        }
    }

    protected void handleSecondPriceVisibility(ViewHolder customHolder) {
        // The second-price views exist only in some layouts, hence the null checks. They are
        // hidden when prices are hidden or when the setting turns second prices off.
        if (priceHidden || !SettingsProvider.getInstance().isShowSecondPriceInProductCells()) {
            if (customHolder.offerSecondPriceTextView != null) {
                customHolder.offerSecondPriceTextView.setVisibility(View.GONE);
            }
            if (customHolder.offerSecondOldPriceTextView != null) {
                customHolder.offerSecondOldPriceTextView.setVisibility(View.GONE);
            }
            if (customHolder.offerCardSecondPriceDescription != null) {
                customHolder.offerCardSecondPriceDescription.setVisibility(View.GONE);
            }
        }
    }

    protected void equateTags(int position, Offer offer) {
        // Equating sales notes of an item with the next one in its pair
        if (SettingsProvider.getInstance().useTagEquating() && position % 2 == 0) {
            if (position + 1 <= getItemCount() - 1) {
                Utils.calculateTags(offer, getOffer(position + 1));
            }
        }
    }

    protected void bindTitle(ViewHolder customHolder, Offer offer) {
        customHolder.offerTitleTextView.setText(offer.getName());
    }

    protected void bindClick(ViewHolder customHolder, Offer offer) {
        customHolder.itemView.setOnClickListener(v -> {
            // Opens the offer screen only when the offer has a non-empty id.
            if (context != null && !TextUtils.isEmpty(offer.getId())) {
                ((MainActivityCallback) context).goOfferAnimate(offer.getId());
            }
        });
    }

    protected void bindDiscount(ViewHolder customHolder, Offer offer) {
        // The badge shows only when bigSaleValue >= 0, the discount is non-null and above 0, and
        // bigSaleValue <= discount. With bigSaleValue 10, a discount of 12.6 shows the badge and 8
        // hides it. Any negative bigSaleValue hides it for every offer.
        if (SettingsProvider.getInstance().getBigSaleValue() < 0 //beware of disabling
                || offer.getDiscountPercentage() == null
                || !(offer.getDiscountPercentage() > 0)
                || !(SettingsProvider.getInstance().getBigSaleValue() <= offer.getDiscountPercentage())) {
            if (customHolder.discountContainer != null) {
                customHolder.discountContainer.setVisibility(View.GONE);
            }
            customHolder.offerCardDiscountTextView.setVisibility(View.GONE);
        } else {
            // Math.round rounds half up, so 12.6 and 12.5 both become "-13%".
            String value = "-" + Math.round(offer.getDiscountPercentage()) + "%";
            customHolder.offerCardDiscountTextView.setText(value);
            customHolder.offerCardDiscountTextView.setVisibility(View.VISIBLE);
            if (customHolder.discountContainer != null) {
                customHolder.discountContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void bindPlusMinusButton(int position, ViewHolder customHolder, Offer offer) {
        // The cart control appears only when plus/minus buttons are enabled, the offer is
        // available and its id is non-empty. In every other case it is hidden.
        if (SettingsProvider.getInstance().showPlusMinusButtons() && offer.isAvailable()
                && !TextUtils.isEmpty(offer.getId())) {
            if (customHolder.cartButtonView != null) {
                customHolder.cartButtonView.setVisibility(View.VISIBLE);
                // QuantityDialog
                customHolder.cartButtonView.setCountClickListener(view -> pickQuantity(offer));

                // Checks login first. An offer with options opens its screen, with true as the
                // second argument, instead of adding. A minimal offer shows the progress bar and
                // records ACTION_ADD in addList. Any other offer goes straight to the provider.
                customHolder.cartButtonView.setAddCartClickListener(view -> {
                    if (checkLogin()) {
                        return;
                    }
                    if (offer.hasOptions()) {
                        if (context != null && !TextUtils.isEmpty(offer.getId())) {
                            ((MainActivityCallback) context).goOfferAnimate(offer.getId(), true);
                        }
                        return;
                    }
                    // Reads the list entry at the position captured when the row was bound, not
                    // the offer captured by the lambda.
                    Offer localOffer = getOffer(position);
                    if (localOffer.isMinimal()) {
                        customHolder.pbCart.setVisibility(View.VISIBLE);
                        addList.put(localOffer.getId(), ACTION_ADD);
                    } else {
                        provider.addToCart(localOffer);
                    }
                });
                // Same checks as adding, minus the options branch. A minimal offer records
                // ACTION_INCREASE; any other offer goes to provider.increaseCount.
                customHolder.cartButtonView.setIncreaseCountClickListener(view -> {
                    if (checkLogin()) {
                        return;
                    }
                    Offer localOffer = getOffer(position);
                    if (localOffer.isMinimal()) {
                        customHolder.pbCart.setVisibility(View.VISIBLE);
                        addList.put(localOffer.getId(), ACTION_INCREASE);
                    } else {
                        provider.increaseCount(localOffer);
                    }
                });
                // A minimal offer records ACTION_DECREASE; any other offer goes to
                // provider.decreaseCount.
                customHolder.cartButtonView.setDecreaseCountClickListener(view -> {
                    if (checkLogin()) {
                        return;
                    }
                    Offer localOffer = getOffer(position);
                    if (localOffer.isMinimal()) {
                        customHolder.pbCart.setVisibility(View.VISIBLE);
                        addList.put(localOffer.getId(), ACTION_DECREASE);
                    } else {
                        provider.decreaseCount(localOffer);
                    }
                });
                // A count of 0 puts the control back to its add state. Any other count is shown
                // through Utils.formatDouble.
                double count = provider.provideCount(offer);

                if (count == 0) {
                    customHolder.cartButtonView.resetButton();
                } else {
                    customHolder.cartButtonView.setCount(Utils.formatDouble(count));
                }
            }
        } else if (customHolder.cartButtonView != null) {
            customHolder.cartButtonView.setVisibility(View.GONE);
        }
    }

    protected void bindFavorite(ViewHolder customHolder, Offer offer) {
        // The icon reflects the provider's current state. On click, addToFavorites toggles the
        // offer, and a true result means it is now a favourite, shown with the red icon.
        if (provider.isFavorite(offer)) {
            customHolder.addToFavoriteButton.setImageResource(R.drawable.ic_favorite_red_500_24dp);
        } else {
            customHolder.addToFavoriteButton.setImageResource(R.drawable.ic_favorite_border_grey_500_24dp);
        }
        // A fully transparent background, so only the icon is drawn.
        customHolder.addToFavoriteButton.setBackgroundColor(0x00000000);
        customHolder.addToFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers without an id cannot be toggled, and the icon stays as it is.
                if (TextUtils.isEmpty(offer.getId())) {
                    return;
                }
                if (provider.addToFavorites(offer)) {
                    customHolder.addToFavoriteButton.setImageResource(R.drawable.ic_favorite_red_500_24dp);
                } else {
                    customHolder.addToFavoriteButton.setImageResource(R.drawable.ic_favorite_border_grey_500_24dp);
                }
            }
        });
    }

    protected void bindAvailability(ViewHolder customHolder, Offer offer) {
        // Set both ways, because a recycled row may still hold the other state.
        if (offer.isAvailable()) {
            customHolder.tvUnavailable.setVisibility(View.GONE);
        } else {
            customHolder.tvUnavailable.setVisibility(View.VISIBLE);
        }
    }

    protected void bindSalesNotes(ViewHolder customHolder, Offer offer) {
        // Notes are turned into styled text by Utils.getTags using colorMap. Empty notes hide the
        // view.
        if (!TextUtils.isEmpty(offer.getSalesNotes())) {
            customHolder.offerCardSalesNoteTextView.setVisibility(View.VISIBLE);
            customHolder.offerCardSalesNoteTextView.setText(Utils.getTags(offer.getSalesNotes(), colorMap));
        } else {
            customHolder.offerCardSalesNoteTextView.setVisibility(View.GONE);
        }
    }

    protected void bindDescription(ViewHolder customHolder, Offer offer) {
        // Only some layouts have a description view. The text is parsed as HTML, and an empty
        // description clears the view so a recycled row does not keep old text.
        if (customHolder.tvDescription != null) {
            if (!TextUtils.isEmpty(offer.getDescription())) {
                customHolder.tvDescription.setText(Html.fromHtml(offer.getDescription()));
            } else {
                customHolder.tvDescription.setText("");
            }
        }
    }

    protected void bindPrice(ViewHolder customHolder, Offer offer) {
        // Legal-entity mode shows the extra price. The old price appears, struck through, and the
        // price takes the discount colour only when getAdditionalOldPrice is non-empty.
        if (extraPrice) {
            customHolder.offerPriceTextView.setText(offer.getExtraPrice());
            if (!TextUtils.isEmpty(offer.getAdditionalOldPrice())) {
                customHolder.offerOldPriceTextView.setVisibility(View.VISIBLE);
                customHolder.offerOldPriceTextView.setText(offer.getExtraOldPrice());
                customHolder.offerPriceTextView.setTextColor(SettingsProvider.getInstance().getDiscountTextColor());
                // The OR keeps the view's other paint flags and adds strike-through.
                customHolder.offerOldPriceTextView.setPaintFlags(customHolder.offerOldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                customHolder.offerPriceTextView.setTextColor(SettingsProvider.getInstance().getPriceTextColor());
                customHolder.offerOldPriceTextView.setVisibility(View.GONE);
            }
        } else {
            // Regular mode: price descriptions first, then the first price and old price. The
            // price takes the discount colour and the old price is struck through when getOldPrice
            // is non-empty.
            bindPriceDescription(customHolder, offer);
            customHolder.offerPriceTextView.setText(offer.getFirstPriceFromArPrice(context));
            customHolder.offerOldPriceTextView.setText(offer.getFirstOldPriceFromArPriceWithCurrency());
            if (offer.getOldPrice().isEmpty()) {
                customHolder.offerPriceTextView.setTextColor(SettingsProvider.getInstance().getPriceTextColor());
            } else {
                customHolder.offerPriceTextView.setTextColor(SettingsProvider.getInstance().getDiscountTextColor());
                customHolder.offerOldPriceTextView.setPaintFlags(customHolder.offerOldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Only layouts that have both second-price views go on to bind them.
            if (customHolder.offerSecondOldPriceTextView == null || customHolder.offerSecondPriceTextView == null) {
                return;
            }
            customHolder.offerSecondPriceTextView.setText(offer.getSecondPrice(context));
            customHolder.offerSecondOldPriceTextView.setText(offer.getSecondOldPriceWithCurrency());
            if (offer.getSecondOldPrice().isEmpty()) {
                customHolder.offerSecondPriceTextView.setTextColor(SettingsProvider.getInstance().getPriceTextColor());
            } else {
                customHolder.offerSecondPriceTextView.setTextColor(SettingsProvider.getInstance().getDiscountTextColor());
                customHolder.offerSecondOldPriceTextView.setPaintFlags(customHolder.offerSecondOldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * Each description view is optional. If the first-price view is missing, the method returns
     * before it looks at the second.
     */
    private void bindPriceDescription(final ViewHolder customHolder, final Offer offer) {
        if (customHolder.offerCardFirstPriceDescription == null) {
            return;
        }
        if (offer.getFirstPriceDesc().equals("")) {
            customHolder.offerCardFirstPriceDescription.setText("");
        } else {
            customHolder.offerCardFirstPriceDescription.setText(offer.getFirstPriceDesc());
        }
        if (customHolder.offerCardSecondPriceDescription == null) {
            return;
        }
        if (offer.getSecondPriceDesc().equals("")) {
            customHolder.offerCardSecondPriceDescription.setText("");
        } else {
            customHolder.offerCardSecondPriceDescription.setText(offer.getSecondPriceDesc());
        }
    }

    protected void bindImage(ViewHolder customHolder, Offer offer) {
        // Loads through GlideHelper with this adapter's RequestManager. A null URL clears the
        // drawable so a recycled row shows no stale image.
        if (offer.getPictureUrl() != null) {
            GlideHelper.load(glide, context, offer.getPictureUrl(), customHolder.offerImageView);
        } else {
            customHolder.offerImageView.setImageDrawable(null);
        }
    }

    protected void bindExtraArrows(int position, ViewHolder customHolder) {
        // Only layouts with both arrows are handled. Left is hidden at the first position and
        // right at the last. With 3 items, position 0 hides left and 2 hides right. A single item
        // hides both.
        if (customHolder.arrowRight != null && customHolder.arrowLeft != null) {
            if (position == 0) {
                customHolder.arrowLeft.setVisibility(View.GONE);
            } else {
                customHolder.arrowLeft.setVisibility(View.VISIBLE);
            }
            if (position == (getItemCount() - 1)) {
                customHolder.arrowRight.setVisibility(View.GONE);
            } else {
                customHolder.arrowRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @return true if the cart action has to be stopped because the user is not logged in.
     */
    protected boolean checkLogin() {
        // A logged-in user always gets false. Otherwise, if login is required, a toast is shown,
        // the user screen opens and true is returned. If login is only suggested, the action is
        // blocked when suggestLogin("offer") returns false. With neither setting on, the action
        // proceeds.
        if (!PrefManager.isLoggedIn()) {
            if (SettingsProvider.getInstance().isLoginRequiredOnAddToCart()) {
                Toast.makeText(context, R.string.login_required, Toast.LENGTH_LONG).show();
                ((MainActivityCallback) context).goUserReturn();
                return true;
            }
            if (SettingsProvider.getInstance().isLoginSuggestedOnAddToCart()
                && !ViewModelProviders.of((MainActivity) context)
                .get(MainViewModel.class).suggestLogin("offer")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclasses should implement specific bindings.
     *
     * @param customHolder {@link ViewHolder} of current item.
     * @param offer current {@link Offer} instance.
     */
    protected void bindExtra(ViewHolder customHolder, Offer offer) {

    }

    @Override
    public int getItemCount() {
        // Row count is the backing list size, and bindExtraArrows and equateTags use it to find
        // the last position.
        return offers.size();
    }

    public int getGridSpanCount() {
        return gridSpanCount;
    }

    public void setGridSpanCount(int gridSpanCount) {
        this.gridSpanCount = gridSpanCount;
    }

    public void setOffers(List<Offer> offers) {
        // Copies the list, so later changes to the caller's list don't reach the adapter. It does
        // not notify.
        this.offers = new ArrayList<>(offers);
    }

    /**
     * Matches by id and stops at the first hit. It sets justAdded on the matched entry and on the
     * offer passed in, then refreshes that row.
     */
    public void notifyChange(Offer offer, boolean justAdded) {
        for (int i = 0; i < this.offers.size(); i++) {
            if (offer.getId().equals(this.offers.get(i).getId())) {
                getOffer(i).setJustAdded(justAdded);
                offer.setJustAdded(justAdded);
                notifyItemChanged(i, offer);
                break;
            }
        }
    }

    /**
     * The dialog's callback gives a count, and that count is applied to the captured offer. The
     * requested id and position it also passes are not used.
     */
    public void pickQuantity(Offer offer) {
        QuantityDialog.createQuantityDialog(context, offer, (requestOfferID, position, count) -> {
            provider.changeCount(offer, count);
        });
    }

    /**
     * Stores references to views of the item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Optional views are null-checked before each use: the progress bar, arrows, cart control,
         * description, discount container, second prices, price descriptions and add button.
         */
        public ProgressBar pbCart;
        public View arrowLeft;
        public View arrowRight;
        public CartButtonView cartButtonView;
        public ImageView offerImageView;
        public TextView offerTitleTextView;
        public TextView offerCardSalesNoteTextView;
        public TextView offerPriceTextView;
        public ImageButton addToFavoriteButton;
        public TextView tvDescription;
        public RelativeLayout discountContainer;
        public TextView offerCardDiscountTextView;
        public TextView offerOldPriceTextView;
        public TextView offerSecondPriceTextView;
        public TextView offerSecondOldPriceTextView;
        public TextView offerCardFirstPriceDescription;
        public TextView offerCardSecondPriceDescription;
        public TextView tvUnavailable;
        /**
         * Hidden in the holder constructor whenever the layout has it, so the plus/minus control
         * alone handles cart actions.
         */
        public ImageView addToCartButton;

        /**
         * Looks up all views once and applies size, colour and tint settings. The title, price,
         * old price, discount text and unavailable label are used without null checks, so every
         * item layout must contain them.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            // The progress bar background takes the plus/minus colour so it matches the cart
            // control it covers.
            pbCart = itemView.findViewById(R.id.pb_cart);
            if (pbCart != null) {
                Utils.applyColorToDrawable(
                    pbCart.getBackground(),
                    SettingsProvider.getInstance().getPlusMinusBackgroundColor());
            }

            arrowLeft = itemView.findViewById(R.id.iv_arrow_left);
            arrowRight = itemView.findViewById(R.id.iv_arrow_right);
            cartButtonView = itemView.findViewById(R.id.add_to_cart_button);
            SettingsProvider.getInstance().getOfferPadding(itemView);
            offerImageView = itemView.findViewById(R.id.offerCardImage);
            // Margins are changed only when the root is a RelativeLayout, because the params are
            // cast to RelativeLayout.LayoutParams. typeRecyclerView is read as it stands when the
            // holder is created.
            if (itemView instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) offerImageView.getLayoutParams();
                offerImageView.setLayoutParams(SettingsProvider.getInstance().getOfferImageMargin(params, typeRecyclerView));
            }
            offerTitleTextView = itemView.findViewById(R.id.offerCardTitle);
            offerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getOfferTitleTextSize());
            offerTitleTextView.setTextColor(SettingsProvider.getInstance().getOfferTitleTextColor());
            offerCardSalesNoteTextView = itemView.findViewById(R.id.offerCardSalesNoteTextView);
            offerPriceTextView = itemView.findViewById(R.id.offerCardPrice);
            offerPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getPriceTextSize());
            addToFavoriteButton = itemView.findViewById(R.id.offerCardFavoriteButton);
            tvDescription = itemView.findViewById(R.id.offerCardDescription);
            discountContainer = itemView.findViewById(R.id.discount_container);
            offerCardDiscountTextView = itemView.findViewById(R.id.offerCardDiscountPercentageView);
            offerCardDiscountTextView.setTextColor(SettingsProvider.getInstance().getDiscountPercentageTextColor());
            // The tint colours the badge background without replacing its drawable.
            ViewCompat.setBackgroundTintList(offerCardDiscountTextView, SettingsProvider.getInstance().getDiscountPercentageBackgroundColor());
            offerOldPriceTextView = itemView.findViewById(R.id.offerCardOldPrice);
            offerOldPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getPriceTextSize());
            offerSecondPriceTextView = itemView.findViewById(R.id.offerCardSecondPrice);
            if (offerSecondPriceTextView != null) {
                offerSecondPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getPriceTextSize());
            }
            offerSecondOldPriceTextView = itemView.findViewById(R.id.offerCardSecondOldPrice);
            if (offerSecondOldPriceTextView != null) {
                offerSecondOldPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getPriceTextSize());
            }
            offerCardFirstPriceDescription = itemView.findViewById(R.id.offerCardFirstPriceDescription);
            offerCardSecondPriceDescription = itemView.findViewById(R.id.offerCardSecondPriceDescription);
            tvUnavailable = itemView.findViewById(R.id.tv_offer_unavailable);
            // Text comes from settings, not from the layout.
            tvUnavailable.setText(SettingsProvider.getInstance().getOfferUnavailableText());
            addToCartButton = itemView.findViewById(R.id.offerCardAddToCartButton);
            if (addToCartButton != null) {
                addToCartButton.setVisibility(View.GONE);
            }
            if (cartButtonView != null) {
                // Matches the plus/minus colour used for the progress bar background.
                cartButtonView.setBackgroundColor(SettingsProvider.getInstance().getPlusMinusBackgroundColor());
            }
        }
    }
}
