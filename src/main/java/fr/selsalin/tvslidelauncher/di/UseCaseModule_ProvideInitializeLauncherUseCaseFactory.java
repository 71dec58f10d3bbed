/*
 * Hands Dagger an InitializeLauncherUseCase built by UseCaseModule from four other use cases and a
 * DeviceAdminManager. The factory stores one provider per dependency. get() resolves all five in a
 * fixed order (status check, install, launch, monitor, then device admin) and passes them to
 * provideInitializeLauncherUseCase, which calls the module and rejects a null result. The
 * constructor and create take the providers in that same order.
 */
package fr.selsalin.tvslidelauncher.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager;
import fr.selsalin.tvslidelauncher.domain.usecase.CheckTVSlideStatusUseCase;
import fr.selsalin.tvslidelauncher.domain.usecase.InitializeLauncherUseCase;
import fr.selsalin.tvslidelauncher.domain.usecase.InstallTVSlideUseCase;
import fr.selsalin.tvslidelauncher.domain.usecase.LaunchTVSlideUseCase;
import fr.selsalin.tvslidelauncher.domain.usecase.MonitorTVSlideUseCase;

public final class UseCaseModule_ProvideInitializeLauncherUseCaseFactory implements Factory<InitializeLauncherUseCase> {
  private final Provider<CheckTVSlideStatusUseCase> checkStatusUseCaseProvider;

  private final Provider<InstallTVSlideUseCase> installUseCaseProvider;

  private final Provider<LaunchTVSlideUseCase> launchUseCaseProvider;

  private final Provider<MonitorTVSlideUseCase> monitorUseCaseProvider;

  private final Provider<DeviceAdminManager> deviceAdminManagerProvider;

  /**
   * The five parameters all have different types, so swapped arguments fail at compile time. No
   * null checks are made on the providers here.
   */
  public UseCaseModule_ProvideInitializeLauncherUseCaseFactory(
      Provider<CheckTVSlideStatusUseCase> checkStatusUseCaseProvider,
      Provider<InstallTVSlideUseCase> installUseCaseProvider,
      Provider<LaunchTVSlideUseCase> launchUseCaseProvider,
      Provider<MonitorTVSlideUseCase> monitorUseCaseProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider) {
    this.checkStatusUseCaseProvider = checkStatusUseCaseProvider;
    this.installUseCaseProvider = installUseCaseProvider;
    this.launchUseCaseProvider = launchUseCaseProvider;
    this.monitorUseCaseProvider = monitorUseCaseProvider;
    this.deviceAdminManagerProvider = deviceAdminManagerProvider;
  }

  @Override
  public InitializeLauncherUseCase get() {
    // Providers are resolved left to right before the module is called. If one of them fails, for
    // example the install use case, the call stops before launch, monitor or device admin are
    // resolved, and no use case is built.
    return provideInitializeLauncherUseCase(checkStatusUseCaseProvider.get(), installUseCaseProvider.get(), launchUseCaseProvider.get(), monitorUseCaseProvider.get(), deviceAdminManagerProvider.get());
  }

  public static UseCaseModule_ProvideInitializeLauncherUseCaseFactory create(
      Provider<CheckTVSlideStatusUseCase> checkStatusUseCaseProvider,
      Provider<InstallTVSlideUseCase> installUseCaseProvider,
      Provider<LaunchTVSlideUseCase> launchUseCaseProvider,
      Provider<MonitorTVSlideUseCase> monitorUseCaseProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider) {
    return new UseCaseModule_ProvideInitializeLauncherUseCaseFactory(checkStatusUseCaseProvider, installUseCaseProvider, launchUseCaseProvider, monitorUseCaseProvider, deviceAdminManagerProvider);
  }

  public static InitializeLauncherUseCase provideInitializeLauncherUseCase(
      CheckTVSlideStatusUseCase checkStatusUseCase, InstallTVSlideUseCase installUseCase,
      LaunchTVSlideUseCase launchUseCase, MonitorTVSlideUseCase monitorUseCase,
      DeviceAdminManager deviceAdminManager) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers of get() never receive a null use case.
    return Preconditions.checkNotNullFromProvides(UseCaseModule.INSTANCE.provideInitializeLauncherUseCase(checkStatusUseCase, installUseCase, launchUseCase, monitorUseCase, deviceAdminManager));
  }
}
