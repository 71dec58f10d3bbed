/*
 * Wraps NetworkModule.INSTANCE.provideDownloadClient for Dagger. The factory keeps an AppConfig
 * provider, and get() resolves it and hands the value to the module method through
 * provideDownloadClient.
 */
package fr.selsalin.tvslidelauncher.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.data.config.AppConfig;
import fr.selsalin.tvslidelauncher.data.network.DownloadClient;

public final class NetworkModule_ProvideDownloadClientFactory implements Factory<DownloadClient> {
  private final Provider<AppConfig> appConfigProvider;

  public NetworkModule_ProvideDownloadClientFactory(Provider<AppConfig> appConfigProvider) {
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public DownloadClient get() {
    return provideDownloadClient(appConfigProvider.get());
  }

  public static NetworkModule_ProvideDownloadClientFactory create(
      Provider<AppConfig> appConfigProvider) {
    return new NetworkModule_ProvideDownloadClientFactory(appConfigProvider);
  }

  public static DownloadClient provideDownloadClient(AppConfig appConfig) {
    // The result is returned as the DownloadClient interface. A null from the module makes
    // checkNotNullFromProvides throw a NullPointerException instead of passing the null on.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDownloadClient(appConfig));
  }
}
