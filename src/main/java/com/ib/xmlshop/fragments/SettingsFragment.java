/*
 * Runs the settings screen, where each option is a row container paired with a switch. Tapping a
 * row flips its switch, and only the switch's change listener writes the value, through one shared
 * SharedPreferences editor, under a fixed key. configureSettings reads the same keys with their
 * defaults and sets the switches. It runs after the listeners are attached, so any switch whose
 * stored value differs from its layout state fires its listener and writes that value straight
 * back. Other rows act instead of storing: updating the database through MainActivity, clearing
 * history, clearing cached images, and fetching images now. Every view field is set to null in
 * onDestroyView.
 */
package com.ib.xmlshop.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.services.ImagesService;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

/**
 * Each option has a container field and, for toggles, a switch field; both are held from
 * onViewCreated until onDestroyView.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Only ever cleared, in onDestroyView.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * One editor serves every switch listener; each listener calls apply() after its put, so every
     * toggle is written on its own, asynchronously.
     */
    private SharedPreferences.Editor editor;

    private RelativeLayout settingsWifiContainer;
    private SwitchCompat settingsUpdateWifiSwitch;
    private RelativeLayout settingsCartPriceNotificationContainer;
    private SwitchCompat settingsCartPriceNotificationSwitch;
    private RelativeLayout settingsFavPriceNotificationContainer;
    private SwitchCompat settingsFavPriceNotificationSwitch;
    private RelativeLayout settingsNewNotificationContainer;
    private SwitchCompat settingsNewNotificationSwitch;
    private RelativeLayout settingsSaleNotificationContainer;
    private SwitchCompat settingsSaleNotificationSwitch;
    private RelativeLayout settingsUpdateContainer;
    private TextView settingsUpdateLastDate;
    private RelativeLayout settingsClearHistoryContainer;
    private RelativeLayout settingsDownloadImagesContainer;
    private SwitchCompat swcSettingsDownloadImages;
    private RelativeLayout settingsDeleteImagesContainer;
    private RelativeLayout settingsPushEnabledContainer;
    private SwitchCompat swcSettingsPushEnabled;
    private View downLoadImagesNowButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideShareToolbarIcon();
        hideChatButton();

        // Obtained here, before any listener that uses it is registered below.
        editor = PrefManager.getAppPreferences().edit();

        settingsWifiContainer = (RelativeLayout) getActivity().findViewById(R.id.settingsWifiContainer);
        settingsUpdateWifiSwitch = (SwitchCompat) getActivity().findViewById(R.id.settingsUpdateWifiSwitch);

        settingsCartPriceNotificationContainer = (RelativeLayout) getActivity().findViewById(R.id.settingsCartPriceNotificationContainer);
        settingsCartPriceNotificationSwitch = (SwitchCompat) getActivity().findViewById(R.id.settingsCartPriceNotificationSwitch);

        settingsFavPriceNotificationContainer = (RelativeLayout) getActivity().findViewById(R.id.settingsFavPriceNotificationContainer);
        settingsFavPriceNotificationSwitch = (SwitchCompat) getActivity().findViewById(R.id.settingsFavPriceNotificationSwitch);

        settingsNewNotificationContainer = (RelativeLayout) getActivity().findViewById(R.id.settingsNewNotificationContainer);
        settingsNewNotificationSwitch = (SwitchCompat) getActivity().findViewById(R.id.settingsNewNotificationSwitch);

        settingsSaleNotificationContainer = (RelativeLayout) getActivity().findViewById(R.id.settingsSaleNotificationContainer);
        settingsSaleNotificationSwitch = (SwitchCompat) getActivity().findViewById(R.id.settingsSaleNotificationSwitch);

        settingsUpdateContainer = (RelativeLayout) getActivity().findViewById(R.id.settingsUpdateContainer);
        settingsUpdateLastDate = getActivity().findViewById(R.id.settingsUpdateLastDate);
        settingsClearHistoryContainer = getActivity().findViewById(R.id.settingsClearHistoryContainer);

        settingsDownloadImagesContainer = getActivity().findViewById(R.id.rv_settings_download_images);

        // With the API enabled, the download-images row is hidden; the download-now button is
        // hidden under the same condition further down.
        if (SettingsProvider.getInstance().isApiEnabled()) {
            settingsDownloadImagesContainer.setVisibility(View.GONE);
        }

        swcSettingsDownloadImages = getActivity().findViewById(R.id.swc_settings_download_images);

        settingsDeleteImagesContainer = getActivity().findViewById(R.id.rv_settings_delete_images);

        settingsPushEnabledContainer = view.findViewById(R.id.rv_settings_push_enabled);
        swcSettingsPushEnabled = view.findViewById(R.id.swc_settings_push_enabled);

        // The row only flips the switch; the resulting checked-change event does the write, so a
        // row tap and a direct switch tap store the same way.
        settingsWifiContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsUpdateWifiSwitch.setChecked(!settingsUpdateWifiSwitch.isChecked());
            }
        });
        settingsUpdateWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This key must match the one read in configureSettings, or the switch would
                // reopen at its default.
                editor.putBoolean("com.mainapp.demobitrix_preference_settings_wifi", isChecked);
                editor.apply();
            }
        });

        settingsPushEnabledContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swcSettingsPushEnabled.setChecked(!swcSettingsPushEnabled.isChecked());
            }
        });

        swcSettingsPushEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // put and apply are chained here; the effect is the same as the two-line form used
                // by the other switches.
                editor.putBoolean("com.mainapp.demobitrix_PREFERENCE_SETTINGS_PUSH_ENABLED", isChecked).apply();
            }
        });

        settingsCartPriceNotificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsCartPriceNotificationSwitch.setChecked(!settingsCartPriceNotificationSwitch.isChecked());
            }
        });
        settingsCartPriceNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("com.mainapp.demobitrix_preference_settings_cart_price", isChecked);
                editor.apply();
            }
        });
        settingsFavPriceNotificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsFavPriceNotificationSwitch.setChecked(!settingsFavPriceNotificationSwitch.isChecked());
            }
        });
        settingsFavPriceNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("com.mainapp.demobitrix_preference_settings_fav_price", isChecked);
                editor.apply();
            }
        });
        settingsNewNotificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsNewNotificationSwitch.setChecked(!settingsNewNotificationSwitch.isChecked());
            }
        });
        settingsNewNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("com.mainapp.demobitrix_preference_settings_new", isChecked);
                editor.apply();
            }
        });

        // The sale row is hidden; its switch is only set, from the big_sale key, in
        // configureSettings.
        settingsSaleNotificationContainer.setVisibility(View.GONE);

        // The false argument is passed unchanged to MainActivity.updateDatabase; the cast needs
        // the host activity to be a MainActivity.
        settingsUpdateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).updateDatabase(false);
            }
        });

        // History is cleared only after the user confirms in a dialog.
        settingsClearHistoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmClearHistoryDialog();
            }
        });


        settingsDownloadImagesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swcSettingsDownloadImages.setChecked(!swcSettingsDownloadImages.isChecked());
            }
        });
        swcSettingsDownloadImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Read back in configureSettings with a default supplied by SettingsProvider
                // rather than a constant.
                editor.putBoolean("com.mainapp.demobitrix_PREFERENCE_SETTINGS_DOWNLOAD_IMAGES", isChecked);
                editor.apply();
            }
        });

        // Image deletion also waits for confirmation.
        settingsDeleteImagesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmClearImagesDialog();
            }
        });


        setToolbarTitle(getResources().getString(R.string.nav_title_settings));
        setToolbarBackNavigation();

        // Must run after every findViewById above, since it calls setChecked and setText on those
        // fields; running after the listeners also makes stored values write back, as the opening
        // comment describes.
        configureSettings();


        // Looked up from this fragment's own view, unlike most rows above, which are found through
        // the activity.
        downLoadImagesNowButton = view.findViewById(R.id.rv_settings_download_images_now);

        if (SettingsProvider.getInstance().isApiEnabled()) {
            downLoadImagesNowButton.setVisibility(View.GONE);
        }

        downLoadImagesNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no images zip URL configured, the image service is started directly.
                // Otherwise the user is sent to CategoriesPickerFragment, and the back stack entry
                // lets Back return to settings.
                if (TextUtils.isEmpty(SettingsProvider.getInstance().getUrlImagesZip())){
                    Intent intent = new Intent(getActivity(), ImagesService.class);
                    getActivity().startService(intent);
                } else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, new CategoriesPickerFragment())
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
    }

    /**
     * Shows a yes/no dialog. Only "Yes" clears anything; the null negative listener just dismisses
     * the dialog.
     */
    void showConfirmClearHistoryDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Очистить историю")
                .setMessage("Вы уверены что хотите очистить историю?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Three stores are cleared in turn: viewed offer ids, ordered offer ids
                        // and the order history kept by CommonDataRepository.
                        OfferRepository.truncateIdViewed();
                        OfferRepository.truncateIdOrdered();
                        CommonDataRepository.truncateHistoryOrders();

                        // Shown as soon as the three truncate calls return.
                        Toast.makeText(getActivity(), "История успешно очищена", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Нет", null)
                .show();
    }

    /**
     * Shows a confirmation dialog. On "Yes", image settings and Glide's memory cache are cleared
     * on the main thread, and the disk work goes to a one-off background thread.
     */
    void showConfirmClearImagesDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Очистить кэш изображений")
                .setMessage("Вы уверены что хотите очистить все сохраненные изображения?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh HandlerThread is created for each confirmation and quits itself
                        // once its single job is done.
                        final HandlerThread handlerThread = new HandlerThread("SettingsHandlerThread");
                        // start() must come before getLooper(), because getLooper() returns null
                        // for a thread that has not been started.
                        handlerThread.start();
                        // Runs synchronously on the main thread, before the disk cleanup is even
                        // queued.
                        PrefManager.clearImagesSettings();
                        Handler handler = new Handler(handlerThread.getLooper());
                        // disk cache and image files are cleared off the main thread
                        handler.post(new Runnable() {
                            public void run() {
                                Glide.get(getActivity()).clearDiskCache();

                                // The cache directory path plus "/images/" goes through Uri.parse
                                // and getPath to give a plain filesystem path for the File.
                                File file = new File(Uri.parse(getContext().getCacheDir() + "/images/").getPath());
                                // If the folder was never created, deletion is skipped.
                                if (file.exists()) {
                                    Utils.deleteRecursive(file);
                                }
                                // Quitting at the end of the runnable lets the looper stop once
                                // this only job has run.
                                handlerThread.quit();
                            }
                        });
                        // Glide requires clearMemory on the main thread, so it stays outside the
                        // runnable. The toast appears before the disk cleanup has necessarily
                        // finished.
                        Glide.get(getActivity()).clearMemory();
                        Toast.makeText(getActivity(), "Кэш изображений успешно очищен", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Нет", null)
                .show();
    }

    /**
     * Loads every stored toggle and sets its switch. A key that was never written yields its
     * default. Example: on a fresh install the Wi-Fi switch starts off, while the cart-price,
     * favourite-price, new, sale and push switches start on.
     */
    private void configureSettings() {
        SharedPreferences sharedPreferences = PrefManager.getAppPreferences();

        boolean wifiDefaultValue = false;
        boolean cartPriceDefaultValue = true;
        boolean favPriceDefaultValue = true;
        boolean newDefaultValue = true;
        boolean bigSaleDefaultValue = true;
        // Unlike the other defaults, this one comes from SettingsProvider at call time.
        boolean downloadImagesDefaultValue = SettingsProvider.getInstance().downloadImagesDefault();
        boolean pushDefaultValue = true;

        boolean wifiValue = sharedPreferences.getBoolean("com.mainapp.demobitrix_preference_settings_wifi", wifiDefaultValue);
        boolean cartPriceValue = sharedPreferences.getBoolean("com.mainapp.demobitrix_preference_settings_cart_price", cartPriceDefaultValue);
        boolean favPriceValue = sharedPreferences.getBoolean("com.mainapp.demobitrix_preference_settings_fav_price", favPriceDefaultValue);
        boolean newValue = sharedPreferences.getBoolean("com.mainapp.demobitrix_preference_settings_new", newDefaultValue);
        boolean bigSaleValue = sharedPreferences.getBoolean("com.mainapp.demobitrix_preference_settings_big_sale", bigSaleDefaultValue);
        boolean downloadImagesValue = sharedPreferences.getBoolean("com.mainapp.demobitrix_PREFERENCE_SETTINGS_DOWNLOAD_IMAGES", downloadImagesDefaultValue);
        boolean pushValue = sharedPreferences.getBoolean("com.mainapp.demobitrix_PREFERENCE_SETTINGS_PUSH_ENABLED", pushDefaultValue);

        settingsUpdateWifiSwitch.setChecked(wifiValue);
        settingsCartPriceNotificationSwitch.setChecked(cartPriceValue);
        settingsFavPriceNotificationSwitch.setChecked(favPriceValue);
        settingsNewNotificationSwitch.setChecked(newValue);
        settingsSaleNotificationSwitch.setChecked(bigSaleValue);
        swcSettingsDownloadImages.setChecked(downloadImagesValue);
        swcSettingsPushEnabled.setChecked(pushValue);

        // The text comes ready-formatted from PrefManager.
        settingsUpdateLastDate.setText(PrefManager.getLastUpdateString());
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are cleared, and every view field is dropped so the fragment instance,
        // which can outlive its view on the back stack, stops holding the old hierarchy. super is
        // called last.
        disposable.clear();
        settingsWifiContainer = null;
        settingsUpdateWifiSwitch = null;
        settingsCartPriceNotificationContainer = null;
        settingsCartPriceNotificationSwitch = null;
        settingsFavPriceNotificationContainer = null;
        settingsFavPriceNotificationSwitch = null;
        settingsNewNotificationContainer = null;
        settingsNewNotificationSwitch = null;
        settingsSaleNotificationContainer = null;
        settingsSaleNotificationSwitch = null;
        settingsUpdateContainer = null;
        settingsUpdateLastDate = null;
        settingsClearHistoryContainer = null;
        settingsDownloadImagesContainer = null;
        swcSettingsDownloadImages = null;
        settingsDeleteImagesContainer = null;
        settingsPushEnabledContainer = null;
        swcSettingsPushEnabled = null;
        downLoadImagesNowButton = null;
        super.onDestroyView();
    }

}
