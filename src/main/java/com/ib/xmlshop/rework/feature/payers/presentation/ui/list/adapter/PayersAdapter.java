/*
 * Binds payer types to rows and tracks one selected entry, marked by a visible check icon.
 * setPayersList starts the selection from the saved payer type, or else from a lone entry. Rows
 * are matched to the selection by name, and bind records the matching row's position so that a
 * later click can refresh that row. A click makes the tapped entry the selection and reports it to
 * PickPayersViewModel through makeSelection.
 */
package com.ib.xmlshop.rework.feature.payers.presentation.ui.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.UserTypeOfPayer;
import com.ib.xmlshop.rework.feature.payers.presentation.ui.viewmodel.PickPayersViewModel;

import java.util.List;

public class PayersAdapter extends RecyclerView.Adapter<PayersAdapter.PayersViewHolder> {

    private List<UserTypeOfPayer> payersList;
    private PickPayersViewModel viewModel;
    private UserTypeOfPayer selectedPayer;
    /**
     * Position of the checked row, or -1 while no row is known to be selected; bind and clicks
     * update it.
     */
    private int selectedPosition = -1;


    public PayersAdapter(PickPayersViewModel viewModel) {
        this.viewModel = viewModel;

    }

    public void setPayersList(List<UserTypeOfPayer> payersList) {
        this.payersList = payersList;
        this.selectedPayer = UserTypeOfPayer.getSavedPayer();
        // With no saved payer and exactly one entry, that entry is chosen at position 0, so a
        // one-item list shows its check at once. This sets only adapter state; the view model is
        // not told until a click.
        if (selectedPayer == null && payersList.size() == 1) {
            selectedPosition = 0;
            this.selectedPayer = payersList.get(0);
        }
        notifyDataSetChanged();

    }

    /**
     * Refreshes the recorded row when there is a selection, then always forwards selectedPayer,
     * which may be null, to the view model.
     */
    public void makeSelection() {
        if (selectedPayer != null) {
            if (selectedPosition >=0) {
                notifyItemChanged(selectedPosition);
            }
        }
        viewModel.setPayerType(selectedPayer);
    }

    @NonNull
    @Override
    public PayersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new PayersViewHolder(inflater.inflate(R.layout.payer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PayersViewHolder holder, int position) {
        holder.bind(payersList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return payersList == null ? 0 : payersList.size();
    }

    public class PayersViewHolder extends RecyclerView.ViewHolder {

        private TextView tvPayer;
        private View icon;


        public PayersViewHolder(@NonNull View itemView) {
            super(itemView);

            tvPayer = itemView.findViewById(R.id.tv_payer);
            icon = itemView.findViewById(R.id.iv_icon_checked);


        }

        public void bind(UserTypeOfPayer payer, int position) {
            tvPayer.setText(payer.getNAME());

            if (selectedPayer == null) {
                icon.setVisibility(View.INVISIBLE);
            } else {
                // Names are compared rather than objects, so a saved payer still matches its row
                // in a freshly loaded list. A selection with a null name checks no row.
                if (selectedPayer.getNAME() != null && selectedPayer.getNAME().equals(payer.getNAME())) {
                    icon.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                } else {
                    icon.setVisibility(View.INVISIBLE);
                }

            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The old row is refreshed after selectedPayer changes, so it rebinds without
                    // its check. selectedPosition moves to the tapped row only after that, and
                    // then the tapped row is refreshed to show its check.
                    selectedPayer = payer;
                    notifyItemChanged(selectedPosition);
                    makeSelection();
                    selectedPosition = position;
                    notifyItemChanged(position);
                }
            });
        }
    }
}
