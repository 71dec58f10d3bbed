/*
 * Builds ProcessMonitor objects for Dagger. The factory holds providers for a Context and an
 * AppConfig, and each get() call takes one value from each provider and hands both to newInstance,
 * which calls the ProcessMonitor constructor.
 */
package fr.selsalin.tvslidelauncher.data.monitoring;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.data.config.AppConfig;

public final class ProcessMonitor_Factory implements Factory<ProcessMonitor> {
  private final Provider<Context> contextProvider;

  private final Provider<AppConfig> appConfigProvider;

  public ProcessMonitor_Factory(Provider<Context> contextProvider,
      Provider<AppConfig> appConfigProvider) {
    this.contextProvider = contextProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public ProcessMonitor get() {
    // Both providers are resolved again on every call, context first, so nothing is cached here
    // and each get() yields a fresh ProcessMonitor.
    return newInstance(contextProvider.get(), appConfigProvider.get());
  }

  public static ProcessMonitor_Factory create(Provider<Context> contextProvider,
      Provider<AppConfig> appConfigProvider) {
    return new ProcessMonitor_Factory(contextProvider, appConfigProvider);
  }

  public static ProcessMonitor newInstance(Context context, AppConfig appConfig) {
    return new ProcessMonitor(context, appConfig);
  }
}
