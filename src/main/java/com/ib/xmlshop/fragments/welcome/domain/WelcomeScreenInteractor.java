package com.ib.xmlshop.fragments.welcome.domain;

import com.ib.xmlshop.fragments.welcome.domain.model.WelcomeItemDomain;
import com.ib.xmlshop.fragments.welcome.domain.model.WelcomeSettingsDomain;

import io.reactivex.Observable;

import java.util.List;

/**
 * Each Observable emits one value when subscribed. Callers choose the threads it runs on.
 */
public interface WelcomeScreenInteractor {
  /**
   * @return Возвращает список Welcome экранов
   */
  Observable<List<WelcomeItemDomain>> getWelcomeList();

  /**
   * @return Возвращает настройки welcome экрана
   */
  Observable<WelcomeSettingsDomain> getSettings();
}
