/*
 * Binds one cart offer row: image, title, price, discount badge, message, sku details, and the
 * count control with its delete button. The constructor looks up the views and applies color and
 * text size settings once. bind then fills the views for the given offer and re-registers click
 * handlers so they capture that offer. bindSkuDetails, bindDiscount and bindImage set both their
 * shown and hidden branches, so a recycled holder keeps nothing from its previous offer. Every
 * user action goes to the listener together with the offer, and the listener makes the actual cart
 * changes.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.ui.list.viewholder;

import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.rework.core.presentation.utils.FormatUtils;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.list.CartOfferViewHolderListener;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.list.adapter.CartViewHolderParams;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;
import com.ib.xmlshop.views.CartButtonView;

public class CartOfferViewHolderBinder extends RecyclerView.ViewHolder {

    private final CartButtonView btnCart;
    private final TextView tvSkuDescription;
    private final ImageView ivOfferImage;
    private final View btnDelete;
    private final TextView tvMessage;
    private final TextView tvTitle;
    private final TextView tvPrice;
    private final TextView tvDiscount;
    private final RequestManager glide;
    private final CartOfferViewHolderListener viewHolderListener;
    private final CartViewHolderParams params;

    public CartOfferViewHolderBinder(@NonNull View itemView, RequestManager glide,
                                     CartOfferViewHolderListener viewHolderListener, CartViewHolderParams params) {

        super(itemView);
        this.glide = glide;
        this.viewHolderListener = viewHolderListener;
        this.params = params;
        btnCart = itemView.findViewById(R.id.add_to_cart_button);
        tvSkuDescription = itemView.findViewById(R.id.tv_sku_details);
        ivOfferImage = itemView.findViewById(R.id.offerCardImage);
        btnDelete = itemView.findViewById(R.id.deleteFromCartButton);
        tvMessage = itemView.findViewById(R.id.tv_offer_message);
        tvTitle = itemView.findViewById(R.id.offerCardTitle);
        tvPrice = itemView.findViewById(R.id.offerCardPrice);
        tvDiscount = itemView.findViewById(R.id.offerCardDiscountPercentageView);

        setupViews();
    }

    private void setupViews() {
        // Read from settings once per holder; these do not depend on the offer, so bind does not
        // reapply them.
        ViewCompat.setBackgroundTintList(tvDiscount, SettingsProvider.getInstance().getDiscountPercentageBackgroundColor());
        tvDiscount.setTextColor(SettingsProvider.getInstance().getDiscountPercentageTextColor());
        tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getPriceTextSize());
    }

    public void bind(CartOffer offer) {

        // Listeners are set anew on every bind; otherwise a recycled holder would report clicks
        // for the offer it showed before.
        bindClick(offer);
        bindImage(offer);
        bindTitle(offer);
        bindPrice(offer);
        bindPlusMinusButton(offer);
        bindDiscount(offer);
        handlePriceVisibility();
        bindSkuDetails(offer);
    }

    private void bindSkuDetails(CartOffer offer) {
        // The message view is shown first and hidden again only when the message is null or empty,
        // the two cases TextUtils.isEmpty treats as empty.
        tvMessage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(offer.getMessage())) {
            tvMessage.setText(offer.getMessage());
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(offer.getSkuDescription())) {
            tvSkuDescription.setVisibility(View.VISIBLE);
            // The sku description may hold HTML; it is parsed and flattened to plain text, which
            // drops the markup and styling.
            tvSkuDescription.setText(Html.fromHtml(offer.getSkuDescription()).toString());
        } else {
            tvSkuDescription.setVisibility(View.GONE);
        }
    }

    private void handlePriceVisibility() {
        // Only hides the price; the flag comes from the shared params, so it is the same for every
        // row.
        if (params.isPriceHidden()) {
            tvPrice.setVisibility(View.GONE);
        }
    }

    private void bindTitle(CartOffer offerModel) {
        tvTitle.setText(offerModel.getName());
    }

    private void bindClick(final CartOffer offer) {
        itemView.setOnClickListener(v -> viewHolderListener.goOffer(offer));

    }

    private void bindDiscount(CartOffer offerModel) {
        final double oldPrice = offerModel.getOldPrice();
        // The badge shows only when a positive old price exceeds the current one; a zero, equal or
        // lower old price hides it.
        if (oldPrice > 0 && oldPrice > offerModel.getPrice()) {
            // Percentage saved relative to the old price, rounded down
            final double discount = (oldPrice - offerModel.getPrice()) / oldPrice * 100.0;
            // Floor then round turns the double into a whole number: old 30 and new 20 give 33.33,
            // shown as -33%; old 100 and new 75 give -25%.
            final String percentTxt = "-" + Math.round(Math.floor(discount)) + "%";
            tvDiscount.setText(percentTxt);
            tvDiscount.setVisibility(View.VISIBLE);
        } else {
            tvDiscount.setVisibility(View.GONE);
        }
    }

    private void bindPlusMinusButton(CartOffer offerModel) {

        // The count control may be missing from the inflated layout, so it is set up only when
        // found; the delete button below is wired either way.
        if (btnCart != null) {
            btnCart.setVisibility(View.VISIBLE);
            btnCart.setCountClickListener(v -> viewHolderListener.pickQuantity(offerModel));
            btnCart.setIncreaseCountClickListener(v -> viewHolderListener.addToCart(offerModel));
            btnCart.setDecreaseCountClickListener(v -> viewHolderListener.decreaseCount(offerModel));
            final double count = offerModel.getCount();
            // A zero count puts the control back to its initial state instead of showing 0; other
            // counts are doubles and are formatted by Utils.formatDouble.
            if (count == 0) {
                btnCart.resetButton();
            } else {
                btnCart.setCount(Utils.formatDouble(count));
            }
        }

        btnDelete.setOnClickListener(v -> viewHolderListener.delete(offerModel));
    }

    private void bindPrice(CartOffer offerModel) {
        // The currency symbol is read from settings on every bind, unlike the colors and size
        // applied once in setupViews.
        tvPrice.setText(FormatUtils.formatPriceWithCurrency(offerModel.getPrice(), SettingsProvider.getInstance().getCurrencySymbol()));
    }

    private void bindImage(CartOffer offerModel) {
        // With no image the drawable is cleared, so a recycled holder does not keep the previous
        // offer's picture.
        if (offerModel.getImage() != null) {
            GlideHelper.load(glide, ivOfferImage.getContext(), offerModel.getImage(), ivOfferImage);
        } else {
            ivOfferImage.setImageDrawable(null);
        }
    }
}
