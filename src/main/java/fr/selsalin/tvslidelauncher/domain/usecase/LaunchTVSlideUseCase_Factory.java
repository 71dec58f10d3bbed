/*
 * Turns a TVSlideRepository provider into LaunchTVSlideUseCase objects. get() fetches a repository
 * and hands it to newInstance, which calls the constructor, and create() builds the factory around
 * a given provider.
 */
package fr.selsalin.tvslidelauncher.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.repository.TVSlideRepository;

public final class LaunchTVSlideUseCase_Factory implements Factory<LaunchTVSlideUseCase> {
  private final Provider<TVSlideRepository> repositoryProvider;

  public LaunchTVSlideUseCase_Factory(Provider<TVSlideRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LaunchTVSlideUseCase get() {
    // Nothing is cached here, so each get() yields a new use case.
    return newInstance(repositoryProvider.get());
  }

  public static LaunchTVSlideUseCase_Factory create(
      Provider<TVSlideRepository> repositoryProvider) {
    return new LaunchTVSlideUseCase_Factory(repositoryProvider);
  }

  public static LaunchTVSlideUseCase newInstance(TVSlideRepository repository) {
    return new LaunchTVSlideUseCase(repository);
  }
}
