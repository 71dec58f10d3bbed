/*
 * Creates PermissionManagerImpl objects for Dagger from two providers, one for the Android Context
 * and one for the DeviceAdminManager. get() resolves both and forwards them to newInstance, while
 * the static create and newInstance let other code build the factory or the object directly.
 */
package fr.selsalin.tvslidelauncher.data.permission;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager;

public final class PermissionManagerImpl_Factory implements Factory<PermissionManagerImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceAdminManager> deviceAdminManagerProvider;

  public PermissionManagerImpl_Factory(Provider<Context> contextProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider) {
    this.contextProvider = contextProvider;
    this.deviceAdminManagerProvider = deviceAdminManagerProvider;
  }

  @Override
  public PermissionManagerImpl get() {
    // Both providers are queried on every call, Context before DeviceAdminManager, and a new
    // PermissionManagerImpl is returned each time.
    return newInstance(contextProvider.get(), deviceAdminManagerProvider.get());
  }

  public static PermissionManagerImpl_Factory create(Provider<Context> contextProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider) {
    return new PermissionManagerImpl_Factory(contextProvider, deviceAdminManagerProvider);
  }

  public static PermissionManagerImpl newInstance(Context context,
      DeviceAdminManager deviceAdminManager) {
    return new PermissionManagerImpl(context, deviceAdminManager);
  }
}
