/*
 * Creates PermissionFlowCoordinator objects for Dagger from a PermissionManager provider. get()
 * asks the provider for a manager and passes it to newInstance, which calls the coordinator
 * constructor. Each call therefore yields a new coordinator, while the manager may be shared,
 * depending on the provider.
 */
package fr.selsalin.tvslidelauncher.presentation.permission;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager;

public final class PermissionFlowCoordinator_Factory implements Factory<PermissionFlowCoordinator> {
  private final Provider<PermissionManager> permissionManagerProvider;

  public PermissionFlowCoordinator_Factory(Provider<PermissionManager> permissionManagerProvider) {
    this.permissionManagerProvider = permissionManagerProvider;
  }

  @Override
  public PermissionFlowCoordinator get() {
    return newInstance(permissionManagerProvider.get());
  }

  public static PermissionFlowCoordinator_Factory create(
      Provider<PermissionManager> permissionManagerProvider) {
    return new PermissionFlowCoordinator_Factory(permissionManagerProvider);
  }

  public static PermissionFlowCoordinator newInstance(PermissionManager permissionManager) {
    return new PermissionFlowCoordinator(permissionManager);
  }
}
