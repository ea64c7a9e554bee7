/*
 * Shows OptionVariant additions as a list of checkboxes and tracks which ones are ticked across
 * all rows. Each row's click updates the single selectedAdditionals list and then passes that same
 * list to the AdditionSelectionListener. getSelectedAdditionals returns that live list, so callers
 * see later changes.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.OptionVariant;

import java.util.ArrayList;
import java.util.List;

public class OfferAdditionsAdapter extends RecyclerView.Adapter<OfferAdditionsAdapter.OfferOptionViewHolder> {
    private final Context context;
    private final AdditionSelectionListener listener;
    private List<OptionVariant> variants;
    /**
     * Membership checks use contains and remove, so they depend on OptionVariant's equals; the
     * list starts empty and lives as long as the adapter.
     */
    private List<OptionVariant> selectedAdditionals = new ArrayList<>();

    public OfferAdditionsAdapter(Context context, List<OptionVariant> variants, AdditionSelectionListener listener) {
        this.context = context;
        this.variants = variants;
        this.listener = listener;
    }

    @Override
    public OfferOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_additional, parent, false);
        return new OfferOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferOptionViewHolder holder, int position) {
        final OptionVariant optionVariant = variants.get(position);

        holder.offerAdditionalNameTextView.setText(optionVariant.toNamePriceCurrencyString());
        // Re-applies the stored selection because recycled rows keep the checkbox state of
        // whatever they showed last.
        holder.offerAdditionalCheckBox.setChecked(selectedAdditionals.contains(optionVariant));
        // A click listener rather than a checked-change listener is used, so the setChecked call
        // above does not fire it. By the time onClick runs, isChecked already reports the new
        // state.
        holder.offerAdditionalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.offerAdditionalCheckBox.isChecked()) {
                    // The contains guard keeps each variant in the list at most once, even after
                    // repeated clicks.
                    if (!selectedAdditionals.contains(optionVariant)) {
                        selectedAdditionals.add(optionVariant);
                    }
                } else {
                    if (selectedAdditionals.contains(optionVariant)) {
                        selectedAdditionals.remove(optionVariant);
                    }
                }

                // The listener receives the adapter's own list instance, not a copy, on every
                // click, whether the box was ticked or unticked.
                listener.onAdditionSelected(selectedAdditionals);
            }
        });
    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    public List<OptionVariant> getSelectedAdditionals() {
        // Returns the same list the adapter mutates.
        return selectedAdditionals;
    }

    class OfferOptionViewHolder extends RecyclerView.ViewHolder {
        private TextView offerAdditionalNameTextView;
        private CheckBox offerAdditionalCheckBox;

        OfferOptionViewHolder(View view) {
            super(view);

            offerAdditionalNameTextView = view.findViewById(R.id.offerFragmentAdditionalName);
            offerAdditionalCheckBox = view.findViewById(R.id.offerFragmentAdditionalCheckBox);
        }
    }

    public interface AdditionSelectionListener {
        void onAdditionSelected(List<OptionVariant> additionals);
    }
}
