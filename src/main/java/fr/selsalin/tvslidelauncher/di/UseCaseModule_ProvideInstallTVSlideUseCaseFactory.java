/*
 * Supplies an InstallTVSlideUseCase to Dagger by calling
 * UseCaseModule.INSTANCE.provideInstallTVSlideUseCase with a TVSlideInstallationRepository and a
 * PermissionManager. Both are held as providers and resolved on each get() call, repository first.
 * provideInstallTVSlideUseCase then checks that the module did not return null.
 */
package fr.selsalin.tvslidelauncher.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager;
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideInstallationRepository;
import fr.selsalin.tvslidelauncher.domain.usecase.InstallTVSlideUseCase;

public final class UseCaseModule_ProvideInstallTVSlideUseCaseFactory implements Factory<InstallTVSlideUseCase> {
  private final Provider<TVSlideInstallationRepository> installationRepositoryProvider;

  /**
   * This field is typed by the PermissionManager interface. Which implementation the use case
   * receives depends on the binding behind this provider, not on this class.
   */
  private final Provider<PermissionManager> permissionManagerProvider;

  public UseCaseModule_ProvideInstallTVSlideUseCaseFactory(
      Provider<TVSlideInstallationRepository> installationRepositoryProvider,
      Provider<PermissionManager> permissionManagerProvider) {
    this.installationRepositoryProvider = installationRepositoryProvider;
    this.permissionManagerProvider = permissionManagerProvider;
  }

  @Override
  public InstallTVSlideUseCase get() {
    return provideInstallTVSlideUseCase(installationRepositoryProvider.get(), permissionManagerProvider.get());
  }

  public static UseCaseModule_ProvideInstallTVSlideUseCaseFactory create(
      Provider<TVSlideInstallationRepository> installationRepositoryProvider,
      Provider<PermissionManager> permissionManagerProvider) {
    return new UseCaseModule_ProvideInstallTVSlideUseCaseFactory(installationRepositoryProvider, permissionManagerProvider);
  }

  public static InstallTVSlideUseCase provideInstallTVSlideUseCase(
      TVSlideInstallationRepository installationRepository,
      PermissionManager permissionManager) {
    // A null from the module causes a NullPointerException here, rather than a null use case
    // reaching its callers.
    return Preconditions.checkNotNullFromProvides(UseCaseModule.INSTANCE.provideInstallTVSlideUseCase(installationRepository, permissionManager));
  }
}
