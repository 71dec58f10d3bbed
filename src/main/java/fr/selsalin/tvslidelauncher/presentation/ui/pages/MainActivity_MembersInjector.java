/*
 * Fills MainActivity's permissionFlowCoordinator and uiAnimationManager fields from two providers.
 * injectMembers() resolves each provider and writes the result through a static setter, the
 * coordinator first and the animation manager second. The static setters also let other code
 * assign a field from an object it already holds. Both fields are written after the activity
 * exists, so code that reads them can rely on them only after injectMembers() returns.
 */
package fr.selsalin.tvslidelauncher.presentation.ui.pages;

import dagger.MembersInjector;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.presentation.permission.PermissionFlowCoordinator;
import fr.selsalin.tvslidelauncher.presentation.ui.animation.UIAnimationManager;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<PermissionFlowCoordinator> permissionFlowCoordinatorProvider;

  private final Provider<UIAnimationManager> uiAnimationManagerProvider;

  public MainActivity_MembersInjector(
      Provider<PermissionFlowCoordinator> permissionFlowCoordinatorProvider,
      Provider<UIAnimationManager> uiAnimationManagerProvider) {
    this.permissionFlowCoordinatorProvider = permissionFlowCoordinatorProvider;
    this.uiAnimationManagerProvider = uiAnimationManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<PermissionFlowCoordinator> permissionFlowCoordinatorProvider,
      Provider<UIAnimationManager> uiAnimationManagerProvider) {
    return new MainActivity_MembersInjector(permissionFlowCoordinatorProvider, uiAnimationManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectPermissionFlowCoordinator(instance, permissionFlowCoordinatorProvider.get());
    injectUiAnimationManager(instance, uiAnimationManagerProvider.get());
  }

  public static void injectPermissionFlowCoordinator(MainActivity instance,
      PermissionFlowCoordinator permissionFlowCoordinator) {
    // The setter writes the field directly, so MainActivity has to keep these fields reachable
    // from this package, which means they cannot be private.
    instance.permissionFlowCoordinator = permissionFlowCoordinator;
  }

  public static void injectUiAnimationManager(MainActivity instance,
      UIAnimationManager uiAnimationManager) {
    instance.uiAnimationManager = uiAnimationManager;
  }
}
