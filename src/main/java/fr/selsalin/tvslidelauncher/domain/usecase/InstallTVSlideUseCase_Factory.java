/*
 * Builds InstallTVSlideUseCase for Dagger from an installation repository and a PermissionManager,
 * each taken from its own provider. get() resolves both providers and forwards the results to
 * newInstance, which calls the use case constructor. create() only wraps the factory's own
 * constructor.
 */
package fr.selsalin.tvslidelauncher.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager;
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideInstallationRepository;

public final class InstallTVSlideUseCase_Factory implements Factory<InstallTVSlideUseCase> {
  private final Provider<TVSlideInstallationRepository> installationRepositoryProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  public InstallTVSlideUseCase_Factory(
      Provider<TVSlideInstallationRepository> installationRepositoryProvider,
      Provider<PermissionManager> permissionManagerProvider) {
    this.installationRepositoryProvider = installationRepositoryProvider;
    this.permissionManagerProvider = permissionManagerProvider;
  }

  @Override
  public InstallTVSlideUseCase get() {
    // The installation repository provider is called before the permission manager provider, so if
    // the first throws, the second is never requested.
    return newInstance(installationRepositoryProvider.get(), permissionManagerProvider.get());
  }

  public static InstallTVSlideUseCase_Factory create(
      Provider<TVSlideInstallationRepository> installationRepositoryProvider,
      Provider<PermissionManager> permissionManagerProvider) {
    return new InstallTVSlideUseCase_Factory(installationRepositoryProvider, permissionManagerProvider);
  }

  public static InstallTVSlideUseCase newInstance(
      TVSlideInstallationRepository installationRepository, PermissionManager permissionManager) {
    return new InstallTVSlideUseCase(installationRepository, permissionManager);
  }
}
