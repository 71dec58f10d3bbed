/*
 * Supplies a MonitorTVSlideUseCase to Dagger from a single TVSlideMonitoringRepository provider.
 * get() resolves the repository and passes it to
 * UseCaseModule.INSTANCE.provideMonitorTVSlideUseCase through the static method of the same name.
 */
package fr.selsalin.tvslidelauncher.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.repository.TVSlideMonitoringRepository;
import fr.selsalin.tvslidelauncher.domain.usecase.MonitorTVSlideUseCase;

public final class UseCaseModule_ProvideMonitorTVSlideUseCaseFactory implements Factory<MonitorTVSlideUseCase> {
  /**
   * This field is typed by the TVSlideMonitoringRepository interface, so this factory does not fix
   * which implementation the use case monitors with.
   */
  private final Provider<TVSlideMonitoringRepository> monitoringRepositoryProvider;

  public UseCaseModule_ProvideMonitorTVSlideUseCaseFactory(
      Provider<TVSlideMonitoringRepository> monitoringRepositoryProvider) {
    this.monitoringRepositoryProvider = monitoringRepositoryProvider;
  }

  @Override
  public MonitorTVSlideUseCase get() {
    return provideMonitorTVSlideUseCase(monitoringRepositoryProvider.get());
  }

  public static UseCaseModule_ProvideMonitorTVSlideUseCaseFactory create(
      Provider<TVSlideMonitoringRepository> monitoringRepositoryProvider) {
    return new UseCaseModule_ProvideMonitorTVSlideUseCaseFactory(monitoringRepositoryProvider);
  }

  public static MonitorTVSlideUseCase provideMonitorTVSlideUseCase(
      TVSlideMonitoringRepository monitoringRepository) {
    // A non-null result is enforced here: checkNotNullFromProvides throws a NullPointerException
    // when the module yields null.
    return Preconditions.checkNotNullFromProvides(UseCaseModule.INSTANCE.provideMonitorTVSlideUseCase(monitoringRepository));
  }
}
