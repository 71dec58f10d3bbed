/*
 * Creates MainViewModel from an InitializeLauncherUseCase provider. get() resolves the use case
 * and passes it to newInstance, which calls the view model constructor. Each get() resolves the
 * provider again, so each view model gets its own use case unless the provider shares one.
 */
package fr.selsalin.tvslidelauncher.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.usecase.InitializeLauncherUseCase;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<InitializeLauncherUseCase> initializeLauncherUseCaseProvider;

  public MainViewModel_Factory(
      Provider<InitializeLauncherUseCase> initializeLauncherUseCaseProvider) {
    this.initializeLauncherUseCaseProvider = initializeLauncherUseCaseProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(initializeLauncherUseCaseProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<InitializeLauncherUseCase> initializeLauncherUseCaseProvider) {
    return new MainViewModel_Factory(initializeLauncherUseCaseProvider);
  }

  public static MainViewModel newInstance(InitializeLauncherUseCase initializeLauncherUseCase) {
    return new MainViewModel(initializeLauncherUseCase);
  }
}
