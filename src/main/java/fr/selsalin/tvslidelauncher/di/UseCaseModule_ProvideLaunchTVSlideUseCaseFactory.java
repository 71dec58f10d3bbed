/*
 * Supplies a LaunchTVSlideUseCase to Dagger. get() resolves the TVSlideRepository provider and
 * passes the value to UseCaseModule.INSTANCE.provideLaunchTVSlideUseCase via the static
 * provideLaunchTVSlideUseCase.
 */
package fr.selsalin.tvslidelauncher.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.repository.TVSlideRepository;
import fr.selsalin.tvslidelauncher.domain.usecase.LaunchTVSlideUseCase;

public final class UseCaseModule_ProvideLaunchTVSlideUseCaseFactory implements Factory<LaunchTVSlideUseCase> {
  private final Provider<TVSlideRepository> repositoryProvider;

  public UseCaseModule_ProvideLaunchTVSlideUseCaseFactory(
      Provider<TVSlideRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LaunchTVSlideUseCase get() {
    // A new repository lookup happens on every call, and the module method is invoked again each
    // time.
    return provideLaunchTVSlideUseCase(repositoryProvider.get());
  }

  public static UseCaseModule_ProvideLaunchTVSlideUseCaseFactory create(
      Provider<TVSlideRepository> repositoryProvider) {
    return new UseCaseModule_ProvideLaunchTVSlideUseCaseFactory(repositoryProvider);
  }

  public static LaunchTVSlideUseCase provideLaunchTVSlideUseCase(TVSlideRepository repository) {
    // This throws a NullPointerException if the module returns null, so the factory never hands
    // out a null use case.
    return Preconditions.checkNotNullFromProvides(UseCaseModule.INSTANCE.provideLaunchTVSlideUseCase(repository));
  }
}
