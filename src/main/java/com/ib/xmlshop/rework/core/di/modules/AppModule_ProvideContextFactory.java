/*
 * Adapts AppModule's Context provider to Dagger's Factory interface: create wraps one module, and
 * get delegates to the static provideContext, which callers holding only a module can also use.
 */
package com.ib.xmlshop.rework.core.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that asks the module for its Context on each get.
 */
public final class AppModule_ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static AppModule_ProvideContextFactory create(AppModule module) {
    return new AppModule_ProvideContextFactory(module);
  }

  public static Context provideContext(AppModule instance) {
    // Throws if the module returns null, so get never yields a null Context.
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
