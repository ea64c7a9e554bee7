/*
 * Binds the cart summary row: an optional promo code section, an optional discount line, and the
 * offers and total prices. One button serves both applying and cancelling a promo code. Its click
 * sends the input field's current text to togglePromo, and bind decides whether the button reads
 * apply or cancel. The button background is tinted once with the shared button color when the
 * holder is built.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.ui.list.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.rework.core.presentation.utils.ViewUtils;
import com.ib.xmlshop.rework.feature.cart.presentation.model.list.CartDescriptionScreenElement;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.list.CartOfferViewHolderListener;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.list.adapter.CartViewHolderParams;

public class CartDescriptionViewHolderBinder extends RecyclerView.ViewHolder {

    private final CartOfferViewHolderListener viewHolderListener;
    private final CartViewHolderParams params;
    private final View clPromoCode;
    private final TextView tvPromoCodeDescription;
    private final EditText etPromoCode;
    private final Button btnPromoCode;
    private final View clDiscount;
    private final TextView tvOffersPrice;
    private final TextView tvDiscountPrice;
    private final TextView tvTotalPrice;

    public CartDescriptionViewHolderBinder(@NonNull View itemView,
                                           CartOfferViewHolderListener viewHolderListener, CartViewHolderParams params) {

        super(itemView);
        this.viewHolderListener = viewHolderListener;
        this.params = params;
        clPromoCode = itemView.findViewById(R.id.cl_promo_code);
        tvPromoCodeDescription = itemView.findViewById(R.id.tv_promo_info);
        etPromoCode = itemView.findViewById(R.id.et_promo);
        btnPromoCode = itemView.findViewById(R.id.btn_promo);
        clDiscount = itemView.findViewById(R.id.cl_discount);
        tvOffersPrice = itemView.findViewById(R.id.tv_offer_price);
        tvDiscountPrice = itemView.findViewById(R.id.tv_discount_price);
        tvTotalPrice = itemView.findViewById(R.id.tv_total_price);

        // While a code is active, bindPromoCode clears and hides the field, so pressing cancel
        // sends an empty string; otherwise the typed code is sent.
        btnPromoCode.setOnClickListener(v -> viewHolderListener.togglePromo(etPromoCode.getText().toString()));

        // Applied once per holder because the color comes from the adapter-wide params and does
        // not change between binds.
        ViewUtils.applyColorToDrawable(btnPromoCode.getBackground(), params.getButtonColor());
    }

    public void bind(CartDescriptionScreenElement element) {

        bindPromoCode(element);

        // A null discount hides the whole discount row; any non-null text, even empty, shows it.
        if (element.getDiscount() != null) {
            clDiscount.setVisibility(View.VISIBLE);
            tvDiscountPrice.setText(element.getDiscount());
        } else {
            clDiscount.setVisibility(View.GONE);
        }

        tvOffersPrice.setText(element.getPrice());
        tvTotalPrice.setText(element.getTotal());
    }

    private void bindPromoCode(CartDescriptionScreenElement element) {

        if (element.isPromoCodeVisible()) {
            clPromoCode.setVisibility(View.VISIBLE);

            // Active code: show its description, switch the button to cancel, and empty and hide
            // the input.
            if (element.isPromoCodeActive()) {
                tvPromoCodeDescription.setVisibility(View.VISIBLE);
                tvPromoCodeDescription.setText(element.getPromoCodeText());
                btnPromoCode.setText(R.string.promo_code_cancel);
                etPromoCode.setText("");
                etPromoCode.setVisibility(View.GONE);
            } else {
                tvPromoCodeDescription.setVisibility(View.GONE);
                tvPromoCodeDescription.setText("");
                etPromoCode.setVisibility(View.VISIBLE);
                btnPromoCode.setText(R.string.promo_code_apply);
            }
        } else {
            // While hidden, the inner views keep whatever state an earlier bind gave them.
            clPromoCode.setVisibility(View.GONE);
        }
    }
}
