/*
 * Wires the SDK's network and storage objects into objects that already exist, using an
 * EkoConnectModule that the Builder requires before build succeeds. At construction, initialize
 * sets up cached providers for the HTTP client, Moshi and DeviceRepository, so each component
 * holds one instance of each. EkoConnectService is not cached: every inject call builds a fresh
 * Retrofit.Builder and asks the module for a service again. Each public inject overload passes to
 * a private helper that assigns fields through the matching MembersInjector's static setters.
 */
package com.dorsazo.ekoconnect;

import com.dorsazo.ekoconnect.audio.InternalRecordingManager;
import com.dorsazo.ekoconnect.audio.InternalRecordingManager_MembersInjector;
import com.dorsazo.ekoconnect.di.EkoConnectModule;
import com.dorsazo.ekoconnect.di.EkoConnectModule_ProvideDeviceRepositoryFactory;
import com.dorsazo.ekoconnect.di.EkoConnectModule_ProvideEkoConnectServiceFactory;
import com.dorsazo.ekoconnect.di.EkoConnectModule_ProvideHostnameFactory;
import com.dorsazo.ekoconnect.di.EkoConnectModule_ProvideHttpClientFactory;
import com.dorsazo.ekoconnect.di.EkoConnectModule_ProvideMoshiFactory;
import com.dorsazo.ekoconnect.di.EkoConnectModule_ProvideRetrofitBuilderFactory;
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalPeripheralConnectListener;
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalPeripheralConnectListener_MembersInjector;
import com.dorsazo.ekoconnect.network.EkoConnectService;
import com.dorsazo.ekoconnect.repo.DeviceRepository;
import com.dorsazo.ekoconnect.repo.LiveStreamRepository;
import com.dorsazo.ekoconnect.repo.LiveStreamRepository_MembersInjector;
import com.dorsazo.ekoconnect.repo.RecordingRepository;
import com.dorsazo.ekoconnect.repo.RecordingRepository_MembersInjector;
import com.dorsazo.ekoconnect.utils.AuthorizationHelper;
import com.dorsazo.ekoconnect.utils.AuthorizationHelper_MembersInjector;
import com.squareup.moshi.Moshi;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerEkoConnectComponent implements EkoConnectComponent {
  /**
   * Kept because retrofitBuilder, ekoConnectService and the hostname lookups call the module's
   * provide methods directly on every injection, long after initialize has run.
   */
  private final EkoConnectModule ekoConnectModule;

  private final DaggerEkoConnectComponent ekoConnectComponent = this;

  /**
   * Wrapped in DoubleCheck: the first get() asks the module for the client, and every later get()
   * on this component returns that same client.
   */
  private Provider<OkHttpClient> provideHttpClientProvider;

  private Provider<Moshi> provideMoshiProvider;

  private Provider<DeviceRepository> provideDeviceRepositoryProvider;

  /**
   * Reached only through Builder.build, which has already rejected a missing module, so initialize
   * never sees null.
   */
  private DaggerEkoConnectComponent(EkoConnectModule ekoConnectModuleParam) {
    this.ekoConnectModule = ekoConnectModuleParam;
    initialize(ekoConnectModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new Retrofit.Builder on each call, but the client and Moshi it receives come from the
   * cached providers and are shared.
   */
  private Retrofit.Builder retrofitBuilder() {
    return EkoConnectModule_ProvideRetrofitBuilderFactory.provideRetrofitBuilder(ekoConnectModule, provideHttpClientProvider.get(), provideMoshiProvider.get());
  }

  /**
   * The hostname is read from the module on every call, and nothing here keeps the result, so each
   * injection repeats the whole service setup.
   */
  private EkoConnectService ekoConnectService() {
    return EkoConnectModule_ProvideEkoConnectServiceFactory.provideEkoConnectService(ekoConnectModule, EkoConnectModule_ProvideHostnameFactory.provideHostname(ekoConnectModule), retrofitBuilder());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final EkoConnectModule ekoConnectModuleParam) {
    this.provideHttpClientProvider = DoubleCheck.provider(EkoConnectModule_ProvideHttpClientFactory.create(ekoConnectModuleParam));
    this.provideMoshiProvider = DoubleCheck.provider(EkoConnectModule_ProvideMoshiFactory.create(ekoConnectModuleParam));
    this.provideDeviceRepositoryProvider = DoubleCheck.provider(EkoConnectModule_ProvideDeviceRepositoryFactory.create(ekoConnectModuleParam, provideMoshiProvider));
  }

  @Override
  public void inject(EkoConnect ekoConnect) {
    injectEkoConnect(ekoConnect);
  }

  @Override
  public void inject(AuthorizationHelper authorizationHelper) {
    injectAuthorizationHelper(authorizationHelper);
  }

  @Override
  public void inject(InternalRecordingManager internalRecordingManager) {
    injectInternalRecordingManager(internalRecordingManager);
  }

  @Override
  public void inject(RecordingRepository recordingRepository) {
    injectRecordingRepository(recordingRepository);
  }

  @Override
  public void inject(LiveStreamRepository liveStreamRepository) {
    injectLiveStreamRepository(liveStreamRepository);
  }

  @Override
  public void inject(InternalPeripheralConnectListener internalPeripheralConnectListener) {
    injectInternalPeripheralConnectListener(internalPeripheralConnectListener);
  }

  /**
   * The service is new for this call, while the DeviceRepository is the same object that
   * InternalPeripheralConnectListener receives through this component.
   */
  private EkoConnect injectEkoConnect(EkoConnect instance) {
    EkoConnect_MembersInjector.injectEkoConnectService(instance, ekoConnectService());
    EkoConnect_MembersInjector.injectDeviceRepository(instance, provideDeviceRepositoryProvider.get());
    return instance;
  }

  /**
   * The base URL comes from the same provideHostname call that ekoConnectService passes to the
   * module, so the helper and its service use one host.
   */
  private AuthorizationHelper injectAuthorizationHelper(AuthorizationHelper instance) {
    AuthorizationHelper_MembersInjector.injectEkoConnectService(instance, ekoConnectService());
    AuthorizationHelper_MembersInjector.injectBaseUrl(instance, EkoConnectModule_ProvideHostnameFactory.provideHostname(ekoConnectModule));
    return instance;
  }

  private InternalRecordingManager injectInternalRecordingManager(InternalRecordingManager instance) {
    InternalRecordingManager_MembersInjector.injectEkoConnectService(instance, ekoConnectService());
    return instance;
  }

  private RecordingRepository injectRecordingRepository(RecordingRepository instance) {
    RecordingRepository_MembersInjector.injectEkoConnectService(instance, ekoConnectService());
    RecordingRepository_MembersInjector.injectBaseUrl(instance, EkoConnectModule_ProvideHostnameFactory.provideHostname(ekoConnectModule));
    return instance;
  }

  private LiveStreamRepository injectLiveStreamRepository(LiveStreamRepository instance) {
    LiveStreamRepository_MembersInjector.injectEkoConnectService(instance, ekoConnectService());
    LiveStreamRepository_MembersInjector.injectBaseUrl(instance, EkoConnectModule_ProvideHostnameFactory.provideHostname(ekoConnectModule));
    return instance;
  }

  /**
   * Receives only the shared DeviceRepository and never triggers the Retrofit or service setup.
   */
  private InternalPeripheralConnectListener injectInternalPeripheralConnectListener(InternalPeripheralConnectListener instance) {
    InternalPeripheralConnectListener_MembersInjector.injectDeviceRepository(instance, provideDeviceRepositoryProvider.get());
    return instance;
  }

  public static final class Builder {
    private EkoConnectModule ekoConnectModule;

    private Builder() {
    }

    /**
     * A null module fails at once with a NullPointerException; if this is called twice, the later
     * module replaces the earlier one.
     */
    public Builder ekoConnectModule(EkoConnectModule ekoConnectModule) {
      this.ekoConnectModule = Preconditions.checkNotNull(ekoConnectModule);
      return this;
    }

    /**
     * Throws IllegalStateException if no module was set. Each build returns a separate component
     * with its own cached client, Moshi and repository.
     */
    public EkoConnectComponent build() {
      Preconditions.checkBuilderRequirement(ekoConnectModule, EkoConnectModule.class);
      return new DaggerEkoConnectComponent(ekoConnectModule);
    }
  }
}
