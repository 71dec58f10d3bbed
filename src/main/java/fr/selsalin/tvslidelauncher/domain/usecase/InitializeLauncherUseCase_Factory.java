/*
 * Supplies InitializeLauncherUseCase to Dagger by wiring six collaborators: four use cases for
 * status check, install, launch and monitor, plus a DeviceAdminManager and a PermissionManager.
 * The factory keeps one provider per collaborator. get() resolves all six and passes them to
 * newInstance, which runs the use case constructor. The same six arguments travel in the same
 * order through the constructor, create() and newInstance(), so a new dependency has to be added
 * at the matching position in all three.
 */
package fr.selsalin.tvslidelauncher.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager;
import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager;

/**
 * Each get() builds a fresh InitializeLauncherUseCase. It pulls all six dependencies from their
 * providers at that moment, and nothing is cached here.
 */
public final class InitializeLauncherUseCase_Factory implements Factory<InitializeLauncherUseCase> {
  /**
   * These fields hold providers rather than instances, so the provider passed in decides whether a
   * dependency is shared or rebuilt on each get().
   */
  private final Provider<CheckTVSlideStatusUseCase> checkStatusUseCaseProvider;

  private final Provider<InstallTVSlideUseCase> installUseCaseProvider;

  private final Provider<LaunchTVSlideUseCase> launchUseCaseProvider;

  private final Provider<MonitorTVSlideUseCase> monitorUseCaseProvider;

  private final Provider<DeviceAdminManager> deviceAdminManagerProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  public InitializeLauncherUseCase_Factory(
      Provider<CheckTVSlideStatusUseCase> checkStatusUseCaseProvider,
      Provider<InstallTVSlideUseCase> installUseCaseProvider,
      Provider<LaunchTVSlideUseCase> launchUseCaseProvider,
      Provider<MonitorTVSlideUseCase> monitorUseCaseProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider,
      Provider<PermissionManager> permissionManagerProvider) {
    this.checkStatusUseCaseProvider = checkStatusUseCaseProvider;
    this.installUseCaseProvider = installUseCaseProvider;
    this.launchUseCaseProvider = launchUseCaseProvider;
    this.monitorUseCaseProvider = monitorUseCaseProvider;
    this.deviceAdminManagerProvider = deviceAdminManagerProvider;
    this.permissionManagerProvider = permissionManagerProvider;
  }

  @Override
  public InitializeLauncherUseCase get() {
    // Providers are read left to right: status check, install, launch, monitor, device admin, then
    // permissions.
    // A dependency that throws while being built stops creation before the later ones are
    // requested.
    return newInstance(checkStatusUseCaseProvider.get(), installUseCaseProvider.get(), launchUseCaseProvider.get(), monitorUseCaseProvider.get(), deviceAdminManagerProvider.get(), permissionManagerProvider.get());
  }

  public static InitializeLauncherUseCase_Factory create(
      Provider<CheckTVSlideStatusUseCase> checkStatusUseCaseProvider,
      Provider<InstallTVSlideUseCase> installUseCaseProvider,
      Provider<LaunchTVSlideUseCase> launchUseCaseProvider,
      Provider<MonitorTVSlideUseCase> monitorUseCaseProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider,
      Provider<PermissionManager> permissionManagerProvider) {
    // create() is only a static alternative to the constructor and adds no caching or checks. A
    // null provider is stored as given and fails only when get() calls it.
    return new InitializeLauncherUseCase_Factory(checkStatusUseCaseProvider, installUseCaseProvider, launchUseCaseProvider, monitorUseCaseProvider, deviceAdminManagerProvider, permissionManagerProvider);
  }

  /**
   * newInstance bypasses the providers, so callers that already hold the six objects can build the
   * use case directly.
   */
  public static InitializeLauncherUseCase newInstance(CheckTVSlideStatusUseCase checkStatusUseCase,
      InstallTVSlideUseCase installUseCase, LaunchTVSlideUseCase launchUseCase,
      MonitorTVSlideUseCase monitorUseCase, DeviceAdminManager deviceAdminManager,
      PermissionManager permissionManager) {
    return new InitializeLauncherUseCase(checkStatusUseCase, installUseCase, launchUseCase, monitorUseCase, deviceAdminManager, permissionManager);
  }
}
