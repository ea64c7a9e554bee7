/*
 * Wraps AppModule.provideSessionManager as a Dagger Factory; it needs only the module, so get
 * simply forwards to the static provide method.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.utils.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideSessionManagerFactory implements Factory<SessionManager> {
  private final AppModule module;

  public AppModule_ProvideSessionManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SessionManager get() {
    return provideSessionManager(module);
  }

  public static AppModule_ProvideSessionManagerFactory create(AppModule module) {
    return new AppModule_ProvideSessionManagerFactory(module);
  }

  public static SessionManager provideSessionManager(AppModule instance) {
    // A null from the module method ends in a NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideSessionManager());
  }
}
