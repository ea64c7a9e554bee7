/*
 * Lists past orders; each row shows the order details, a nested list of its products, and buttons
 * to repeat or pay for the order. bind fills the views and copies the order number, contacts and
 * amounts into holder fields that the click handlers read when pressed. The repeat button adds the
 * order's products to the local cart through the holder's provider and then opens the cart screen.
 * The pay button opens either a browser payment page or the in-app payment screen. Both screens
 * are opened by casting the item context to MainActivity and replacing its main fragment
 * container, with the step added to the back stack.
 */
package com.ib.xmlshop.adapters;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.HistoryOrder;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.providers.CartActionProvider;
import com.ib.xmlshop.data.providers.CartProviderNewOfferOptions;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.order.CartFragment;
import com.ib.xmlshop.fragments.order.PaymentFragment;
import com.ib.xmlshop.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryOrdersAdapter extends RecyclerView.Adapter<HistoryOrdersAdapter.HistoryOrderViewHolder> {
    private List<HistoryOrder> historyOrderList;
    /**
     * A single formatter shared by all instances, built from the settings output pattern when the
     * class is first loaded; a later change to that pattern is not picked up.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(SettingsProvider.getInstance().getTimeStampOutputFormat());

    public HistoryOrdersAdapter(List<HistoryOrder> historyOrderList) {
        this.historyOrderList = historyOrderList;
    }

    @Override
    public HistoryOrdersAdapter.HistoryOrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_history_order, viewGroup, false);
        return new HistoryOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryOrdersAdapter.HistoryOrderViewHolder holder, int i) {
        holder.bind(historyOrderList.get(i));
        // Even positions get white and odd ones a light grey, giving alternating row shades; both
        // branches set a color because recycled views keep their old background.
        if (i % 2 == 0) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }
    }

    @Override
    public int getItemCount() {
        return historyOrderList.size();
    }


    class HistoryOrderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDate, tvDelivery, tvTotal, tvDeliveryPrice, tvEmail, tvPhone, tvStatus;
        private Button btnAction, btnPay;
        private RecyclerView rvHistoryProducts;
        CartActionProvider repository;
        /**
         * Set in bind and read by the pay listener at click time, so they always match the order
         * last bound to this holder.
         */
        private String sOrderNumber, sEmail, sPhone;
        private double totalPrice, deliveryPrice;

        HistoryOrderViewHolder(View itemView) {
            super(itemView);
            // Each holder gets its own provider of the local cart (IdCart), which the legacy
            // CartFragment opened by the repeat button shows.
            repository = new CartProviderNewOfferOptions();
            tvTitle = itemView.findViewById(R.id.tv_history_order_item_title);
            tvDate = itemView.findViewById(R.id.tv_history_order_item_date);
            rvHistoryProducts = itemView.findViewById(R.id.rv_history_order_products);
            tvDelivery = itemView.findViewById(R.id.tv_history_order_item_delivery);
            tvTotal = itemView.findViewById(R.id.tv_history_order_item_total);
            tvDeliveryPrice = itemView.findViewById(R.id.tv_history_order_item_delivery_price);
            btnAction = itemView.findViewById(R.id.btn_history_order_item_action);
            tvEmail = itemView.findViewById(R.id.tv_history_order_item_email);
            tvPhone = itemView.findViewById(R.id.tv_history_order_item_phone);

            btnPay = itemView.findViewById(R.id.btn_history_order_item_pay);
            tvStatus = itemView.findViewById(R.id.tv_history_order_item_status);

            // Button colors and the pay button's visibility come from settings once per holder
            // rather than on each bind, since they do not depend on the order.
            btnAction.setBackgroundColor(SettingsProvider.getInstance().getToolbarBackgroundColor());
            btnPay.setBackgroundColor(SettingsProvider.getInstance().getToolbarBackgroundColor());
            if (SettingsProvider.getInstance().isPayBtnInOrderHistory()) {
                btnPay.setVisibility(View.VISIBLE);
            } else {
                btnPay.setVisibility(View.GONE);
            }
        }

        void bind(HistoryOrder historyOrder) {
            tvTitle.setText("№ " + historyOrder.getOrderNumber());
            sOrderNumber = historyOrder.getOrderNumber();
            tvDate.setText(" от " + sdf.format(historyOrder.getOrderDate()));
            if (historyOrder.getStatus() != null) {
                tvStatus.setText("Статус заказа: " + historyOrder.getStatus());
            } else {
                tvStatus.setText("Статус заказа: отправлен");
            }

            tvDelivery.setText("Адрес доставки: " + historyOrder.getDeliveryAddress());
            sEmail = historyOrder.getOrderEmail();
            if (sEmail != null) {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmail.setText("Email: " + sEmail);
            } else {
                tvEmail.setVisibility(View.GONE);
            }
            sPhone = historyOrder.getOrderPhone();
            if (sPhone != null) {
                tvPhone.setVisibility(View.VISIBLE);
                tvPhone.setText("Телефон: " + sPhone);
            } else {
                tvPhone.setVisibility(View.GONE);
            }
            tvTotal.setText("Сумма: " + Utils.formatDouble(historyOrder.getTotalAmount()) + " " + SettingsProvider.getInstance().getCurrencySymbol());
            totalPrice = historyOrder.getTotalAmount();
            deliveryPrice = historyOrder.getDeliveryPrice();

            // A delivery price of exactly zero is shown as a note that delivery is not included,
            // instead of as a zero amount.
            if (deliveryPrice != 0.0) {
                tvDeliveryPrice.setText("Стоимость доставки: " + Utils.formatDouble(deliveryPrice) + " " + SettingsProvider.getInstance().getCurrencySymbol());
            } else {
                tvDeliveryPrice.setText("Без учёта стоимости доставки");
            }

            // The product list is stored as JSON and parsed with Gson on every bind; the resulting
            // list feeds both the nested adapter and the repeat button.
            Gson gson = new Gson();
            List<HistoryProduct> products = gson.fromJson(historyOrder.getProductListJson(), new TypeToken<List<HistoryProduct>>() {
            }.getType());

            // The nested list gets a fresh layout manager and adapter on each bind, so a recycled
            // holder never shows the previous order's products.
            rvHistoryProducts.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            rvHistoryProducts.setAdapter(new OrderProductsAdapter(products));

            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The products go into the cart first; then the cart screen replaces the
                    // current one, and Back returns to the history.
                    addProductsToCart(products);
                    CartFragment cartFragment = new CartFragment();
                    ((MainActivity) itemView.getContext())
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, cartFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The charge is the order total plus any delivery price: a total of 1500 with
                    // delivery of 300 gives 1800, and with delivery of 0 it stays 1500.
                    double sum = totalPrice;
                    if (deliveryPrice != 0.0) {
                        sum += deliveryPrice;
                    }
                    if (SettingsProvider.getInstance().useBrowserPayment()) {

                        // In browser mode the sum is not passed on. The payment URL from settings
                        // gets the order number appended as an order_num parameter and opens in a
                        // Custom Tab, with the title hidden and the URL bar hiding enabled.
                        String url = SettingsProvider.getInstance().getOrderUrlPay() + "&order_num=" + sOrderNumber;
                        Uri uri = Uri.parse(url);
                        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                        intentBuilder.setShowTitle(false);
                        intentBuilder.setUrlBarHidingEnabled(true);
                        CustomTabsIntent customTabsIntent = intentBuilder.build();
                        customTabsIntent.launchUrl(view.getContext(), uri);
                    } else {
                        // In-app payment receives the sum together with the order number, email
                        // and phone; the email and phone may be null when the order lacks them.
                        PaymentFragment paymentFragment = PaymentFragment.newInstance(sum, sOrderNumber, sEmail, sPhone);
                        ((MainActivity) view.getContext()).
                                getSupportFragmentManager().
                                beginTransaction().
                                replace(R.id.mainFragmentContainer, paymentFragment).
                                addToBackStack(null).
                                commit();
                    }
                }
            });
        }

        /**
         * Adds each product in list order through the holder's cart provider; an empty list adds
         * nothing.
         */
        void addProductsToCart(List<HistoryProduct> historyList) {
            for (HistoryProduct product : historyList) {
                repository.addToCartFromHistory(product);
            }
        }
    }
}
