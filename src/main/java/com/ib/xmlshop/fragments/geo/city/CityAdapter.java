/*
 * Shows a list of cities (UserLocation) in a RecyclerView where at most one row carries a check
 * icon, and hands the checked city to PickLocationViewModel only when makeSelection is called.
 * setLocationList replaces the data and starts from the saved location, or from the only entry
 * when the list has one item and nothing is saved, then redraws all rows. Each bind finds the
 * checked row by city id and records its position, and a row click moves the check by refreshing
 * the old row and the new one.
 */
package com.ib.xmlshop.fragments.geo.city;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.geo.PickLocationViewModel;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.LocationViewHolder> {
    private PickLocationViewModel viewModel;
    private List<UserLocation> locationList;
    private UserLocation selectedLocation;
    /**
     * -1 means no row position is known yet, and makeSelection does nothing while it stays
     * negative, even if selectedLocation is set.
     */
    private int selectedPositon = -1;

    public CityAdapter(PickLocationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setLocationList(List<UserLocation> locationList) {
        this.locationList = locationList;
        this.selectedLocation = UserLocation.getSavedGeo();
        // Positions from the previous list no longer apply, so this is reset; the bind of the
        // matching row sets it again after notifyDataSetChanged. For example, a saved city whose
        // id matches the third item ends up as 2.
        this.selectedPositon = -1;
        // a single city is preselected when nothing is saved yet
        if (selectedLocation == null){
            // The list must not be null here when nothing is saved, because size() is called on
            // it.
            if (locationList.size() == 1) {
                selectedPositon = 0;
                selectedLocation = locationList.get(0);
            }
        }
        notifyDataSetChanged();
    }

    public void makeSelection() {
        // A saved city that is absent from the current list leaves the position at -1 until the
        // user taps a row, so in that case nothing is sent to the view model.
        if (selectedLocation != null && selectedPositon >= 0) {
            viewModel.setUserLocation(selectedLocation);
        }
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.location_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CityAdapter.LocationViewHolder holder, int position) {
        holder.bind(locationList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Before the first setLocationList the list is null and the adapter reports no rows.
        return locationList == null ? 0 : locationList.size();
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCity;
        private ImageView icon;

        public LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvCity = itemView.findViewById(R.id.tv_location);
            this.icon = itemView.findViewById(R.id.iv_icon_checked);
            try {
                // Any exception from the settings lookup is ignored, and the icon keeps the tint
                // from its layout.
                icon.setColorFilter(SettingsProvider.getInstance().getCityButtonColor());
            } catch (Exception e) {
            }
        }

        public void bind(UserLocation location, int position) {
            tvCity.setText(location.getCity());
            if (selectedLocation == null) {
                icon.setVisibility(View.INVISIBLE);
            } else {
                // Rows are matched by city id, not by object identity, so a selection with a null
                // id leaves every row unchecked. Binding the matching row is also what records
                // selectedPositon.
                if (selectedLocation.getCity_id() == null || !selectedLocation.getCity_id().equals(location.getCity_id())) {
                    icon.setVisibility(View.INVISIBLE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    selectedPositon = position;
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedLocation = location;
                    // The old row is refreshed after selectedLocation changes, so its rebind
                    // compares ids against the new choice and hides its icon.
                    if (selectedPositon >= 0) {
                        notifyItemChanged(selectedPositon);
                    }
                    // The position comes from the bind that set this listener.
                    selectedPositon = position;
                    notifyItemChanged(selectedPositon);
                }
            });
        }
    }
}
