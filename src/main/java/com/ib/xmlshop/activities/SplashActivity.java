/*
 * Start-up screen that checks whether local shop data is ready before opening the main flow. On
 * resume it registers for update broadcasts and shows progress messages from
 * XmlShopApplication.messageSubject. If a shop and new offers are already in the database it
 * forwards at once; otherwise it starts InsertService to load them. The broadcast receiver handles
 * the service result: success opens the screen chosen by createIntent and finishes, while error
 * shows the retry panel, whose button calls start again. The receiver and subscriptions are
 * dropped in onPause, and the disposable is disposed in onDestroy.
 */
package com.ib.xmlshop.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.services.InsertService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {
    /**
     * Extra key for what opened the app; it is read from the incoming intent and passed on to the
     * next screen, defaulting to "splash".
     */
    public final static String INITIATOR = "initiator";
    private ProgressBar splashProgressBar;
    private Activity splashActivity;
    private TextView tvProgress;
    private String action, value;
    private LinearLayout llError;
    private Button btnRefresh;
    /**
     * elapsedRealtime at the last start call, used by the receiver to keep the progress visible
     * for at least 500 ms.
     */
    private long startTime;

    private BroadcastReceiver updateDbBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Delays handling so at least 500 ms pass after start: a result after 120 ms waits 380
            // ms more, while one after 700 ms runs at once.
            long timeDiff = SystemClock.elapsedRealtime() - startTime;
            long delay;
            if (timeDiff > 500) {
                delay = 0;
            } else {
                delay = 500 - timeDiff;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the success and error results are handled; any other value leaves the
                    // screen as it is.
                    String res = intent.getStringExtra("com.mainapp.demobitrix_SERVICE_TAG_RESULT");
                    if (res.equals("com.mainapp.demobitrix_SERVICE_RESULT_SUCCESS")) {
                        Toast.makeText(context, R.string.toast_update_success, Toast.LENGTH_SHORT).show();
                        splashProgressBar.setVisibility(View.GONE);
                        tvProgress.setVisibility(View.GONE);
                        llError.setVisibility(View.GONE);
                        Intent mainActivityIntent = createIntent();
                        startActivity(mainActivityIntent);
                        splashActivity.finish();
                    } else if (res.equals("com.mainapp.demobitrix_SERVICE_RESULT_ERROR")) {
                        showError();
                    }
                }
            }, delay);
        }

    };
    private CompositeDisposable disposable = new CompositeDisposable();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        splashActivity = this;
        llError = findViewById(R.id.ll_error);
        btnRefresh = findViewById(R.id.btn_update);
        // Saves the installed versionName as the previous launch version whenever it differs from
        // the stored one; a missing package only prints the stack trace.
        try {
            String version = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
            String prevVersion = PrefManager.getPreviousLaunchVersion();
            if (prevVersion.equals(version)) {
                Timber.v("current version is last");
            } else {
                PrefManager.setPreviousLaunchVersion(version);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getWindow() != null) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        splashProgressBar = findViewById(R.id.splash_progressBar);
        tvProgress = findViewById(R.id.tvProgress);
        // An "update" extra equal to "true" flags the data for update in PrefManager; the
        // initiator and value extras are kept for createIntent.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.getString("update", "false").equals("true")) {
                PrefManager.setNeedsToUpdate();
            }

            action = b.getString(INITIATOR, null);
            value = b.getString("value", null);
        }

    }

    /**
     * Registering and unregistering ignore any exception, so a second register or an unregister
     * without a matching register does not break the lifecycle callbacks.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.mainapp.demobitrix_SERVICE_UPDATE");
        try {
            registerReceiver(updateDbBroadcastReciever, intentFilter);
        } catch (Exception e) {
        }
    }

    private void unregisterReceiver() {
        try {
            unregisterReceiver(updateDbBroadcastReciever);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
        // While the screen is resumed, each progress message replaces the progress text; the
        // subscription is cleared in onPause.
        disposable.add(XmlShopApplication.messageSubject
                               .subscribeOn(Schedulers.io())
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(new Consumer<String>() {
                                   @Override
                                   public void accept(String msg) throws Exception {
                                       tvProgress.setText(msg);
                                   }
                               })
        );
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        // If the insert service is already running, start only shows progress and waits for its
        // broadcast instead of launching the service twice.
        if (isMyServiceRunning(InsertService.class)) {
            start();
        } else {
            // Data counts as loaded only when a shop record exists and at least one new offer is
            // stored.
            boolean insertSuccessful = (CommonDataRepository.getShopFromDataBase() != null && OfferRepository.getNewOffers().size() > 0);

            if (insertSuccessful) { // db is already present
                Intent mainActivityIntent = createIntent();
                startActivity(mainActivityIntent);
                splashActivity.finish();
            } else { // not yet loaded
                start();
            }
        }

    }

    /**
     * Uses the feature screen when checkIfShouldShowFeatures returns one and no "value" extra came
     * in; otherwise it uses MainActivity. The initiator extra defaults to "splash", and value is
     * forwarded when present.
     */
    private Intent createIntent() {
        Intent i = checkIfShouldShowFeatures();
        if (i == null || value != null) {
            i = new Intent(this, MainActivity.class);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (action != null) {
            i.putExtra(INITIATOR, action);
        } else {
            i.putExtra(INITIATOR, "splash");
        }
        if (value != null) {
            i.putExtra("value", value);
        }
        return i;
    }

    /**
     * Returns the FeatureActivity intent only when PrefManager says the current feature number
     * should be shown and the welcome screen list is non-null and non-empty; otherwise it returns
     * null.
     */
    private Intent checkIfShouldShowFeatures() {
        if (!PrefManager.shouldShow(SettingsProvider.getInstance().getFeatureNumber())) {
            return null;
        }
        if (SettingsProvider.getInstance().getWelcomeScreen() == null) {
            return null;
        }
        if (SettingsProvider.getInstance().getWelcomeScreen().isEmpty()) {
            return null;
        }

        Intent i = new Intent(SplashActivity.this, FeatureActivity.class);
        return i;
    }

    private void showError() {
        llError.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.toast_update_fail, Toast.LENGTH_SHORT).show();
        splashProgressBar.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
    }

    /**
     * Resets the 500 ms timer and shows progress. The service is started only if it is not already
     * running, and a RuntimeException from startService switches to the error panel.
     */
    private void start() {
        splashProgressBar.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        startTime = SystemClock.elapsedRealtime();
        llError.setVisibility(View.GONE);
        if (isMyServiceRunning(InsertService.class)) {
            return;
        }
        Intent intent = InsertService.createUpdateIntent(this, false);
        try {
            startService(intent);
        } catch (RuntimeException e) {
            showError();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, sends the home intent so the device returns to the
        // launcher.
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Stops progress updates and results from reaching the screen while it is paused; onResume
        // registers again and rechecks the data.
        unregisterReceiver();
        disposable.clear();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }

    /**
     * Scans the running services for one whose class name matches; Integer.MAX_VALUE is passed as
     * the maximum count so the list is not cut short.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
