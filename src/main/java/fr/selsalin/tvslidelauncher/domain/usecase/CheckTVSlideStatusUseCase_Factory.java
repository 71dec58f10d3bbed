/*
 * Builds CheckTVSlideStatusUseCase objects for Dagger from a TVSlideRepository provider. Each
 * get() asks that provider for a repository and passes it to newInstance, which runs the use case
 * constructor. create() and newInstance() let callers build the factory or the use case without
 * calling a constructor directly.
 */
package fr.selsalin.tvslidelauncher.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.repository.TVSlideRepository;

public final class CheckTVSlideStatusUseCase_Factory implements Factory<CheckTVSlideStatusUseCase> {
  private final Provider<TVSlideRepository> repositoryProvider;

  public CheckTVSlideStatusUseCase_Factory(Provider<TVSlideRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CheckTVSlideStatusUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static CheckTVSlideStatusUseCase_Factory create(
      Provider<TVSlideRepository> repositoryProvider) {
    return new CheckTVSlideStatusUseCase_Factory(repositoryProvider);
  }

  public static CheckTVSlideStatusUseCase newInstance(TVSlideRepository repository) {
    return new CheckTVSlideStatusUseCase(repository);
  }
}
