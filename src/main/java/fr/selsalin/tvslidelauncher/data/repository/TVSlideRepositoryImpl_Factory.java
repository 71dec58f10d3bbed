/*
 * Assembles TVSlideRepositoryImpl objects for Dagger from three providers: the Android Context, a
 * ProcessMonitor and an AppConfig. get() resolves them in that order and forwards them to
 * newInstance, which calls the constructor. create builds the factory from the providers, and
 * newInstance lets callers that already hold the three values skip the providers entirely.
 */
package fr.selsalin.tvslidelauncher.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.data.config.AppConfig;
import fr.selsalin.tvslidelauncher.data.monitoring.ProcessMonitor;

public final class TVSlideRepositoryImpl_Factory implements Factory<TVSlideRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<ProcessMonitor> processMonitorProvider;

  private final Provider<AppConfig> appConfigProvider;

  public TVSlideRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<ProcessMonitor> processMonitorProvider, Provider<AppConfig> appConfigProvider) {
    this.contextProvider = contextProvider;
    this.processMonitorProvider = processMonitorProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public TVSlideRepositoryImpl get() {
    // Each call resolves all three providers again and returns a new repository. If resolving one
    // of them throws, the later ones are not queried.
    return newInstance(contextProvider.get(), processMonitorProvider.get(), appConfigProvider.get());
  }

  public static TVSlideRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<ProcessMonitor> processMonitorProvider, Provider<AppConfig> appConfigProvider) {
    return new TVSlideRepositoryImpl_Factory(contextProvider, processMonitorProvider, appConfigProvider);
  }

  public static TVSlideRepositoryImpl newInstance(Context context, ProcessMonitor processMonitor,
      AppConfig appConfig) {
    return new TVSlideRepositoryImpl(context, processMonitor, appConfig);
  }
}
