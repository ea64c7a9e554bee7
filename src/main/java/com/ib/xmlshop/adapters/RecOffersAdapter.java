/*
 * Binds a list of recommended offers into RecyclerView rows and turns a tap on a row into
 * navigation to the offer detail screen. Each row shows the picture, name, price, sales-note tags,
 * a struck-through old price, a favorite toggle, a discount badge and, where the layout has one, a
 * cart button. Price hiding, tag colors and whether to use the additional price fields for a
 * legal-entity user are read once when the adapter is built. Later changes to those settings
 * therefore show only in a new adapter. The row layout is picked per device type and list-size
 * setting, and the holder reads every layout through the same view IDs.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.json.SalesNoteDesign;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class RecOffersAdapter extends RecyclerView.Adapter<RecOffersAdapter.RecOfferViewHolder> {

    /**
     * Must be the hosting MainActivity, because row taps cast it to MainActivity and
     * FragmentActivity. It also supplies resources, toasts and the Glide request manager.
     */
    private Context context;
    /**
     * Created once from context in the constructor and shared by every row for loading and
     * clearing images.
     */
    private RequestManager glide;
    private List<Offer> offers;
    private AnaliticManager analiticManager = new AnaliticManager();
    private int orientation;
    /**
     * Id of the offer these recommendations are shown for. A tap logs it together with the tapped
     * offer's id, and a null value skips that event.
     */
    private String offerId;
    /**
     * Read once here; when true, bind hides both price views after filling them, so no row shows a
     * price.
     */
    private boolean priceHidden = PrefManager.getHidePrices();
    /**
     * True only when a user is stored and is a legal entity; rows then show the additional price
     * and additional old price instead of the regular ones.
     */
    private boolean extraPrice = false;
    /**
     * Tag-to-design map handed to Utils.getTags to style sales notes; fetched once per adapter.
     */
    private HashMap<String, SalesNoteDesign> colorMap = SettingsProvider.getInstance().getTagsColors();

    public RecOffersAdapter(Context context, List<Offer> offers, int orientation, String offerId) {
        this.context = context;
        this.offers = offers;
        this.orientation = orientation;
        this.offerId = offerId;

        glide = Glide.with(context);

        // With no stored user, extraPrice keeps its false default and regular prices are shown.
        User user = UsersRepository.getUserfromDatabase();
        if (user != null) {
            this.extraPrice = user.isLegalEntity();
        }
    }


    /**
     * Looks up the row views once per inflated layout. bind null-checks discountContainer and
     * btnAddToCart, so a layout without them still binds.
     */
    class RecOfferViewHolder extends RecyclerView.ViewHolder {

        protected ImageView ivOfferItem;
        protected TextView tvOfferItemTitle;
        protected TextView tvOfferItemSalesNotes;
        protected TextView tvOfferItemPrice;
        protected TextView tvOfferItemOldPrice;
        protected RelativeLayout discountContainer;
        protected TextView tvOfferItemDiscountPercent;
        protected ImageButton btnAddToFavorite;
        protected ImageButton btnAddToCart;

        public RecOfferViewHolder(View itemView) {
            super(itemView);
            ivOfferItem = (ImageView) itemView.findViewById(R.id.offerCardImage);
            tvOfferItemTitle = (TextView) itemView.findViewById(R.id.offerCardTitle);
            tvOfferItemSalesNotes = (TextView) itemView.findViewById(R.id.offerCardSalesNoteTextView);
            tvOfferItemPrice = (TextView) itemView.findViewById(R.id.offerCardPrice);
            tvOfferItemOldPrice = (TextView) itemView.findViewById(R.id.offerCardOldPrice);
            discountContainer = (RelativeLayout) itemView.findViewById(R.id.discount_container);
            tvOfferItemDiscountPercent = (TextView) itemView.findViewById(R.id.offerCardDiscountPercentageView);
            btnAddToFavorite = (ImageButton) itemView.findViewById(R.id.offerCardFavoriteButton);
            btnAddToCart = (ImageButton) itemView.findViewById(R.id.offerCardAddToCartButton);
        }

        /**
         * Holders are recycled, so every offer-dependent view state (image, visibility, text
         * color) is set on both branches to wipe the previous row. The final priceHidden check
         * must stay last because it overrides the price visibility set above.
         */
        void bind(final Offer offer) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.v("offerId: "+offerId);
                    // The analytics event needs the source offer id, so it is logged only for
                    // adapters built with one; navigation happens either way.
                    if (offerId != null){
                        analiticManager.registerViewRecommendedOfferEvent(offerId, offer.getId());
                    }
                    OfferDetailFragment offerDetailFragment = OfferDetailFragment.newInstance(offer.getId());

                    // When the toolbar tab layout is visible, the detail fragment replaces the
                    // main container without animation; otherwise it uses custom enter, exit and
                    // pop animations. Both paths add to the back stack so Back returns to the
                    // list.
                    if (context != null && ((MainActivity) context).getToolbarTabLayoutVisibility() == View.VISIBLE){
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, offerDetailFragment)
                                .addToBackStack(null)
                                .commit();
                    }else if (context != null){
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fragment_enter,
                                        R.anim.fragment_exit,
                                        R.anim.fragment_pop_enter,
                                        R.anim.fragment_pop_exit)
                                .replace(R.id.mainFragmentContainer, offerDetailFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            });

            if (offer.getPictureUrl() !=  null) {
                GlideHelper.load(glide, context, offer.getPictureUrl(), ivOfferItem);
            } else {
                // Cancels any pending load for this recycled view and drops its drawable, so a
                // previous offer's picture neither stays nor arrives late.
                glide.clear(ivOfferItem);
                ivOfferItem.setImageDrawable(null);
            }
            tvOfferItemTitle.setText(offer.getName());

            String price;

            // Legal-entity users see the additional price; the currency id is formatted together
            // with either amount.
            if (extraPrice) {
                price = Utils.formatPriceWithCurrency(offer.getAdditionalPrice(), offer.getCurrencyId());
            } else {
                price = Utils.formatPriceWithCurrency(offer.getPrice(), offer.getCurrencyId());
            }
            tvOfferItemPrice.setText(price);
            // Empty or null notes hide the tag line entirely; otherwise the notes become styled
            // spans built with colorMap.
            if (!TextUtils.isEmpty(offer.getSalesNotes())) {
                tvOfferItemSalesNotes.setVisibility(View.VISIBLE);
                SpannableStringBuilder tags = Utils.getTags(offer.getSalesNotes(), colorMap);
                tvOfferItemSalesNotes.setText(tags);
            } else {
                tvOfferItemSalesNotes.setVisibility(View.GONE);
            }

            String oldPriceStr;

            // Taken from the same price set as the current price, so the two shown prices stay
            // consistent for legal-entity users.
            if (extraPrice) {
                oldPriceStr = offer.getAdditionalOldPrice();
            } else {
                oldPriceStr = offer.getOldPrice();
            }

            // A non-empty old price turns the current price red and shows the old one struck
            // through. The else branch resets the color to black because the holder may still
            // carry red from a previous offer.
            if (!TextUtils.isEmpty(oldPriceStr)) {
                tvOfferItemPrice.setTextColor(context.getResources().getColor(R.color.red));
                String oldPrice;
                oldPrice = Utils.formatPriceWithCurrency(oldPriceStr, offer.getCurrencyId());
                tvOfferItemOldPrice.setVisibility(View.VISIBLE);
                tvOfferItemOldPrice.setText(oldPrice);
                // OR-ing keeps any paint flags the view already has and only adds strike-through.
                tvOfferItemOldPrice.setPaintFlags(tvOfferItemOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tvOfferItemPrice.setTextColor(context.getResources().getColor(R.color.black_text));
                tvOfferItemOldPrice.setVisibility(View.GONE);
            }

            // The icon reflects the saved favorite record at bind time: filled red when one exists
            // for this offer id, a grey outline otherwise.
            IdFavorite idFavorite = OfferRepository.getFavoriteByOfferId(offer.getId());
            if (idFavorite == null) {
                btnAddToFavorite.setImageResource(R.drawable.ic_favorite_border_grey_500_24dp);
            } else{
                btnAddToFavorite.setImageResource(R.drawable.ic_favorite_red_500_24dp);
            }

            // Zero is a fully transparent color, leaving only the icon visible.
            btnAddToFavorite.setBackgroundColor(0);
            btnAddToFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up again on click instead of reusing the bind-time value, since the
                    // record can change between bind and tap, for example after an earlier tap on
                    // this row. So each tap toggles: with no record one is created and saved, and
                    // an existing one is deleted.
                    IdFavorite idFavorite1 = OfferRepository.getFavoriteByOfferId(offer.getId());
                    if (idFavorite1 == null){
                        IdFavorite idFavorite = new IdFavorite();
                        idFavorite.setOfferId(offer.getId());
                        // The saved favorite keeps the regular price from getPrice, even when the
                        // row shows the additional price.
                        idFavorite.setFavPrice(offer.getPrice());
                        idFavorite.save();
                        btnAddToFavorite.setImageResource(R.drawable.ic_favorite_red_500_24dp);

                        analiticManager.registerAddToFavoritesEvent(offer.getId());
                        Toast.makeText(context, R.string.toast_favorite_added, Toast.LENGTH_SHORT).show();
                    } else {
                        idFavorite1.delete();
                        btnAddToFavorite.setImageResource(R.drawable.ic_favorite_border_grey_500_24dp);
                        analiticManager.registerRemoveFromFavoritesEvent(offer.getId());
                        Toast.makeText(context, R.string.toast_favorite_delete, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Only layouts that contain a cart button reach this block.
            if (btnAddToCart != null) {
                // Hidden when the cart is off, when the add-to-cart button setting is off, or when
                // offer.isAvailable() returns true; any one of the three is enough.
                if (!SettingsProvider.getInstance().isCartEnabled() || !SettingsProvider.getInstance().showAddCartButton() || offer.isAvailable()) {
                    btnAddToCart.setVisibility(View.GONE);
                }

                // On tablets the button's background and icon show whether this offer id is
                // already in the cart.
                if (Utils.isTablet(context)) {
                    if (CartRepository.getOfferInCartById(offer.getId()) == null) {
                        btnAddToCart.setBackgroundResource(R.drawable.bg_not_in_cart);
                        btnAddToCart.setImageResource(R.drawable.ic_add_shopping_cart_24dp);
                    } else {
                        btnAddToCart.setBackgroundResource(R.drawable.bg_in_cart);
                        btnAddToCart.setImageResource(R.drawable.ic_shopping_cart_white_24dp);
                    }
                }

                btnAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            // The badge needs a non-negative big-sale threshold and a positive discount at least
            // that large. For example, threshold 10 and discount 12.6 pass and round to 13, shown
            // as "-13%"; a discount of 8 or a negative threshold hides the badge.
            if (SettingsProvider.getInstance().getBigSaleValue() >= 0 && offer.getDiscountPercentage() != null && offer.getDiscountPercentage() > 0 && SettingsProvider.getInstance().getBigSaleValue() <= offer.getDiscountPercentage()) {
                long percent = Math.round(offer.getDiscountPercentage());
                String percentText = "-" + percent + "%";
                tvOfferItemDiscountPercent.setText(percentText);
                tvOfferItemDiscountPercent.setVisibility(View.VISIBLE);
                // The container is optional per layout, so the badge text is toggled on its own
                // and the container only when present.
                if (discountContainer != null) {
                    discountContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (discountContainer != null) {
                    discountContainer.setVisibility(View.GONE);
                }
                tvOfferItemDiscountPercent.setVisibility(View.GONE);
            }

            if (priceHidden) {
                tvOfferItemPrice.setVisibility(View.GONE);
                tvOfferItemOldPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tablets always get the tablet layout; phones choose the small or regular item layout from
     * the list-size setting, read each time a holder is created.
     */
    @Override
    public RecOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (Utils.isTablet(parent.getContext())){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_offer_rec_tablet, parent, false);
            return new RecOfferViewHolder(itemView);
        } else {
            if(SettingsProvider.getInstance().isListSmall()){
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_offer_small, parent, false);
                return new RecOfferViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_offer, parent, false);
                return new RecOfferViewHolder(itemView);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecOfferViewHolder holder, int position) {
        // Indexes the list passed to the constructor directly, so a caller that changes that list
        // must notify the adapter before positions shift.
        holder.bind(offers.get(position));
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }
    //TODO неиспользуемый класс
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView itemRecOfferImage;
        private TextView itemRecOfferTitle;
        private TextView itemRecOfferSalesNotes;
        private TextView itemRecOfferPrice;


        public ViewHolder(View itemView) {
            super(itemView);
            itemRecOfferImage = (ImageView) itemView.findViewById(R.id.itemRecOfferImageView);
            itemRecOfferTitle = (TextView) itemView.findViewById(R.id.itemRecOfferTitleTextView);
            itemRecOfferSalesNotes = (TextView) itemView.findViewById(R.id.itemRecOfferSalesNotesTextView);
            itemRecOfferPrice = (TextView) itemView.findViewById(R.id.itemRecOfferPriceTextView);
        }

        /**
         * Fills image, title, tags and price from the same offer fields as RecOfferViewHolder. It
         * loads the image only when a URL is present and always writes the tag text.
         */
        void bind(final Offer offer) {

            if (offer.getPictureUrl() !=  null) {
                GlideHelper.load(glide, context, offer.getPictureUrl(), itemRecOfferImage);
            }
            itemRecOfferTitle.setText(offer.getName());

            SpannableStringBuilder tags;

            tags = Utils.getTags(offer.getSalesNotes(), colorMap);

            itemRecOfferSalesNotes.setText(tags);

            String price;

            // Same price choice as the main holder: the additional price for legal-entity users.
            if (extraPrice) {
                price = Utils.formatPriceWithCurrency(offer.getAdditionalPrice(), offer.getCurrencyId());
            } else {
                price = Utils.formatPriceWithCurrency(offer.getPrice(), offer.getCurrencyId());
            }
            itemRecOfferPrice.setText(price);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("offerId", offer.getId());
                    OfferDetailFragment offerDetailFragment = OfferDetailFragment.newInstance(offer.getId());

                    // Same navigation as the main holder: no animation when the tab layout is
                    // visible, animated otherwise, and both paths are added to the back stack.
                    if (context != null && ((MainActivity) context).getToolbarTabLayoutVisibility() == View.VISIBLE){
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, offerDetailFragment)
                                .addToBackStack(null)
                                .commit();
                    }else if (context != null){
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fragment_enter,
                                        R.anim.fragment_exit,
                                        R.anim.fragment_pop_enter,
                                        R.anim.fragment_pop_exit)
                                .replace(R.id.mainFragmentContainer, offerDetailFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            });
            if (priceHidden) {
                itemRecOfferPrice.setVisibility(View.GONE);
            }
        }
    }
}
