/*
 * Binds offers into horizontal cards whose look comes almost entirely from the global
 * SettingsProvider: colors, second-price visibility, the discount badge threshold and whether
 * plus/minus cart controls appear. Tapping a card opens OfferDetailFragment. The heart button
 * toggles a stored IdFavorite. Cart actions pass through login checks and then go to the
 * CartActionProvider, which also supplies the count shown on the button. clearAll, addAll and
 * setOffers change the list without notifying RecyclerView, so the caller has to trigger the
 * refresh.
 */
package com.ib.xmlshop.fragments.banners.fragments.offers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.json.SalesNoteDesign;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.PriceOptions;
import com.ib.xmlshop.data.providers.CartActionProvider;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.rework.feature.quantitypicker.presentation.ui.QuantityDialog;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;
import com.ib.xmlshop.views.CartButtonView;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class OffersDisplayAdapter extends RecyclerView.Adapter<OffersDisplayAdapter.ViewHolder> {

    /**
     * The caller's list is used by reference, so clearAll and addAll modify that same list.
     */
    protected List<Offer> offers;
    /**
     * Replaced by the constructor value and applied as the layout width of every card created in
     * ViewHolder.
     */
    private int width = 1000;
    private Context context;
    private RequestManager glide;
    private Gson gson = new Gson();
    /**
     * Every add, increase, decrease and count change goes through this provider, and provideCount
     * drives the number shown on the cart button.
     */
    private final CartActionProvider provider;
    /**
     * Read once at construction, so a later change to the preference needs a new adapter.
     */
    private boolean priceHidden = PrefManager.getHidePrices();
    private HashMap<String, SalesNoteDesign> colorMap = SettingsProvider.getInstance().getTagsColors();
    private AnaliticManager analiticManager = new AnaliticManager();

    public OffersDisplayAdapter(Context context,
                                List<Offer> initialItems,
                                RequestManager glide,
                                int width,
                                CartActionProvider provider) {
        this.context = context;
        this.offers = initialItems;
        this.glide = glide;
        this.width = width;
        this.provider = provider;
    }

    public void clearAll() {
        offers.clear();
    }

    public void addAll(List<Offer> offers) {
        this.offers.addAll(offers);
    }

    @Override
    public OffersDisplayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_offer_horizontal, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Resets the cart counter and cancels or clears the Glide image, so a reused holder shows
        // neither the previous offer's count nor its picture.
        holder.addToCartButton.resetButton();
        Glide.with(holder.offerImageView.getContext()).clear(holder.offerImageView);
    }

    @Override
    public void onBindViewHolder(final OffersDisplayAdapter.ViewHolder holder, int position) {

        final Offer offer = offers.get(position);

        // The listener closes over the offer for this position; binding again replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                OfferDetailFragment ofd = OfferDetailFragment.newInstance(offer.getId());

                // Casts the context to MainActivity; when its toolbar tab layout is visible the
                // detail screen replaces the container without animation, otherwise with custom
                // enter and exit animations. Both paths add to the back stack, so Back returns to
                // this list.
                if (context != null && ((MainActivity) context).getToolbarTabLayoutVisibility() == View.VISIBLE) {
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, ofd)
                            .addToBackStack(null)
                            .commit();
                } else if (context != null) {
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                            .replace(R.id.mainFragmentContainer, ofd)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
        // Uses the card's current width as a minimum height, so the image area is at least as tall
        // as the card is wide.
        holder.offerImageView.setMinimumHeight(holder.itemView.getWidth());

        // With no picture URL nothing is loaded; onViewRecycled has already cleared any earlier
        // image.
        if (offer.getPictureUrl() != null) {
            GlideHelper.load(glide, context, offer.getPictureUrl(), holder.offerImageView);
        }

        holder.offerTitleTextView.setText(offer.getName());
        holder.offerTitleTextView.setMaxLines(SettingsProvider.getInstance().getShowcaseMaxLines());

        holder.offerPriceTextView.setText(offer.getFirstPriceFromArPrice(context));
        holder.offerOldPriceTextView.setText(offer.getFirstOldPriceFromArPriceWithCurrency());

        // The setting and the hidden prices hold for every holder, so each is hidden the same way;
        // nothing here makes these views visible again.
        if (priceHidden || !SettingsProvider.getInstance().isShowSecondPriceInProductCells()) {
            holder.offerSecondPriceTextView.setVisibility(View.GONE);
            holder.offerSecondOldPriceTextView.setVisibility(View.GONE);
            holder.offerSecondPriceDesc.setVisibility(View.GONE);
        }

        holder.offerSecondPriceTextView.setText(offer.getSecondPrice(context));
        holder.offerSecondOldPriceTextView.setText(offer.getSecondOldPriceWithCurrency());

        // An empty old price means no discount, so the normal price color is used; otherwise the
        // discount color is used and the old price is struck through.
        if (offer.getOldPrice().isEmpty()) {
            holder.offerPriceTextView.setTextColor(SettingsProvider.getInstance().getPriceTextColor());
        } else {
            holder.offerPriceTextView.setTextColor(SettingsProvider.getInstance().getDiscountTextColor());
            holder.offerOldPriceTextView.setPaintFlags(holder.offerOldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The second price applies the same rule, using its own old price.
        if (offer.getSecondOldPrice().isEmpty()) {
            holder.offerSecondPriceTextView.setTextColor(SettingsProvider.getInstance().getPriceTextColor());
        } else {
            holder.offerSecondPriceTextView.setTextColor(SettingsProvider.getInstance().getDiscountTextColor());
            holder.offerSecondOldPriceTextView.setPaintFlags(holder.offerSecondOldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        holder.offerFirstPriceDesc.setText(offer.getFirstPriceDesc());
        holder.offerSecondPriceDesc.setText(offer.getSecondPriceDesc());

        // The icon reflects whether a favorite was stored for this offer at bind time.
        if (OfferRepository.getFavoriteByOfferId(offer.getId()) == null) {
            holder.addToFavoriteButton.setImageResource(R.drawable.ic_favorite_border_grey_500_24dp);
        } else {
            holder.addToFavoriteButton.setImageResource(R.drawable.ic_favorite_red_500_24dp);
        }
        holder.addToFavoriteButton.setBackgroundColor(Color.TRANSPARENT);
        holder.addToFavoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks the favorite up again on each click instead of using the bind-time result,
                // so repeated taps toggle between saving and deleting.
                IdFavorite favoriteItem = OfferRepository.getFavoriteByOfferId(offer.getId());

                if (favoriteItem == null) {
                    IdFavorite newFavoriteItem = new IdFavorite();
                    newFavoriteItem.setOfferId(offer.getId());
                    // Saves the price the offer had when it was added to favorites.
                    newFavoriteItem.setFavPrice(offer.getPrice());
                    newFavoriteItem.save();
                    holder.addToFavoriteButton.setImageResource(R.drawable.ic_favorite_red_500_24dp);
                    analiticManager.registerAddToFavoritesEvent(offer.getId());
                    Toast.makeText(context, R.string.toast_favorite_added, Toast.LENGTH_SHORT).show();
                } else {
                    favoriteItem.delete();
                    holder.addToFavoriteButton.setImageResource(R.drawable.ic_favorite_border_grey_500_24dp);
                    analiticManager.registerRemoveFromFavoritesEvent(offer.getId());
                    Toast.makeText(context, R.string.toast_favorite_delete, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The badge needs a non-negative threshold and a positive discount at least equal to it.
        // With a threshold of 20 a 24.6 discount shows "-25%" and a 15 discount hides it; a
        // negative threshold hides the badge for every offer.
        if (SettingsProvider.getInstance().getBigSaleValue() >= 0 && offer.getDiscountPercentage() != null && offer.getDiscountPercentage() > 0d
                && SettingsProvider.getInstance().getBigSaleValue() <= offer.getDiscountPercentage()) {

            String percentage = "-" + Math.round(offer.getDiscountPercentage()) + "%";
            holder.offerCardDiscountTextView.setText(percentage);
            holder.offerCardDiscountTextView.setVisibility(View.VISIBLE);

        } else {
            holder.offerCardDiscountTextView.setVisibility(View.GONE);
        }

        // Hides the first price and old price when prices are hidden, on top of the second-price
        // rule above.
        if (priceHidden) {
            holder.offerPriceTextView.setVisibility(View.GONE);
            holder.offerOldPriceTextView.setVisibility(View.GONE);
        }

        // With plus/minus buttons turned off, the unavailable label shows on every card, not just
        // on unavailable offers, and the cart button is hidden.
        if (!SettingsProvider.getInstance().showPlusMinusButtons() || !offer.isAvailable()) {
            holder.tvUnavailable.setVisibility(View.VISIBLE);
            if (holder.addToCartButton != null) {
                holder.addToCartButton.setVisibility(View.GONE);
            }
        } else {
            holder.tvUnavailable.setVisibility(View.GONE);
            if (holder.addToCartButton != null) {
                holder.addToCartButton.setVisibility(View.VISIBLE);
                holder.addToCartButton.setAddCartClickListener(view -> {
                    // A logged-out user is sent to login and the add is aborted when login is
                    // required. When login is only suggested, the add continues only if
                    // suggestLogin returns true. In every other case the add goes ahead.
                    if (!PrefManager.isLoggedIn()) {
                        //if user is not logged - check settings for suggest or forcefully login
                        if (SettingsProvider.getInstance().isLoginRequiredOnAddToCart()) {
                            Toast.makeText(context, R.string.login_required, Toast.LENGTH_LONG).show();
                            ((MainActivityCallback) context).goUserReturn();
                            return;
                        } else if (SettingsProvider.getInstance().isLoginSuggestedOnAddToCart()) {
                            if (!ViewModelProviders.of(((MainActivity) context)).get(MainViewModel.class).suggestLogin("offer")) {
                                return;
                            }
                        }
                    }
                    // Offers with options open the offer screen through goOfferAnimate so options
                    // can be chosen, and only when the id is non-empty; other offers are added
                    // straight to the cart.
                    if (offer.hasOptions()) {
                        if (context != null && !TextUtils.isEmpty(offer.getId())) {
                            ((MainActivityCallback) context).goOfferAnimate(offer.getId(), true);
                        }
                    } else {
                        provider.addToCart(offer);
                    }
                });
                holder.addToCartButton.setIncreaseCountClickListener(view -> provider.increaseCount(offer));
                holder.addToCartButton.setCountClickListener(view -> pickQuantity(offer));
                holder.addToCartButton.setDecreaseCountClickListener(view -> provider.decreaseCount(offer));
                // Zero resets the button to its add state; any other count is shown formatted by
                // Utils.formatDouble.
                double count = provider.provideCount(offer);
                if (count == 0) {
                    holder.addToCartButton.resetButton();
                } else {
                    holder.addToCartButton.setCount(Utils.formatDouble(count));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Inner, not static, so it can read the adapter's width. All styling from settings is applied
     * once per holder here, not on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView offerImageView;
        protected FrameLayout cartControlFrameLayout;
        protected TextView offerTitleTextView;
        protected TextView offerPriceTextView;
        protected ImageButton addToFavoriteButton;
        protected CartButtonView addToCartButton;
        public TextView tvUnavailable;

        protected TextView offerCardDiscountTextView;
        protected TextView offerOldPriceTextView;
        protected TextView offerSecondPriceTextView;
        protected TextView offerSecondOldPriceTextView;

        protected TextView offerFirstPriceDesc;
        protected TextView offerSecondPriceDesc;

        public ViewHolder(View itemView) {
            super(itemView);

            // The layout was inflated with the parent, so it has layout params whose width can be
            // set directly.
            itemView.getLayoutParams().width = width;

            SettingsProvider.getInstance().getOfferPadding(itemView);

            offerImageView = (ImageView) itemView.findViewById(R.id.offerCardImage);

            // Casts the image's params, so the image must sit directly inside a ConstraintLayout
            // in this layout.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) offerImageView.getLayoutParams();
            SettingsProvider.getInstance().applyDisplayMargins(lp);

            cartControlFrameLayout = (FrameLayout) itemView.findViewById(R.id.fl_cart_controls);
            offerTitleTextView = (TextView) itemView.findViewById(R.id.offerCardTitle);
            offerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getOfferTitleTextSize());
            offerTitleTextView.setTextColor(SettingsProvider.getInstance().getOfferTitleTextColor());
            offerPriceTextView = (TextView) itemView.findViewById(R.id.offerCardPrice);
            addToFavoriteButton = (ImageButton) itemView.findViewById(R.id.offerCardFavoriteButton);
            addToCartButton = itemView.findViewById(R.id.add_to_cart_button);
            tvUnavailable = itemView.findViewById(R.id.tv_unavailable);
            tvUnavailable.setText(SettingsProvider.getInstance().getOfferUnavailableText());

            offerCardDiscountTextView = (TextView) itemView.findViewById(R.id.offerCardDiscountPercentageView);
            offerCardDiscountTextView.setTextColor(SettingsProvider.getInstance().getDiscountPercentageTextColor());
            ViewCompat.setBackgroundTintList(offerCardDiscountTextView, SettingsProvider.getInstance().getDiscountPercentageBackgroundColor());

            offerOldPriceTextView = (TextView) itemView.findViewById(R.id.offerCardOldPrice);
            offerSecondPriceTextView = (TextView) itemView.findViewById(R.id.offerCardSecondPrice);
            offerSecondOldPriceTextView = (TextView) itemView.findViewById(R.id.offerCardSecondOldPrice);

            offerFirstPriceDesc = (TextView) itemView.findViewById(R.id.offerCardFirstPriceDescription);
            offerSecondPriceDesc = (TextView) itemView.findViewById(R.id.offerCardSecondPriceDescription);

            // The visibility of the cart controls is fixed when the holder is created, while
            // tvUnavailable and the cart button are switched on each bind.
            if (SettingsProvider.getInstance().showPlusMinusButtons()) {
                cartControlFrameLayout.setVisibility(View.VISIBLE);
            } else {
                cartControlFrameLayout.setVisibility(View.GONE);
            }

            addToCartButton.setBackgroundColor(SettingsProvider.getInstance().getPlusMinusBackgroundColor());
        }
    }

    /**
     * Swaps the list reference without notifying RecyclerView.
     */
    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    /**
     * Only the first offer with a matching id is marked and refreshed; with no match nothing
     * changes. The payload overload of onBindViewHolder is not overridden, so the item goes
     * through a full rebind.
     */
    public void notifyChange(Offer offer, boolean justClicked) {
        for (int i = 0; i < offers.size(); i++) {
            if (offer.getId().equals(offers.get(i).getId())) {
                offers.get(i).setJustAdded(justClicked);
                notifyItemChanged(i, offer);
                break;
            }
        }
    }

    /**
     * A null result from Gson, for example from a null options string, returns the price
     * unchanged. Malformed JSON is logged and also returns the price unchanged. Otherwise
     * PriceOptions computes the price for the count.
     */
    public double calculatePriceForCount(Offer offer, Double price, int count) {
        Gson gson = new Gson();
        try {
            PriceOptions priceOptions = gson.fromJson(offer.getPriceOptions(), PriceOptions.class);
            if (priceOptions == null) {
                return price;
            }
            return priceOptions.calculatePrice(price, count);
        } catch (JsonSyntaxException e) {
            Timber.e(e);
            return price;
        }
    }

    /**
     * Only the displayed quantity chosen in the dialog is passed to changeCount; the uuid and
     * measure unit arguments are ignored.
     */
    public void pickQuantity(Offer offer) {
        QuantityDialog.createQuantityDialog(context, offer, (uuid, measureUnit, displayedQuantity) -> {
            provider.changeCount(offer, displayedQuantity);
        });
    }
}
