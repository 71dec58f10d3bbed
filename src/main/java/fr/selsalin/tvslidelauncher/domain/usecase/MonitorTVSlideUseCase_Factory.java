/*
 * Produces MonitorTVSlideUseCase objects, whose only input is a TVSlideMonitoringRepository. The
 * factory stores the provider given to its constructor or to create(). Each get() pulls a
 * repository from that provider and passes it to newInstance, which runs the use case constructor.
 */
package fr.selsalin.tvslidelauncher.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.repository.TVSlideMonitoringRepository;

public final class MonitorTVSlideUseCase_Factory implements Factory<MonitorTVSlideUseCase> {
  private final Provider<TVSlideMonitoringRepository> monitoringRepositoryProvider;

  public MonitorTVSlideUseCase_Factory(
      Provider<TVSlideMonitoringRepository> monitoringRepositoryProvider) {
    this.monitoringRepositoryProvider = monitoringRepositoryProvider;
  }

  @Override
  public MonitorTVSlideUseCase get() {
    // Each call builds a new use case, and any sharing of the repository depends on the provider.
    return newInstance(monitoringRepositoryProvider.get());
  }

  public static MonitorTVSlideUseCase_Factory create(
      Provider<TVSlideMonitoringRepository> monitoringRepositoryProvider) {
    return new MonitorTVSlideUseCase_Factory(monitoringRepositoryProvider);
  }

  public static MonitorTVSlideUseCase newInstance(
      TVSlideMonitoringRepository monitoringRepository) {
    return new MonitorTVSlideUseCase(monitoringRepository);
  }
}
