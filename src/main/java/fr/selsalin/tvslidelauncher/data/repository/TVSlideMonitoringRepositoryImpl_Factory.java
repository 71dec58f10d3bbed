/*
 * Builds TVSlideMonitoringRepositoryImpl objects for Dagger from a ProcessMonitor provider and an
 * AppConfig provider. get() reads both and passes them, in that order, to newInstance, which calls
 * the constructor.
 */
package fr.selsalin.tvslidelauncher.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.data.config.AppConfig;
import fr.selsalin.tvslidelauncher.data.monitoring.ProcessMonitor;

public final class TVSlideMonitoringRepositoryImpl_Factory implements Factory<TVSlideMonitoringRepositoryImpl> {
  private final Provider<ProcessMonitor> processMonitorProvider;

  private final Provider<AppConfig> appConfigProvider;

  public TVSlideMonitoringRepositoryImpl_Factory(Provider<ProcessMonitor> processMonitorProvider,
      Provider<AppConfig> appConfigProvider) {
    this.processMonitorProvider = processMonitorProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public TVSlideMonitoringRepositoryImpl get() {
    // Nothing is cached here. Each call yields a new repository built from whatever the two
    // providers return at that moment, and the monitor is resolved before the config, so a failure
    // in the first provider means the second is never asked.
    return newInstance(processMonitorProvider.get(), appConfigProvider.get());
  }

  public static TVSlideMonitoringRepositoryImpl_Factory create(
      Provider<ProcessMonitor> processMonitorProvider, Provider<AppConfig> appConfigProvider) {
    return new TVSlideMonitoringRepositoryImpl_Factory(processMonitorProvider, appConfigProvider);
  }

  public static TVSlideMonitoringRepositoryImpl newInstance(ProcessMonitor processMonitor,
      AppConfig appConfig) {
    return new TVSlideMonitoringRepositoryImpl(processMonitor, appConfig);
  }
}
