/*
 * Reads the welcome pages and styling from the SettingsProvider singleton and copies them into
 * domain objects. Each method returns a cold Observable built with fromCallable, so the provider
 * is queried only when someone subscribes, and on the scheduler that subscriber picks;
 * WelcomeViewModel subscribes on the io scheduler. Errors thrown inside the callable reach the
 * subscriber as onError instead of being thrown to the caller.
 */
package com.ib.xmlshop.fragments.welcome.domain;

import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.welcome.data.model.WelcomeItemData;
import com.ib.xmlshop.fragments.welcome.data.model.WelcomeSettingsData;
import com.ib.xmlshop.fragments.welcome.domain.model.WelcomeItemDomain;
import com.ib.xmlshop.fragments.welcome.domain.model.WelcomeSettingsDomain;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class WelcomeScreenInteractorImpl implements WelcomeScreenInteractor {

  /**
   * @return Возвращает список Welcome экранов
   */
  @Override
  public Observable<List<WelcomeItemDomain>> getWelcomeList() {
    // getWelcomeScreen is called outside the try below, so an exception from the provider itself
    // surfaces as onError rather than an empty list.
    return Observable.fromCallable(new Callable<List<WelcomeItemDomain>>() {
      @Override public List<WelcomeItemDomain> call() {
        List<WelcomeItemData> data = SettingsProvider.getInstance().getWelcomeScreen();
        List<WelcomeItemDomain> list = new ArrayList<>();
        // Any failure during the loop is swallowed and the items converted so far are returned. A
        // null list gives an empty list, and a null item stops the copy there: for [a, null, c]
        // the result holds only a.
        try {
          for (WelcomeItemData itemData : data) {
            list.add(
                new WelcomeItemDomain(itemData.image, itemData.title, itemData.description,
                    itemData.bg_image));
          }
        } catch (Exception ignored) {
        }
        return list;
      }
    });
  }

  /**
   * @return Возвращает настройки welcome экрана
   */
  @Override
  public Observable<WelcomeSettingsDomain> getSettings() {
    // Copies the six color strings and three sizes field by field; welcomeVersion is not carried
    // over. If the provider returns null, the first field access throws and the Observable signals
    // an error.
    return Observable.fromCallable(new Callable<WelcomeSettingsDomain>() {
      @Override public WelcomeSettingsDomain call() {
        WelcomeSettingsData welcomeSettingsData =
            SettingsProvider.getInstance().getWelcomeSettings();
        WelcomeSettingsDomain data = new WelcomeSettingsDomain();

        data.backgroundColor = welcomeSettingsData.backgroundColor;
        data.descriptionTextColor = welcomeSettingsData.descriptionTextColor;
        data.indicatorColor = welcomeSettingsData.indicatorColor;
        data.skipButtonColor = welcomeSettingsData.skipButtonColor;
        data.indicatorSelectedColor = welcomeSettingsData.indicatorSelectedColor;
        data.titleTextColor = welcomeSettingsData.titleTextColor;

        data.titleTextSize = welcomeSettingsData.titleTextSize;
        data.descriptionTextSize = welcomeSettingsData.descriptionTextSize;
        data.skipTextSize = welcomeSettingsData.skipTextSize;
        return data;
      }
    });
  }
}
