/*
 * Shows a bottom sheet of selectable quantities for an offer and reports the picked one through a
 * listener. The Offer overload builds QuantityDialogParams with no upper limit and narrows the
 * maximum from stock data when availability is tracked. It then hands off to the params overload,
 * which inflates the layout, wires QuantityOptionAdapter and scrolls near the current count. A tap
 * passes the offer id, option id and quantity to the listener, then dismisses the dialog.
 */
package com.ib.xmlshop.rework.feature.quantitypicker.presentation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.StockKeepingUnit;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.rework.feature.quantitypicker.presentation.model.QuantityDialogParams;

public class QuantityDialog {

    public interface ChangeCountListener {

        void changeCount(String offerId, String sku, double quantity);
    }

    public static void createQuantityDialog(Context context, Offer offer, ChangeCountListener listener) {
        QuantityDialogParams params = new QuantityDialogParams(
            offer.getId(),
            offer.getOptionId(),
            offer.getMinQuantity(),
            Integer.MAX_VALUE,
            offer.getStepQuantity(),
            offer.getMeasure(),
            offer.getName(),
            offer.count);

        // An offer with no option id, or whose option id equals its own id, is capped by its own
        // available count. Otherwise the matching SKU supplies the cap, but only when its
        // quantity_trace is "Y"; with no SKU found the maximum stays unlimited.
        if (offer.getOptionId() == null || offer.getId().equals(offer.getOptionId())) {

            if (offer.getTrackAvailability()) {
                params.setMax(offer.getAvailableCount());
            }
        }
        else {
            StockKeepingUnit sku = offer.findSku();
            if (sku != null) {
                if ("Y".equals(sku.quantity_trace)) {
                    params.setMax(sku.availableCount);
                }
            }
        }

        createQuantityDialog(context, params, listener);
    }

    /**
     * Create dialog with picker
     * @param context Context
     * @param params DialogParams
     * @param listener QuantityDialog.ChangeCountListener callback listener
     */
    public static void createQuantityDialog(Context context, QuantityDialogParams params, final ChangeCountListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.number_selection_view, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(context);

        RecyclerView rv = view.findViewById(R.id.rv_numbers);

        TextView tvOffer = view.findViewById(R.id.tv_offer);
        tvOffer.setText(params.getName());

        QuantityOptionAdapter adapter = new QuantityOptionAdapter(params, count -> {

            listener.changeCount(params.getId(), params.getSku(), count);
            dialog.dismiss();
        });
        rv.setAdapter(adapter);
        // The scroll target is three rows before the current count, so the current value appears a
        // little way into the list rather than at its edge.
        int countPosition = adapter.getCountPosition(params.getCount());
        rv.scrollToPosition(countPosition);

        dialog.setOnShowListener(dialogInterface -> {

            // Only when the scroll target is past the first row is the sheet forced to its
            // expanded state on show; otherwise it keeps its default state.
            if (countPosition > 0) {

                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                // The sheet container is found by the Material library's id; if it is missing, the
                // state is left as is.
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
