/*
 * Wraps UseCaseModule.INSTANCE.provideCheckTVSlideStatusUseCase for Dagger, feeding it a
 * TVSlideRepository resolved from the stored provider on each get() call.
 */
package fr.selsalin.tvslidelauncher.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.repository.TVSlideRepository;
import fr.selsalin.tvslidelauncher.domain.usecase.CheckTVSlideStatusUseCase;

public final class UseCaseModule_ProvideCheckTVSlideStatusUseCaseFactory implements Factory<CheckTVSlideStatusUseCase> {
  /**
   * This field is typed by the TVSlideRepository interface, so the concrete repository behind it
   * is chosen by the bindings and not by this factory.
   */
  private final Provider<TVSlideRepository> repositoryProvider;

  public UseCaseModule_ProvideCheckTVSlideStatusUseCaseFactory(
      Provider<TVSlideRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CheckTVSlideStatusUseCase get() {
    return provideCheckTVSlideStatusUseCase(repositoryProvider.get());
  }

  public static UseCaseModule_ProvideCheckTVSlideStatusUseCaseFactory create(
      Provider<TVSlideRepository> repositoryProvider) {
    return new UseCaseModule_ProvideCheckTVSlideStatusUseCaseFactory(repositoryProvider);
  }

  public static CheckTVSlideStatusUseCase provideCheckTVSlideStatusUseCase(
      TVSlideRepository repository) {
    // The module's result passes through checkNotNullFromProvides, which throws a
    // NullPointerException on null.
    return Preconditions.checkNotNullFromProvides(UseCaseModule.INSTANCE.provideCheckTVSlideStatusUseCase(repository));
  }
}
