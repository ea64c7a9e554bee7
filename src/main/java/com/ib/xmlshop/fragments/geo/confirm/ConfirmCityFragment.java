/*
 * Shows the city suggested by PickLocationViewModel and lets the user accept it or go pick another
 * one. onViewCreated loads an optional background image, calls checkCity, and then observes
 * getCity. For each value it sets the title, the button text and two hint labels for three cases:
 * no city, a city without an id, and a city with an id. The button calls confirmSuggestedCity and
 * the pick-location link calls pickLocation. onResume sets the toolbar title and removes up
 * navigation, which requires the host to be PickLocationActivity.
 */
package com.ib.xmlshop.fragments.geo.confirm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;
import com.ib.xmlshop.fragments.geo.PickLocationViewModel;
import com.ib.xmlshop.utils.Utils;

public class ConfirmCityFragment extends Fragment  {
    public static final String LOCATION = "location";
    private PickLocationViewModel viewModel;

    public static ConfirmCityFragment newInstance() {
        Bundle b = new Bundle();
        ConfirmCityFragment fragment = new ConfirmCityFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed to the activity without a custom factory, so if the activity already holds a
        // PickLocationViewModel, this fragment gets that instance.
        viewModel = ViewModelProviders.of(getActivity()).get(PickLocationViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pick_location_warning_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView ivCityBackground = view.findViewById(R.id.iv_city_background);
        // With a null or empty URL, Glide is skipped and the image view keeps whatever its layout
        // sets.
        if (!TextUtils.isEmpty(SettingsProvider.getInstance().getCityBackground())) {
            Glide.with(view)
                    .load(SettingsProvider.getInstance().getCityBackground())
                    .into(ivCityBackground);
        }

        // This runs before the observer below is attached, but LiveData hands its latest value to
        // a new observer, so the result is received whether checkCity sets it at once or later.
        viewModel.checkCity();

        Button button = view.findViewById(R.id.btn_confirm);
        Utils.applyColorToDrawable(button.getBackground(), SettingsProvider.getInstance().getCityButtonColor());
        button.setTextColor(SettingsProvider.getInstance().getCityButtonTextColor());

        TextView tvYourCityUnavailable = view.findViewById(R.id.tv_your_city_unavailable);

        TextView tvPickLocation = view.findViewById(R.id.tv_pick_location);
        tvPickLocation.setOnClickListener(v -> {
            viewModel.pickLocation();
        });

        TextView tvCityTitle = view.findViewById(R.id.tv_city_title);
        viewModel.getCity().observe(getViewLifecycleOwner(), location -> {
            // With no city, a generic prompt is shown and both hint labels are hidden.
            if (location == null) {
                tvCityTitle.setText("Укажите ваш город");
                button.setText("Выбрать город");
                tvYourCityUnavailable.setVisibility(View.GONE);
                tvPickLocation.setVisibility(View.GONE);
            } else {
                // A location without a city id shows its name as the title, shows the unavailable
                // label, and offers to choose a city on the button.
                if (location.getCity_id() == null) {
                    button.setText("Выбрать город");
                    tvCityTitle.setText(location.getCity());
                    tvYourCityUnavailable.setVisibility(View.VISIBLE);
                    tvPickLocation.setVisibility(View.GONE);
                } else {
                    // A location with an id puts its name on the button, and the pick-location
                    // link is shown as the alternative.
                    tvCityTitle.setText("Укажите ваш город");
                    button.setText(location.getCity());
                    tvYourCityUnavailable.setVisibility(View.GONE);
                    tvPickLocation.setVisibility(View.VISIBLE);
                }
            }
        });

        button.setOnClickListener((v) -> {
            // The same call is made in all three cases; only the button's text differs.
            viewModel.confirmSuggestedCity();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        PickLocationActivity activity = (PickLocationActivity) requireActivity();
        activity.setToolbarTitle("Подтвердите город");
        // Repeated on every resume, so up navigation stays hidden after returning to this screen.
        hideBack();
    }

    private void hideBack() {
        AppCompatActivity activity = (PickLocationActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // If the activity has no action bar, there is nothing to hide.
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
