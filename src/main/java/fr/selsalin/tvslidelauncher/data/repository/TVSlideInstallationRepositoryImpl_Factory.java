/*
 * Creates TVSlideInstallationRepositoryImpl objects for Dagger by wrapping a single provider of
 * TVSlideInstaller, whose value get() resolves and passes to the constructor.
 */
package fr.selsalin.tvslidelauncher.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.data.installation.TVSlideInstaller;

public final class TVSlideInstallationRepositoryImpl_Factory implements Factory<TVSlideInstallationRepositoryImpl> {
  private final Provider<TVSlideInstaller> tvSlideInstallerProvider;

  public TVSlideInstallationRepositoryImpl_Factory(
      Provider<TVSlideInstaller> tvSlideInstallerProvider) {
    this.tvSlideInstallerProvider = tvSlideInstallerProvider;
  }

  @Override
  public TVSlideInstallationRepositoryImpl get() {
    // The installer is fetched anew on each call, so whether several repositories share one
    // installer depends on how that provider is bound.
    return newInstance(tvSlideInstallerProvider.get());
  }

  public static TVSlideInstallationRepositoryImpl_Factory create(
      Provider<TVSlideInstaller> tvSlideInstallerProvider) {
    return new TVSlideInstallationRepositoryImpl_Factory(tvSlideInstallerProvider);
  }

  public static TVSlideInstallationRepositoryImpl newInstance(TVSlideInstaller tvSlideInstaller) {
    return new TVSlideInstallationRepositoryImpl(tvSlideInstaller);
  }
}
