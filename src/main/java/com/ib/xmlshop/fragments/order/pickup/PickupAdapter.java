/*
 * Lists pickup points in a RecyclerView. Tapping a row passes that point to the view model's
 * showLocation, which PickupActivity turns into the confirm sheet. setLocationList replaces the
 * whole list, and a null list shows as empty.
 */
package com.ib.xmlshop.fragments.order.pickup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.PickupPoint;

import java.util.List;

public class PickupAdapter extends RecyclerView.Adapter<PickupAdapter.LocationViewHolder> {



        private List<PickupPoint> locationList;
        private PickupViewModel viewModel;

    public PickupAdapter(PickupViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Keeps the given list reference and redraws every row, since nothing tracks which items
     * changed.
     */
    public void setLocationList(List<PickupPoint> locationList) {
        this.locationList = locationList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pickup_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
        holder.bind(locationList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Zero before the first list arrives, so the adapter can be attached before loading
        // finishes.
        return locationList == null ? 0 : locationList.size();
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder{

            private TextView address;
            private TextView code;
            private TextView metro;
            private TextView time;

        public LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.tv_address);
            code = itemView.findViewById(R.id.tv_code);
            metro = itemView.findViewById(R.id.tv_metro);
            time = itemView.findViewById(R.id.tv_time);
        }

        /**
         * The click listener is set again on every bind because holders are recycled across
         * positions. Each tap reads the point at the position passed to that bind.
         */
        public void bind(PickupPoint location, int position){
            itemView.setOnClickListener(v -> {
                viewModel.showLocation(locationList.get(position));
            });
            address.setText(location.FullAddress);
            metro.setText(location.MetroStation);
            time.setText(location.WorkTime);
            code.setText(location.Code);
        }
    }

    public void makeSelection(){

    }

}
