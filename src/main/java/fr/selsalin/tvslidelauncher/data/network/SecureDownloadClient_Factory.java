/*
 * Supplies SecureDownloadClient instances to Dagger by taking an AppConfig from the stored
 * provider on each get() call and passing it to the constructor through newInstance.
 */
package fr.selsalin.tvslidelauncher.data.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.data.config.AppConfig;

public final class SecureDownloadClient_Factory implements Factory<SecureDownloadClient> {
  private final Provider<AppConfig> appConfigProvider;

  public SecureDownloadClient_Factory(Provider<AppConfig> appConfigProvider) {
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public SecureDownloadClient get() {
    return newInstance(appConfigProvider.get());
  }

  public static SecureDownloadClient_Factory create(Provider<AppConfig> appConfigProvider) {
    return new SecureDownloadClient_Factory(appConfigProvider);
  }

  /**
   * This static entry skips the provider, for callers that already hold an AppConfig, and adds no
   * checks of its own.
   */
  public static SecureDownloadClient newInstance(AppConfig appConfig) {
    return new SecureDownloadClient(appConfig);
  }
}
