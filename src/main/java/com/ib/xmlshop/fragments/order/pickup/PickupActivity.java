/*
 * Hosts pickup-point selection in its own activity with a toolbar coloured from settings. On first
 * creation it adds PickupFragment with the "ID" extra. The activity shares an activity-scoped
 * PickupViewModel with its fragments. That view model's show-location event opens
 * PickupConfirmFragment as a bottom sheet. Its finished value closes the activity once a non-null
 * point arrives.
 */
package com.ib.xmlshop.fragments.order.pickup;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProviders;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.providers.SettingsProvider;

public class PickupActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Fragment fragmentById;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        // Only on first creation. After recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if(savedInstanceState == null){
            // Requires the launching intent to carry extras. A missing "ID" key becomes an empty
            // string.
            String id = getIntent().getExtras().getString("ID", "");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PickupFragment.newInstance(id))
                    .commit();
        }


            Window window = getWindow();
            if (window != null) {
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(SettingsProvider.getInstance().getStatusBarColor());
            }
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        SettingsProvider pvr = SettingsProvider.getInstance();
        toolbar.setTitleTextColor(pvr.getToolbarTextColor());
        toolbar.setBackgroundColor(pvr.getToolbarBackgroundColor());
        // With this activity as the owner, this is the same instance that PickupFragment and
        // PickupConfirmFragment obtain through getActivity().
        PickupViewModel viewModel = ViewModelProviders.of(this, new SavedStateViewModelFactory(XmlShopApplication.getApplication(), this)).get(PickupViewModel.class);
        viewModel.getShowLocationEvent().observe(this, location -> {
            PickupConfirmFragment.newInstance(location).show(getSupportFragmentManager(), "showlocation");
        });

        setToolbarTitle("Выбор пункта выдачи");

        // A null value is ignored. Only a chosen point closes the screen.
        viewModel.getFinished().observe(this, pickupPoint -> {
            if(pickupPoint != null) {
                finish();
            }
        });
    }

    public void setToolbarTitle(String title){
        toolbar.setTitle(title);
    }
}
