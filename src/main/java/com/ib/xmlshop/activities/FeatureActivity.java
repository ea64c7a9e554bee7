/*
 * Shows the welcome screen and decides where the user goes when it is skipped. When city selection
 * is enabled, onCreate starts a background read of the saved location. The result replaces the
 * shared GeoScreenState with IN_SELECTION if no location is saved, or SELECTED otherwise. skip
 * then opens the location picker for IN_SELECTION and the main screen in every other case,
 * finishing this activity either way.
 */
package com.ib.xmlshop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;
import com.ib.xmlshop.fragments.geo.state.GeoScreenState;
import com.ib.xmlshop.fragments.geo.state.LocationState;
import com.ib.xmlshop.fragments.welcome.presentation.FeatureCallback;
import com.ib.xmlshop.fragments.welcome.presentation.WelcomeFragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class FeatureActivity extends AppCompatActivity implements FeatureCallback {

    private GeoScreenState state;
    /**
     * Holds the location lookup so onDestroy can cancel it, and no result then reaches a destroyed
     * activity.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public FeatureActivity() {
        state = new GeoScreenState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature);

        // Added only on first creation; after a recreation the fragment manager restores the
        // existing fragment, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new WelcomeFragment())
                    .commit();
        }

        Window window = getWindow();
        if (null != window) {
            // This flag is required for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(SettingsProvider.getInstance().getStatusBarColor());
        }

        SettingsProvider provider = SettingsProvider.getInstance();
        if (provider.isCitySelectionEnabled()) {
            checkCity();
        }
    }

    public void checkCity() {
        disposable.add(Single.fromCallable(() -> {
            UserLocation location = UserLocation.getSavedGeo();
            // success is set to true unconditionally; a missing saved location shows up as a null
            // result, not as a failure.
            FetchResult<UserLocation> result = new FetchResult<>();
            result.result = location;
            result.success = true;
            return result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            GeoScreenState state = new GeoScreenState();
                            if (null == result.result) {
                                Timber.v("IN SELECTION");
                                state.setState(LocationState.IN_SELECTION);
                            } else {
                                state.setState(LocationState.SELECTED);
                            }
                            // Assigned on the main thread, where skip also runs; a skip before
                            // this point sees the state created in the constructor.
                            this.state = state;
                        }
                ));
    }

    @Override
    protected void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    public void skip() {
        // Example: selection enabled and no saved location gives IN_SELECTION and the picker; a
        // saved location, or selection disabled, leads to MainActivity.
        if (SettingsProvider.getInstance().isCitySelectionEnabled() &&
                LocationState.IN_SELECTION.equals(state.getState())) {
            Intent intent = new Intent(this, PickLocationActivity.class);
            // SINGLE_TOP reuses the target if it is already on top of the task rather than
            // creating another instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
