/*
 * Hosts the location-picking flow and swaps its screens into one container. On a fresh start it
 * shows ConfirmCityFragment when no location is saved. Otherwise it asks the view model whether to
 * open the country or the city list. It then observes the view model's one-shot events, replacing
 * the container with PickCountryFragment or PickCityFragment. When the finished flag turns true it
 * opens MainActivity and closes. Toolbar and status bar colours come from SettingsProvider.
 */
package com.ib.xmlshop.fragments.geo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProviders;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.geo.city.PickCityFragment;
import com.ib.xmlshop.fragments.geo.confirm.ConfirmCityFragment;
import com.ib.xmlshop.fragments.geo.country.PickCountryFragment;

public class PickLocationActivity extends AppCompatActivity {

    private Fragment fragmentById;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);


        // Scoped to this activity, so any owner asking for the class with this activity gets the
        // same instance. The SavedStateViewModelFactory supplies the SavedStateHandle that the
        // view model's constructor takes.
        final PickLocationViewModel model = ViewModelProviders.of(
                this,
                new SavedStateViewModelFactory(XmlShopApplication.getApplication(), this))
                .get(PickLocationViewModel.class);

        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // and the view model survives. Repeating this step would add a second fragment.
        if (savedInstanceState == null) {
            if (UserLocation.getSavedGeo() == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new ConfirmCityFragment())
                        .commit();
            } else {
                // A location is already saved, so confirmation is skipped and pickLocationEvent
                // picks the first list screen.
                model.pickLocation();
            }
        }


        Window window = getWindow();
        if (window != null) {
            // This flag is needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(SettingsProvider.getInstance().getStatusBarColor());
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation arrow goes through onBackPressed, so it obeys the same limits as the
        // system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SettingsProvider settingsProvider = SettingsProvider.getInstance();
        toolbar.setTitleTextColor(settingsProvider.getToolbarTextColor());
        toolbar.setBackgroundColor(settingsProvider.getToolbarBackgroundColor());

        model.getFinished().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only true moves on. SINGLE_TOP reuses MainActivity if it is already on top, and
                // finish keeps back from returning here.
                if (aBoolean) {
                    Intent intent = new Intent(PickLocationActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Both list screens go on the back stack, which is what lets onBackPressed pop from cities
        // back to countries.
        model.getPickLocationEvent().observe(this, status -> {
            if (status == PickLocationStatus.PICK_CITY) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, PickCityFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
            if (status == PickLocationStatus.PICK_COUNTRY) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, PickCountryFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    /**
     * Lets hosted screens set the toolbar title.
     */
    public void setToolbarTitle(String title){
        toolbar.setTitle(title);
    }

    // Back only returns from the city list to the country list; otherwise a location must be picked
    @Override
    public void onBackPressed() {
        // Defers to the default back only when PickCityFragment is showing and a countries
        // endpoint is configured. For example, with an empty getCountries setting, back on the
        // city list does nothing.
        fragmentById = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragmentById instanceof PickCityFragment && !TextUtils.isEmpty(SettingsProvider.getInstance().getApi().getCountries)) {
            super.onBackPressed();
        }
    }
}
