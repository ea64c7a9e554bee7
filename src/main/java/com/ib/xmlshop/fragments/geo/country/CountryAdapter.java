/*
 * Shows a list of countries with a single checkmark and lets the user pick one. setLocationList
 * takes the starting selection from the view model's country, or from the saved location if the
 * view model has none, and then redraws every row. Binding a row whose country_id matches the
 * selection records that row's position, and a click moves both the selection and the recorded
 * position. makeSelection writes the choice back to the shared view model, but only once a
 * position is known.
 */
package com.ib.xmlshop.fragments.geo.country;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.fragments.geo.PickLocationViewModel;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.LocationViewHolder> {
    private List<UserLocation> locationList;
    private PickLocationViewModel viewModel;

    private UserLocation selectedLocation;
    /**
     * The value -1 means no row has matched or been clicked yet. It is set only when a matching
     * row is bound or a row is clicked, so a preselected country that has never been bound leaves
     * it at -1.
     */
    private int selectedPositon = -1;

    public CountryAdapter(PickLocationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setLocationList(List<UserLocation> locationList) {
        this.locationList = locationList;
        selectedLocation = viewModel.getCountry();
        if (selectedLocation == null) {
            selectedLocation = UserLocation.getSavedGeo();
        }
        notifyDataSetChanged();
    }

    /**
     * Commits only when there is a selection and a row index has been recorded. Otherwise the view
     * model's country stays as it was.
     */
    public void makeSelection() {
        if (selectedLocation != null && selectedPositon >= 0) {
            viewModel.setCountry(selectedLocation);
        }
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
        holder.bind(locationList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Before the first setLocationList the list is null, and zero rows are shown.
        return locationList == null ? 0 : locationList.size();
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCity;
        private View icon;

        public LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCity = itemView.findViewById(R.id.tv_location);
            icon = itemView.findViewById(R.id.iv_icon_checked);
        }

        public void bind(final UserLocation location, final int position) {
            tvCity.setText(location.getCountry());
            if (selectedLocation == null) {
                icon.setVisibility(View.INVISIBLE);
            } else {
                // Matching is by country_id. A selection with a null id never shows a checkmark
                // and never records a position.
                if (selectedLocation.getCountry_id() != null
                        && selectedLocation.getCountry_id().equals(location.getCountry_id())) {
                    icon.setVisibility(View.VISIBLE);
                    selectedPositon = position;
                } else {
                    icon.setVisibility(View.INVISIBLE);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old row is refreshed through the previous index so its checkmark clears,
                    // and then the new row is refreshed. For example, with row 2 selected,
                    // clicking row 5 calls notifyItemChanged(2), sets the position to 5 and calls
                    // notifyItemChanged(5); rebinding row 5 finds its id equal to the selection
                    // and shows the icon.
                    selectedLocation = location;
                    if (selectedPositon >= 0) {
                        notifyItemChanged(selectedPositon);
                    }
                    selectedPositon = position;
                    notifyItemChanged(position);
                }
            });
        }
    }
}
