/*
 * Shows the shopping-cart rows in a RecyclerView, followed by an optional last row holding a
 * horizontal carousel of extra offers. Cart rows are bound from the shared `offers` list. The
 * count controls either write new counts straight to the stored cart row or go through
 * CartActionProvider, which reports back to this adapter as its SelectionListener. Most list
 * changes are followed by a RecyclerView notify call and cartFragment.configureTotalInfo(), so the
 * fragment's totals track the rows. The extra row exists only while extraOffers is non-empty, and
 * adding one of its offers moves that offer from the carousel into the cart list.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ib.xmlshop.R;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.IdCart;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferOption;
import com.ib.xmlshop.data.model.PriceOptions;
import com.ib.xmlshop.data.model.SelectedParameters;
import com.ib.xmlshop.data.providers.CartActionProvider;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.SelectionListener;
import com.ib.xmlshop.fragments.order.CartFragment;
import com.ib.xmlshop.rework.feature.quantitypicker.presentation.ui.QuantityDialog;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

import java.util.List;

import timber.log.Timber;

public class CartOffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectionListener<OfferOption> {
    /**
     * Backing list for cart rows: index i is adapter position i. It is mutated in place by
     * removals and additions here, so whoever passed it in sees the same changes.
     */
    private List<CartOfferObj> offers;
    private CartFragment cartFragment;
    private Context context;
    private AnaliticManager analiticManager = new AnaliticManager();
    //нашой флаг для экстр оферов
    public static int EXTRA = 1;
    /**
     * View-type code for ordinary cart rows; getItemViewType returns it for every position except
     * the trailing extra row.
     */
    public static int CART_OFFER = 0;
    /**
     * Null or empty means there is no extra row at all; it is replaced through setExtraOffers.
     */
    private List<Offer> extraOffers;
    /**
     * Each adapter gets its own provider and registers itself as listener in the constructor, so
     * the results of increaseCount and changeCount arrive in the callbacks below.
     */
    private CartActionProvider cartActionProvider = CartActionProvider.newInstance();


    public CartOffersAdapter(Context context, CartFragment cartFragment, List<CartOfferObj> offers) {
        this.context = context;
        this.cartFragment = cartFragment;
        this.offers = offers;
        cartActionProvider.setListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Tablet and phone layouts are both bound by the same ViewHolder, so both must contain
        // every view id it looks up.
        if(viewType == CART_OFFER){
            View view;
            if (Utils.isTablet(parent.getContext())) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_cart_tablet, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_cart, parent, false);
            }
            return new CartOffersAdapter.ViewHolder(view);
        } else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.extra_offers, parent, false);
            return new CartOffersAdapter.ExtraViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (extraOffers != null && extraOffers.size() > 0) {
            //элеммент по данной позиции явл последним и он начнет хранить в себя экстр оферы
            if (position == getItemCount()-1 ){
                return EXTRA;
            }
        }
        return CART_OFFER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed here, and it matches the one used in onCreateViewHolder, so
        // the cast fits the holder that was created.
        if (getItemViewType(position) == CART_OFFER) {
            CartOfferObj cartOfferObj = offers.get(position);
            ((ViewHolder) holder).bind(cartOfferObj, position);
        }else {
            ((ExtraViewHolder) holder).bind(extraOffers);
        }
    }

    @Override
    public int getItemCount() {
        // The extra block counts as a single row however many extra offers it holds: 3 cart offers
        // plus a non-empty extra list gives 4, and a null cart list with extras gives 1.
        int result = extraOffers != null && extraOffers.size()>0 ? 1 : 0;
        if (offers != null){
            result += offers.size();
        }
        return result;
    }



    public List<CartOfferObj> getOffers() {
        return offers;
    }

    /**
     * Asks whether to remove a row whose count cannot go lower. The message shows the minimum and
     * the offer's measure, falling back to the global amount title. On "yes" it deletes the stored
     * row matched by offer id and params JSON, drops the entry from the list and refreshes totals.
     * It then notifies removal at the position captured when the dialog was opened.
     */
    void showDialog(CartOfferObj offer, int position) {
        double minQuantity = offer.getMinQuantity();
        String measure = offer.measure;
        if (TextUtils.isEmpty(measure)) {
            measure = SettingsProvider.getInstance().getAmountTitle();
        }
        new AlertDialog.Builder(context)
                .setTitle("Удалить товар из корзины?")
                .setMessage(context.getString(R.string.toast_cart_count_min) + " " + minQuantity + " " + measure)
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OfferRepository
                                .getCartOfferByOfferIdAndParams(offer.getOfferId(), offer.getParams())
                                .delete();
                        offers.remove(offer);
                        cartFragment.configureTotalInfo();
                        notifyItemRemoved(position);
                        Toast.makeText(context, R.string.toast_cart_deleted, Toast.LENGTH_SHORT).show();
                        analiticManager.registerRemoveFromCartEvent(offer.getOfferId());
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void makeSelection(Offer offer, OfferOption c) {
        // не используется
    }

    @Override
    public void offerCountChanged(Offer offer, double count) {
        for (int i = 0; i < offers.size(); ++i) {
            CartOfferObj cartOffer = offers.get(i);
            if(cartOffer.getOfferId().equals(offer.getId())) {
                if (TextUtils.isEmpty(offer.getOptionId()) || offer.getOptionId().equals(cartOffer.getOptionId())) {
                    // обновляем количество у оффера в корзине
                    cartOffer.setCount(count);
                    // The adapter does not override the payload variant of onBindViewHolder, so
                    // the payload is ignored and the whole row is rebound.
                    notifyItemChanged(i, offer);
                    break;
                }
            }
        }
        cartFragment.configureTotalInfo();
    }

    @Override
    public void offerAddedToFavourites() {
    }

    @Override
    public void offerRemovedFromFavourites() {
    }

    @Override
    public void offerAddedToCart(Offer offer, double count) {
    }

    @Override
    public void offerRemovedFromCart(Offer offer) {
        for (int i = 0; i < offers.size(); ++i) {
            CartOfferObj cartOffer = offers.get(i);
            if(cartOffer.getOfferId().equals(offer.getId())) {
                if (TextUtils.isEmpty(offer.getOptionId()) || offer.getOptionId().equals(cartOffer.getOptionId())) {
                    offers.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
        cartFragment.configureTotalInfo();
    }

    @Override
    public void offerAlreadyInCart(Offer offer, double count) {
    }

    @Override
    public void offerCantBeAdded(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the quantity picker for a catalog offer and passes the chosen count to the provider.
     * The adapter learns the outcome only through the listener callbacks above.
     */
    public void pickQuantity(Offer offer) {
        QuantityDialog.createQuantityDialog(context, offer, (selection, selectedAdditions, count) -> {
            cartActionProvider.changeCount(offer, count);
        });
    }

    /**
     * Holds the views of one cart row. Holders are recycled across positions, so bind must set
     * every visibility and colour on each call.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SelectedParameters selectedParameters = null;
        private ImageView offerImageView;
        private TextView offerTitleTextView, giftTextView;
        private TextView offerPriceTextView;
        private TextView offerParamValueTextView;
        private TextView offerMinQuantityTextView;
        private TextView offerSizeTitleTextView, offerSizeValueTextView;
        private ImageButton offerDeleteFromCartButton, offerAddCountCartImageButton, offerRemoveCountCartImageButton;
        private TextView offerCartCounter;

        public ViewHolder(View itemCartView) {
            super(itemCartView);
            offerImageView = (ImageView) itemCartView.findViewById(R.id.cartCardImage);
            offerTitleTextView = (TextView) itemCartView.findViewById(R.id.cartCardTitle);
            offerPriceTextView = (TextView) itemCartView.findViewById(R.id.cartCardPrice);
            offerParamValueTextView = (TextView) itemCartView.findViewById(R.id.cartCardParamValue);
            offerMinQuantityTextView = itemCartView.findViewById(R.id.cartCardMinQuantity);
            offerSizeTitleTextView = itemCartView.findViewById(R.id.cartCardSizeTitle);
            offerSizeValueTextView = itemCartView.findViewById(R.id.cartCardSizeValue);
            offerDeleteFromCartButton = (ImageButton) itemCartView.findViewById(R.id.deleteFromCartButton);
            offerAddCountCartImageButton = itemCartView.findViewById(R.id.addCountCartImageButton);
            offerRemoveCountCartImageButton = itemCartView.findViewById(R.id.removeCountCartImageButton);
            offerCartCounter = itemCartView.findViewById(R.id.cartCounterTextView);
            giftTextView = itemCartView.findViewById(R.id.giftTextView);
        }

        void bind(final CartOfferObj offer, final int position) {
            offerTitleTextView.setText(offer.getName());
            // Hidden first and turned back on only in the gift branch below.
            giftTextView.setVisibility(View.GONE);
            offerCartCounter.setText(Utils.formatDouble(offer.getCount()));
            // The shown price is the line total, unit cart price times count: a price of 150 with
            // count 2 shows 300 in the offer's currency.
            offerPriceTextView.setText(Utils.formatPriceWithCurrency(Utils.formatDouble(offer.getCartPrice() * offer.getCount()), offer.getCurrencyId()));
            offerDeleteFromCartButton.setVisibility(View.VISIBLE);

            if (offer.getParams() != null) {
                // Parameters are shown only when the params JSON parses and has both a
                // selected-options map and additionals; otherwise the line is hidden.
                SelectedParameters selectedParameters = new Gson().fromJson(offer.getParams(), SelectedParameters.class);
                if (selectedParameters != null
                        && selectedParameters.getSelectedOptionsMap() != null
                        && selectedParameters.getSelectedAdditionals() != null) {
                    offerParamValueTextView.setVisibility(View.VISIBLE);
                    offerParamValueTextView.setText(selectedParameters.toCartOfferView());

                } else {
                    offerParamValueTextView.setVisibility(View.GONE);
                }
            } else {
                offerParamValueTextView.setVisibility(View.GONE);
            }
            // The minimum-order line appears only for a positive minimum. The unit falls back to
            // the global amount title when the offer has no measure.
            if (offer.getMinQuantity() > 0) {
                offerMinQuantityTextView.setVisibility(View.VISIBLE);

                String measure = offer.measure;
                if (TextUtils.isEmpty(measure)) {
                    measure = SettingsProvider.getInstance().getAmountTitle();
                }

                offerMinQuantityTextView.setText(
                        "Минимальный заказ - " +
                                Utils.formatDouble(offer.getMinQuantity()) + " " + measure
                );
            } else {
                offerMinQuantityTextView.setVisibility(View.GONE);
            }

            if (offer.getSize() != null) {
                offerSizeTitleTextView.setVisibility(View.VISIBLE);
                offerSizeValueTextView.setVisibility(View.VISIBLE);
                offerSizeValueTextView.setText(offer.getSize());
            } else {
                offerSizeTitleTextView.setVisibility(View.GONE);
                offerSizeValueTextView.setVisibility(View.GONE);
            }


            // Without a URL, the pending Glide request is cleared and the drawable removed, so a
            // recycled view neither keeps a previous row's image nor receives its late load.
            if (offer.getPictureUrl() != null) {
                GlideHelper.load(Glide.with(context), context, offer.getPictureUrl(), offerImageView);
            } else {
                Glide.with(context).clear(offerImageView);
                offerImageView.setImageDrawable(null);
            }

            // Gift rows hide every count and delete control and show the gift message in the
            // configured colour. The price is replaced by a red label.
            if (offer.isGift()) {
                offerMinQuantityTextView.setVisibility(View.GONE);
                offerAddCountCartImageButton.setVisibility(View.GONE);
                offerRemoveCountCartImageButton.setVisibility(View.GONE);
                offerDeleteFromCartButton.setVisibility(View.GONE);

                giftTextView.setVisibility(View.VISIBLE);
                giftTextView.setTextColor(SettingsProvider.getInstance().getCartGiftTextColor());
                giftTextView.setText(offer.getGiftMessage());
                offerCartCounter.setVisibility(View.GONE);
                // для понятнасти показываем что это акция
                offerPriceTextView.setTextColor(Color.RED);
                offerPriceTextView.setText("Подарок!");

            } else {
                // Recomputed because a previous gift binding on this recycled holder may have
                // hidden it.
                offerMinQuantityTextView.setVisibility(offer.getMinQuantity() > 0 ? View.VISIBLE : View.GONE);
                offerAddCountCartImageButton.setVisibility(View.VISIBLE);
                offerRemoveCountCartImageButton.setVisibility(View.VISIBLE);
                offerDeleteFromCartButton.setVisibility(View.VISIBLE);

                giftTextView.setVisibility(View.GONE);
                offerCartCounter.setVisibility(View.VISIBLE);
                // Resets the red colour a gift binding may have left on this view.
                offerPriceTextView.setTextColor(Color.BLACK);
            }

            // Deletes the stored row only if a lookup by offer id and params finds one. It then
            // removes the list entry and notifies at the holder's position at click time, not the
            // bound position, so earlier removals do not shift it.
            offerDeleteFromCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (offer.isGift()) return;

                    IdCart cartRow = OfferRepository.getCartOfferByOfferIdAndParams(offer.getOfferId(), offer.getParams());
                    if (cartRow != null) {
                        cartRow.delete();
                    }
                    offers.remove(offer);
                    Toast.makeText(context, R.string.toast_cart_deleted, Toast.LENGTH_SHORT).show();
                    notifyItemRemoved(getAdapterPosition());
                    cartFragment.configureTotalInfo();
                    analiticManager.registerRemoveFromCartEvent(offer.getOfferId());
                }
            });


            offerAddCountCartImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Loads the catalog offer and copies this row's option id into its selected
                    // options under "id", so the provider can tell which variant's count to raise.
                    Offer catalogOffer = OfferRepository.getOfferById(offer.getOfferId());
                    if (offer.getOptionId() != null) {
                        catalogOffer.getSelectedOptions().put("id", offer.getOptionId());
                    }
                    cartActionProvider.increaseCount(catalogOffer);
                }
            });
            offerRemoveCountCartImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Minimum and step default to 1 when not positive. Example: minimum 2, step
                    // 0.5, count 3 passes the check (3 >= 2.5) and becomes 2.5; a count of 2.4
                    // fails and opens the removal dialog instead.
                    double minQuantity = offer.getMinQuantity() > 0 ? offer.getMinQuantity() : 1;
                    double stepQuantity = offer.getStepQuantity() > 0 ? offer.getStepQuantity() : 1;
                    double count = offer.getCount();
                    // The threshold keeps the count from going below the minimum; at exactly
                    // minimum plus step the new count equals the minimum.
                    if (count >= minQuantity + stepQuantity) {
                        double newCount = count - stepQuantity;
                        // The unit price is recomputed from the tier options against the base
                        // price for the new count. It is written to both the list entry and the
                        // stored row.
                        double cartPrice = calculatePriceForCount(offer.getPriceOptions(), offer.getBaseCartPrice(), newCount);
                        offer.setCount(newCount);
                        offer.setCartPrice(cartPrice);

                        IdCart cartRow = OfferRepository.getCartOfferByOfferIdAndParams(offer.getOfferId(), offer.getParams());
                        cartRow.setCount(newCount);
                        cartRow.setCartPrice(cartPrice);
                        cartRow.save();

                        // Only this row's texts are updated directly, with no notify call,
                        // followed by a totals refresh.
                        offerCartCounter.setText(Utils.formatDouble(offer.getCount()));
                        offerPriceTextView.setText(Utils.formatPriceWithCurrency(Utils.formatDouble(offer.getCartPrice() * offer.getCount()), offer.getCurrencyId()));
                        cartFragment.configureTotalInfo();
                    } else {
                        CartOffersAdapter.this.showDialog(offer, getAdapterPosition());
                    }
                }
            });

            // Tapping the counter opens the quantity picker for the same catalog variant the plus
            // button uses.
            offerCartCounter.setOnClickListener(view -> {
                Offer catalogOffer = OfferRepository
                        .getOfferById(offer.getOfferId());
                if (offer.getOptionId() != null) {
                    catalogOffer.getSelectedOptions().put("id", offer.getOptionId());
                }
                pickQuantity(catalogOffer);
            });

            // Image and title both open the offer's detail screen in the main container, on the
            // back stack so Back returns to the cart. This requires the adapter's context to be a
            // FragmentActivity.
            offerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OfferDetailFragment offerDetailFragment = OfferDetailFragment.newInstance(offer.getOfferId());
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, offerDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

            offerTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OfferDetailFragment offerDetailFragment = OfferDetailFragment.newInstance(offer.getOfferId());
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, offerDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        /**
         * Turns the stored price-options JSON into a unit price for the given count. Gson returns
         * null for null JSON, which yields the base price, and malformed JSON is logged and also
         * yields the base price.
         */
        private double calculatePriceForCount(String priceOptionsJson, Double highPrice, double countInCart) {
            Timber.v("calculatePriceForCount: " + highPrice + " " + countInCart);
            try {
                PriceOptions priceOptions = new Gson().fromJson(priceOptionsJson, PriceOptions.class);
                if (priceOptions == null) return highPrice;
                return priceOptions.calculatePrice(highPrice, countInCart);
            } catch (JsonSyntaxException e) {
                Timber.e(e);
                return highPrice;
            }
        }


    }



    /**
     * Swaps the list reference without notifying, so the caller must refresh the adapter
     * afterwards.
     */
    public void setOffers(List<CartOfferObj> listCartOffers) {
        offers = listCartOffers;
    }

    /**
     * A full refresh is needed because both the item count and the last row's view type can
     * change.
     */
    public void setExtraOffers(List<Offer> result) {
        this.extraOffers = result;
        notifyDataSetChanged();
    }

    /**
     * Holds the carousel row: a horizontal list with pager snapping so one card settles at a time,
     * under a title taken from settings.
     */
    class ExtraViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initialisers run after the super constructor call, so itemView is already set when
         * these lookups run.
         */
        RecyclerView extraRv = itemView.findViewById(R.id.rv_extra);
        TextView title = itemView.findViewById(R.id.tv_extra_offers);
        private final LinearLayoutManager lManager;

        public ExtraViewHolder(@NonNull View itemView) {
            super(itemView);
            extraRv.setVisibility(View.VISIBLE);

            lManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            extraRv.setLayoutManager(lManager);

            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(extraRv);

            title.setText(SettingsProvider.getInstance().getCartRecommendedTitle());
        }

        /**
         * Both step one card from the first fully or partly visible one.
         */
        public void scrollToNext() {
            extraRv.smoothScrollToPosition(lManager.findFirstVisibleItemPosition() + 1);
        }

        public void scrollToPrevious() {
            extraRv.smoothScrollToPosition(lManager.findFirstVisibleItemPosition() - 1);
        }


        /**
         * Each bind creates a fresh inner adapter over the same list object as extraOffers, so
         * removals made in the listener below also shrink the outer adapter's extra list.
         */
        public void bind(List<Offer> offers) {
            OfferListAdapterCart adapterCart = new OfferListAdapterCart(context, offers, Glide.with(context), this);

            adapterCart.setExtraSelectionListener(new SelectionListener(){


                @Override
                public void makeSelection(Offer offer, Object o) {

                }

                @Override
                public void offerCountChanged(Offer offer, double count) {

                }

                @Override
                public void offerAddedToFavourites() {

                }

                @Override
                public void offerRemovedFromFavourites() {

                }

                @Override
                public void offerAddedToCart(Offer offer, double count) {
                    // The loop does not stop at the first hit, so with duplicate ids the last
                    // matching index is removed.
                    int indexExtra = -1;
                    //ищем элем доб в экстр  и "удаляем"
                    for (int i = 0; i < offers.size(); i++) {
                        if (offer.getId().equals(offers.get(i).getId())){
                            indexExtra = i;
                        }
                    }
                    if (indexExtra >= 0) {
                        offers.remove(indexExtra);
                        //если экстр оферов не осталось, убираем блок целиком
                        if (offers.size() == 0){
                            // This runs before the cart list grows, so offers.size() is still the
                            // extra row's position. Example: 3 cart rows put the extra row at 3;
                            // removing it there and then inserting the new cart row at 3 keeps
                            // positions consistent.
                            notifyItemRemoved(CartOffersAdapter.this.offers.size());
                        }
                        adapterCart.notifyItemRemoved(indexExtra);

                    }

                    //получаем добавленный оффер из корзины
                    CartOfferObj mCartOfferObj = CartRepository.getInCartOffer(offer.getId());
                    //если это был не null то отправляем в "корзину"
                    if (mCartOfferObj != null){
                        // Appending puts the new cart row after the existing ones and just before
                        // the extra row, if that row is still present.
                        CartOffersAdapter.this.offers.add(mCartOfferObj);
                        CartOffersAdapter.this.notifyItemInserted(CartOffersAdapter.this.offers.size()-1);
                        cartFragment.configureTotalInfo();

                    }
                }

                @Override
                public void offerRemovedFromCart(Offer offer) {

                }

                @Override
                public void offerAlreadyInCart(Offer offer, double count) {

                }

                @Override
                public void offerCantBeAdded(String errorMessage) {

                }
            });
            extraRv.setAdapter(adapterCart);
        }
    }

    /**
     * Removes every gift row. Stepping i back after each removal re-checks the index the next item
     * shifted into: gifts at 1 and 2 are both removed at index 1. Totals are not refreshed here.
     */
    public void cleanupGifts() {
        if (offers != null && offers.size()>0){
            for (int i = 0; i < offers.size(); i++) {
                if (offers.get(i).isGift()) {
                    offers.remove(i);
                    notifyItemRemoved(i);
                    i--;
                }
            }
        }
    }
}
