/*
 * Supplies PreferenceRepository with no dependency beyond the module, calling
 * RepositoryModule.providePreferenceRepository on each get().
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.cart.data.preferences.PreferenceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvidePreferenceRepositoryFactory implements Factory<PreferenceRepository> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidePreferenceRepositoryFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public PreferenceRepository get() {
    // The module method is unscoped and this factory stores nothing, so every call returns a new
    // PreferenceRepository.
    return providePreferenceRepository(module);
  }

  public static RepositoryModule_ProvidePreferenceRepositoryFactory create(
      RepositoryModule module) {
    return new RepositoryModule_ProvidePreferenceRepositoryFactory(module);
  }

  public static PreferenceRepository providePreferenceRepository(RepositoryModule instance) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.providePreferenceRepository());
  }
}
