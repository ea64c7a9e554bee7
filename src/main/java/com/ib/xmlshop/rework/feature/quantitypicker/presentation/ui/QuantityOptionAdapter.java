/*
 * Supplies the rows of the quantity picker: row N shows min + N × step with the measure, and the
 * row equal to the current count shows a marker. Amounts are BigDecimal values floored to two
 * decimals, so rows compare exactly with the current count. A tap moves the marker, refreshes the
 * old and new rows, and calls the listener 200 ms later.
 */
package com.ib.xmlshop.rework.feature.quantitypicker.presentation.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.rework.feature.quantitypicker.presentation.model.QuantityDialogParams;
import com.ib.xmlshop.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class QuantityOptionAdapter extends RecyclerView.Adapter<QuantityOptionAdapter.CountViewHolder> {

    public interface CountPickerListener {
        void selectCount(double quantity);
    }

    private final CountPickerListener listener;
    /**
     * Starts at 100 and is lowered to the params maximum in the constructor, so the list never
     * goes past 100 even when the params allow more.
     */
    private BigDecimal max = BigDecimal.valueOf(100); // default max
    private final QuantityDialogParams params;
    private BigDecimal current;
    private BigDecimal min;
    private BigDecimal step;
    private String measure;

    /**
     * Position of the row holding the marker, or -1 until such a row has been bound.
     */
    private int selected = - 1;

    public QuantityOptionAdapter(QuantityDialogParams params, CountPickerListener listener) {
        this.params = params;
        this.listener = listener;

        current = BigDecimal.valueOf(params.getCount()).setScale(2, RoundingMode.FLOOR);

        measure = params.getMeasure();
        if (measure == null) measure = "";

        min = BigDecimal.valueOf(params.getMin()).setScale(2, RoundingMode.FLOOR);
        step = BigDecimal.valueOf(params.getStep()).setScale(2, RoundingMode.FLOOR);
        max = max.min(BigDecimal.valueOf(params.getMax()));
    }

    @NonNull
    @Override
    public CountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_number_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CountViewHolder holder, int position) {
        holder.bind(min.add(step.multiply(BigDecimal.valueOf(position))).setScale(2, RoundingMode.FLOOR), position, listener);

    }

    @Override
    public int getItemCount() {
        // Example: min 1, step 0.5, max 3 gives (3.00 − 1.00) / 0.50 = 4, plus one = 5 rows: 1,
        // 1.5, 2, 2.5, 3. A step that does not divide evenly is rounded to two decimals and
        // truncated by intValue. A zero step throws ArithmeticException.
        return max.subtract(min).divide(step, RoundingMode.HALF_EVEN).intValue() + 1;
    }

    class CountViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView textCurrentCount;

        public CountViewHolder(View view) {
            super(view);

            text = view.findViewById(R.id.tv_number);
            textCurrentCount = view.findViewById(R.id.tv_current);
        }

        public void bind(BigDecimal value, int position, CountPickerListener listener) {

            text.setText(Utils.formatDouble(value.doubleValue()) + " " + measure);
            // BigDecimal.equals also compares scale, which is why both the row value and current
            // are floored to two decimals.
            boolean current = value.equals(QuantityOptionAdapter.this.current);

            if (current) {
                selected = position;
            }

            textCurrentCount.setVisibility(current ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(view -> {

                QuantityOptionAdapter.this.current = value;

                // If no row has held the marker yet, only the tapped row is refreshed; its rebind
                // then records it in selected.
                if (selected >= 0) {
                    int previous = selected;
                    selected = position;

                    notifyItemChanged(previous);
                }

                notifyItemChanged(position);

                // The listener runs 200 ms later, after the refreshed rows have had time to redraw
                // with the moved marker.
                itemView.postDelayed(() -> listener.selectCount(value.doubleValue()), 200);
            });
        }
    }

    public int getCountPosition(double count) {

        // Example: count 5, min 1, step 1 gives index 4, minus 3 = 1. Any count within three rows
        // of the start gives 0.
        return Math.max(0, BigDecimal.valueOf(count)
            .subtract(min)
            .divide(step, RoundingMode.HALF_EVEN)
            .intValue() - 3);
    }
}
