/*
 * Exposes AppModule.INSTANCE.provideAppConfig() to Dagger as a Factory with no dependencies, so
 * one shared factory object serves every request.
 */
package fr.selsalin.tvslidelauncher.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import fr.selsalin.tvslidelauncher.data.config.AppConfig;

public final class AppModule_ProvideAppConfigFactory implements Factory<AppConfig> {
  @Override
  public AppConfig get() {
    return provideAppConfig();
  }

  public static AppModule_ProvideAppConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppConfig provideAppConfig() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppConfig());
  }

  /**
   * The JVM creates INSTANCE lazily and only once, on first use of this holder, so create() always
   * returns the same factory.
   */
  private static final class InstanceHolder {
    static final AppModule_ProvideAppConfigFactory INSTANCE = new AppModule_ProvideAppConfigFactory();
  }
}
