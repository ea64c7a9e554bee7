/*
 * Concrete AppComponent that wires the module factories into a provider graph once, at
 * construction, and serves the exposed dependencies from it. initialize assigns providers in
 * dependency order: context, resource and session managers, cookie cache and jar, OkHttp client,
 * remote repository, Gson, API mapper, then cart repositories and interactors. Providers wrapped
 * in DoubleCheck keep their first instance for the component's lifetime, while unwrapped ones call
 * their module method on every get. The promo-code and repeat-order interactors go through no
 * stored provider at all and are requested from the module on every getter call.
 */
package com.ib.xmlshop.rework.core.di.component;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.google.gson.Gson;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;
import com.ib.xmlshop.rework.core.di.modules.AppModule;
import com.ib.xmlshop.rework.core.di.modules.AppModule_ProvideContextFactory;
import com.ib.xmlshop.rework.core.di.modules.AppModule_ProvideResourceManagerFactory;
import com.ib.xmlshop.rework.core.di.modules.AppModule_ProvideSessionManagerFactory;
import com.ib.xmlshop.rework.core.di.modules.InteractorModule;
import com.ib.xmlshop.rework.core.di.modules.InteractorModule_ProvideCartInformerInteractorFactory;
import com.ib.xmlshop.rework.core.di.modules.InteractorModule_ProvideCartScreenActionInteractorFactory;
import com.ib.xmlshop.rework.core.di.modules.InteractorModule_ProvideOfferListCartActionInteractorFactory;
import com.ib.xmlshop.rework.core.di.modules.InteractorModule_ProvidePromoCodeInteractorFactory;
import com.ib.xmlshop.rework.core.di.modules.InteractorModule_ProvideRepeatOrderInteractorFactory;
import com.ib.xmlshop.rework.core.di.modules.NetworkModule;
import com.ib.xmlshop.rework.core.di.modules.NetworkModule_ProvideApiMapperFactory;
import com.ib.xmlshop.rework.core.di.modules.NetworkModule_ProvideCookieCacheFactory;
import com.ib.xmlshop.rework.core.di.modules.NetworkModule_ProvideCookieJarFactory;
import com.ib.xmlshop.rework.core.di.modules.NetworkModule_ProvideGsonFactory;
import com.ib.xmlshop.rework.core.di.modules.NetworkModule_ProvideOkhttpClientFactory;
import com.ib.xmlshop.rework.core.di.modules.NetworkModule_ProvideRemoteRepositoryFactory;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule_ProvideCartActionsRepositoryFactory;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule_ProvideCartInformerRepositoryFactory;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule_ProvideCartRepositoryFactory;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule_ProvideOrderRepositoryFactory;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule_ProvidePreferenceRepositoryFactory;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule_ProvidePromoCodeRepositoryFactory;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule_ProvideScreenActionsRepositoryFactory;
import com.ib.xmlshop.rework.core.presentation.ResourceManager;
import com.ib.xmlshop.rework.feature.cart.data.preferences.PreferenceRepository;
import com.ib.xmlshop.rework.feature.cart.data.repository.CartRepositoryImpl;
import com.ib.xmlshop.rework.feature.cart.domain.repository.CartScreenActionsRepository;
import com.ib.xmlshop.rework.feature.cart.domain.usecase.CartScreenInteractor;
import com.ib.xmlshop.rework.feature.cartinformer.domain.interactor.CartInformerInteractor;
import com.ib.xmlshop.rework.feature.cartinformer.domain.repository.CartInformerRepository;
import com.ib.xmlshop.rework.feature.offerlist.domain.interactor.OfferListCartInteractor;
import com.ib.xmlshop.rework.feature.offerlist.domain.repository.OfferListCartActionsRepository;
import com.ib.xmlshop.rework.feature.order.domain.interactor.RepeatOrderInteractor;
import com.ib.xmlshop.rework.feature.order.domain.repository.OrderRepository;
import com.ib.xmlshop.rework.feature.promocode.domain.interactor.PromoCodeInteractor;
import com.ib.xmlshop.rework.feature.promocode.domain.repository.PromoCodeRepository;
import com.ib.xmlshop.utils.SessionManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({"unchecked", "rawtypes", "KotlinInternal", "KotlinInternalInJava"})
public final class DaggerAppComponent extends AppComponent {
  private Provider<Context> provideContextProvider;

  private Provider<ResourceManager> provideResourceManagerProvider;

  private Provider<SessionManager> provideSessionManagerProvider;

  private Provider<CookieCache> provideCookieCacheProvider;

  private Provider<PersistentCookieJar> provideCookieJarProvider;

  private Provider<OkHttpClient> provideOkhttpClientProvider;

  private Provider<RemoteRepository> provideRemoteRepositoryProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<MainAppApiMapper> provideApiMapperProvider;

  // Not wrapped in DoubleCheck, so every get calls RepositoryModule again.
  private Provider<PreferenceRepository> providePreferenceRepositoryProvider;

  // Cached; the screen-actions, offer-list and informer repositories, plus orderRepository, are
  // all built on this one instance.
  private Provider<CartRepositoryImpl> provideCartRepositoryProvider;

  // Unscoped, but read only by the cached interactor provider below, so in practice it is asked
  // once.
  private Provider<CartScreenActionsRepository> provideScreenActionsRepositoryProvider;

  private Provider<CartScreenInteractor> provideCartScreenActionInteractorProvider;

  private Provider<OfferListCartActionsRepository> provideCartActionsRepositoryProvider;

  private Provider<OfferListCartInteractor> provideOfferListCartActionInteractorProvider;

  private Provider<CartInformerRepository> provideCartInformerRepositoryProvider;

  private Provider<CartInformerInteractor> provideCartInformerInteractorProvider;

  // Retained because promoCodeRepository, orderRepository and the two unscoped getters call module
  // methods directly rather than through a stored provider.
  private final RepositoryModule repositoryModule;

  private final InteractorModule interactorModule;

  // The app and network modules are not stored as fields; after initialize only the providers that
  // captured them refer to them.
  private DaggerAppComponent(AppModule appModuleParam, NetworkModule networkModuleParam,
      RepositoryModule repositoryModuleParam, InteractorModule interactorModuleParam) {

    this.interactorModule = interactorModuleParam;
    this.repositoryModule = repositoryModuleParam;
    initialize(appModuleParam, networkModuleParam, repositoryModuleParam, interactorModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  // Asked for afresh on each call, combining the cached API mapper with a PreferenceRepository
  // taken straight from the module, not through providePreferenceRepositoryProvider.
  private PromoCodeRepository promoCodeRepository() {
    return RepositoryModule_ProvidePromoCodeRepositoryFactory.providePromoCodeRepository(repositoryModule, provideApiMapperProvider.get(), RepositoryModule_ProvidePreferenceRepositoryFactory.providePreferenceRepository(repositoryModule));
  }

  // Asked for afresh on each call, but it wraps the cached CartRepositoryImpl, so repeat-order
  // shares cart state with the cart interactors.
  private OrderRepository orderRepository() {
    return RepositoryModule_ProvideOrderRepositoryFactory.provideOrderRepository(repositoryModule, provideCartRepositoryProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam,
      final NetworkModule networkModuleParam, final RepositoryModule repositoryModuleParam,
      final InteractorModule interactorModuleParam) {
    // Order matters: each factory receives the provider fields it depends on, so those must
    // already be assigned; moving a line above its dependency would pass a still-null field into
    // the factory.
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
    this.provideResourceManagerProvider = DoubleCheck.provider(AppModule_ProvideResourceManagerFactory.create(appModuleParam, provideContextProvider));
    this.provideSessionManagerProvider = DoubleCheck.provider(AppModule_ProvideSessionManagerFactory.create(appModuleParam));
    this.provideCookieCacheProvider = DoubleCheck.provider(NetworkModule_ProvideCookieCacheFactory.create(networkModuleParam));
    // The cookie jar depends on both the cookie cache and the context, so both must be assigned
    // first.
    this.provideCookieJarProvider = DoubleCheck.provider(NetworkModule_ProvideCookieJarFactory.create(networkModuleParam, provideCookieCacheProvider, provideContextProvider));
    this.provideOkhttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkhttpClientFactory.create(networkModuleParam, provideCookieJarProvider));
    // The remote repository gets the same cached client, jar and cache instances that the API
    // mapper path uses.
    this.provideRemoteRepositoryProvider = DoubleCheck.provider(NetworkModule_ProvideRemoteRepositoryFactory.create(networkModuleParam, provideOkhttpClientProvider, provideCookieJarProvider, provideCookieCacheProvider));
    this.provideGsonProvider = DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(networkModuleParam));
    this.provideApiMapperProvider = DoubleCheck.provider(NetworkModule_ProvideApiMapperFactory.create(networkModuleParam, provideGsonProvider, provideOkhttpClientProvider));
    // Left unwrapped, so no PreferenceRepository instance is cached by the component.
    this.providePreferenceRepositoryProvider = RepositoryModule_ProvidePreferenceRepositoryFactory.create(repositoryModuleParam);
    this.provideCartRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideCartRepositoryFactory.create(repositoryModuleParam, provideApiMapperProvider, providePreferenceRepositoryProvider));
    this.provideScreenActionsRepositoryProvider = RepositoryModule_ProvideScreenActionsRepositoryFactory.create(repositoryModuleParam, provideCartRepositoryProvider);
    // The interactor is cached while its repository is not, so the repository is created once,
    // when the interactor is first built.
    this.provideCartScreenActionInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideCartScreenActionInteractorFactory.create(interactorModuleParam, provideScreenActionsRepositoryProvider));
    this.provideCartActionsRepositoryProvider = RepositoryModule_ProvideCartActionsRepositoryFactory.create(repositoryModuleParam, provideCartRepositoryProvider);
    this.provideOfferListCartActionInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideOfferListCartActionInteractorFactory.create(interactorModuleParam, provideCartActionsRepositoryProvider));
    this.provideCartInformerRepositoryProvider = RepositoryModule_ProvideCartInformerRepositoryFactory.create(repositoryModuleParam, provideCartRepositoryProvider);
    this.provideCartInformerInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideCartInformerInteractorFactory.create(interactorModuleParam, provideCartInformerRepositoryProvider));
  }

  // Each getter below returns the cached instance from its DoubleCheck provider, building it on
  // first call.
  @Override
  public Context getContext() {
    return provideContextProvider.get();
  }

  @Override
  public ResourceManager getResourceManager() {
    return provideResourceManagerProvider.get();
  }

  @Override
  public SessionManager getSessionManager() {
    return provideSessionManagerProvider.get();
  }

  @Override
  public RemoteRepository getRemoteRepository() {
    return provideRemoteRepositoryProvider.get();
  }

  @Override
  public MainAppApiMapper getApiMapper() {
    return provideApiMapperProvider.get();
  }

  @Override
  public CartScreenInteractor getCartScreenInteractor() {
    return provideCartScreenActionInteractorProvider.get();
  }

  @Override
  public OfferListCartInteractor getOfferListCartInteractor() {
    return provideOfferListCartActionInteractorProvider.get();
  }

  @Override
  public CartInformerInteractor getCartInformerInteractor() {
    return provideCartInformerInteractorProvider.get();
  }

  // Unlike the getters above, every call asks the module for a new interactor over a new
  // promo-code repository; only the API mapper inside is shared.
  @Override
  public PromoCodeInteractor getPromoCodeInteractor() {
    return InteractorModule_ProvidePromoCodeInteractorFactory.providePromoCodeInteractor(interactorModule, promoCodeRepository());
  }

  // Also rebuilt on every call, over a fresh OrderRepository that wraps the shared cart
  // repository.
  @Override
  public RepeatOrderInteractor getRepeatOrderInteractor() {
    return InteractorModule_ProvideRepeatOrderInteractorFactory.provideRepeatOrderInteractor(interactorModule, orderRepository());
  }

  // Collects the four modules; only appModule is mandatory.
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private RepositoryModule repositoryModule;

    private InteractorModule interactorModule;

    private Builder() {
    }

    /**
     * Each setter rejects null at once through Preconditions.checkNotNull, so an unset module can
     * only come from never calling its setter.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder interactorModule(InteractorModule interactorModule) {
      this.interactorModule = Preconditions.checkNotNull(interactorModule);
      return this;
    }

    /**
     * Fails through checkBuilderRequirement if appModule was never set; the network, repository
     * and interactor modules default to no-arg instances before the component is constructed.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      if (interactorModule == null) {
        this.interactorModule = new InteractorModule();
      }
      return new DaggerAppComponent(appModule, networkModule, repositoryModule, interactorModule);
    }
  }
}
