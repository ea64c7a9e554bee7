/*
 * Loads the welcome pages and styling through WelcomeScreenInteractor on the io scheduler and
 * publishes them as LiveData on the main thread. Pages are mapped to WelcomeItemView objects, and
 * the settings colors are parsed from strings into color ints with ColorParser, which gives black
 * for unparseable strings. All subscriptions share one CompositeDisposable, disposed when the
 * ViewModel is cleared. Observers get values only after init has been called; WelcomeFragment
 * calls it from onCreate.
 */
package com.ib.xmlshop.fragments.welcome.presentation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.welcome.domain.ColorParser;
import com.ib.xmlshop.fragments.welcome.domain.ColorParserImpl;
import com.ib.xmlshop.fragments.welcome.domain.WelcomeScreenInteractor;
import com.ib.xmlshop.fragments.welcome.domain.WelcomeScreenInteractorImpl;
import com.ib.xmlshop.fragments.welcome.domain.model.WelcomeItemDomain;
import com.ib.xmlshop.fragments.welcome.domain.model.WelcomeSettingsDomain;
import com.ib.xmlshop.fragments.welcome.presentation.model.WelcomeItemView;
import com.ib.xmlshop.fragments.welcome.presentation.model.WelcomeSettingsView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WelcomeViewModel extends ViewModel {
  /**
   * Stays null until the first page load delivers; that null is also one of the checks for whether
   * pages still need loading.
   */
  private MutableLiveData<List<WelcomeItemView>> displays = new MutableLiveData<>();
  private MutableLiveData<WelcomeSettingsView> settings = new MutableLiveData<>();
  private CompositeDisposable disposable = new CompositeDisposable();

  private WelcomeScreenInteractor interactor = new WelcomeScreenInteractorImpl();
  private ColorParser colorParser = new ColorParserImpl();

  public LiveData<List<WelcomeItemView>> getDisplays() {
    return displays;
  }

  public LiveData<WelcomeSettingsView> getSettings() {
    return settings;
  }

  public void init() {

    // Finished subscriptions are not removed from a CompositeDisposable, so its size stays above
    // zero after the first init, and pages are requested at most once per ViewModel.
    if (displays.getValue() == null && disposable.size() == 0) {
      disposable.add(interactor.getWelcomeList()
                               .subscribeOn(Schedulers.io())
                               .observeOn(AndroidSchedulers.mainThread())
                               .map(new Function<List<WelcomeItemDomain>, List<WelcomeItemView>>() {
                                 @Override
                                 public List<WelcomeItemView> apply(List<WelcomeItemDomain> input)
                                     throws Exception {
                                   List<WelcomeItemView> list = new ArrayList<>();
                                   for (WelcomeItemDomain domain : input) {
                                     // The view constructor takes image, bg_image, title,
                                     // description, an order unlike the domain constructor.
                                     list.add(
                                         new WelcomeItemView(domain.image, domain.bg_image,
                                             domain.title, domain.description));
                                   }
                                   return list;
                                 }
                               })
                               .subscribe(new Consumer<List<WelcomeItemView>>() {
                                 @Override
                                 public void accept(List<WelcomeItemView> featureDisplayViews)
                                     throws Exception {
                                   // setValue is allowed here because observeOn delivers on the
                                   // main thread.
                                   displays.setValue(featureDisplayViews);
                                 }
                               }));
    }
    // Settings are requested on every init call, each adding a subscription; the newest result
    // replaces the published value.
    disposable.add(interactor.getSettings()
                             .subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread())
                             .map(new Function<WelcomeSettingsDomain, WelcomeSettingsView>() {
                               @Override public WelcomeSettingsView apply(WelcomeSettingsDomain d) {
                                 // Example: "#8f8f8f" becomes 0xFF8F8F8F and an unparseable string
                                 // becomes Color.BLACK; the three sizes pass through unchanged.
                                 return new WelcomeSettingsView(
                                     colorParser.parseColor(d.titleTextColor),
                                     colorParser.parseColor(d.descriptionTextColor),
                                     colorParser.parseColor(d.indicatorSelectedColor),
                                     colorParser.parseColor(d.indicatorColor),
                                     colorParser.parseColor(d.backgroundColor),
                                     colorParser.parseColor(d.skipButtonColor), d.titleTextSize,
                                     d.descriptionTextSize, d.skipTextSize);
                               }
                             })
                             .subscribe(new Consumer<WelcomeSettingsView>() {
                               @Override public void accept(WelcomeSettingsView settingsView) {
                                 settings.setValue(settingsView);
                               }
                             }));
  }

  @Override protected void onCleared() {
    // Stops pending loads so their callbacks no longer write into the LiveData after the ViewModel
    // is cleared.
    disposable.dispose();
    super.onCleared();
  }

  public boolean isFullscreen() {
    // Read from SettingsProvider on each call, not cached here.
    return SettingsProvider.getInstance().isWelcomeFullScreen();
  }
}
