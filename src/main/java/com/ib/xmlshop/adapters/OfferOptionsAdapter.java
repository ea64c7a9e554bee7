/*
 * Lists an offer's options; each row shows either just the option name or the name together with
 * the chosen value. Tapping a row opens an AlertDialog listing that option's variants through
 * OptionVariantAdapter. Picking one records it in selectedOptionsMap, may update price, and
 * reports both to the OptionSelectionListener. It then rebinds every row so the new choice
 * appears. The map and price are shared by all rows and can also be read through the getters.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.OfferOption;
import com.ib.xmlshop.data.model.OptionVariant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferOptionsAdapter extends RecyclerView.Adapter<OfferOptionsAdapter.OfferOptionViewHolder> {
    private final Context context;
    private final List<OfferOption> options;
    private final OptionSelectionListener listener;
    /**
     * Maps each option name to its chosen variant name, plus an "id" entry that every selection
     * overwrites. That entry therefore holds only the ID of the most recently chosen variant.
     */
    private Map<String, String> selectedOptionsMap = new HashMap<>();
    /**
     * Stays null until a variant with a non-null value is chosen; variants with a null value leave
     * the previous price in place.
     */
    private String price = null;
    private String currency;

    public OfferOptionsAdapter(Context context, List<OfferOption> options, OptionSelectionListener listener, String currency) {
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.currency = currency;
    }

    public Map<String, String> getSelectedOptionsMap() {
        return selectedOptionsMap;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public OfferOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item_option, parent, false);
        return new OfferOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferOptionViewHolder holder, int position) {
        final OfferOption option = options.get(position);

        // A null result means nothing has been chosen yet for this option, so only its title is
        // shown.
        final String selectedValue = selectedOptionsMap.get(option.getName());

        if (selectedValue == null) {
            holder.itemOptionTitle.setVisibility(View.VISIBLE);
            holder.itemOptionTitle.setText(option.getName());
            holder.itemOptionSelectedContainer.setVisibility(View.GONE);
        } else {
            holder.itemOptionTitle.setVisibility(View.GONE);
            holder.itemOptionSelectedContainer.setVisibility(View.VISIBLE);
            holder.itemOptionSelectedNameTextView.setText(option.getName());
            holder.itemOptionSelectedValueTextView.setText(selectedValue);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(option.getName());
                // The dialog adapter and the click handler read the same option.getVariants()
                // list, so the index "which" maps straight to the tapped variant.
                builder.setAdapter(
                        new OptionVariantAdapter(context, option.getVariants(), currency),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OptionVariant variant = option.getVariants().get(which);
                                selectedOptionsMap.put("id", variant.getID());
                                selectedOptionsMap.put(option.getName(), variant.getName());
                                // For example, choosing a variant with value "120" and later one
                                // with a null value leaves price at "120".
                                if (variant.getValue() != null) {
                                    price = variant.getValue();
                                }

                                // The listener gets the adapter's own map, not a copy, together
                                // with the current price.
                                listener.onOptionSelect(selectedOptionsMap, price);

                                // All rows are rebound so this row switches to the selected
                                // layout.
                                notifyDataSetChanged();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class OfferOptionViewHolder extends RecyclerView.ViewHolder {
        private TextView itemOptionTitle;
        private RelativeLayout itemOptionSelectedContainer;
        private TextView itemOptionSelectedValueTextView;
        private TextView itemOptionSelectedNameTextView;

        OfferOptionViewHolder(View view) {
            super(view);
            itemOptionTitle = view.findViewById(R.id.optionNameTextView);

            itemOptionSelectedContainer = view.findViewById(R.id.optionSelectedContainer);
            itemOptionSelectedValueTextView = view.findViewById(R.id.optionSelValueTextView);
            itemOptionSelectedNameTextView = view.findViewById(R.id.optionSelNameTextView);
        }
    }

    public interface OptionSelectionListener {
        void onOptionSelect(Map<String, String> selectedOptions, String price);
    }
}
