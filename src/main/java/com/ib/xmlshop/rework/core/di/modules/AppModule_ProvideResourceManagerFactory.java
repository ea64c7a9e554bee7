/*
 * Wraps AppModule.provideResourceManager as a Dagger Factory: get pulls a Context from its
 * provider and passes it, with the module, to the static provide method, which rejects a null
 * result.
 */
package com.ib.xmlshop.rework.core.di.modules;

import android.content.Context;

import com.ib.xmlshop.rework.core.presentation.ResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideResourceManagerFactory implements Factory<ResourceManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideResourceManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ResourceManager get() {
    // The context provider is asked again on every call, so the context's lifetime is whatever
    // that provider binds.
    return provideResourceManager(module, contextProvider.get());
  }

  public static AppModule_ProvideResourceManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideResourceManagerFactory(module, contextProvider);
  }

  public static ResourceManager provideResourceManager(AppModule instance, Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so the
    // failure happens at injection rather than at first use.
    return Preconditions.checkNotNullFromProvides(instance.provideResourceManager(context));
  }
}
