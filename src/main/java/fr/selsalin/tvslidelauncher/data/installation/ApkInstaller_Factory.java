/*
 * Builds ApkInstaller from a Context and a DeviceAdminManager, each obtained from a stored
 * provider when get() is called, so each call returns a new installer.
 */
package fr.selsalin.tvslidelauncher.data.installation;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager;

public final class ApkInstaller_Factory implements Factory<ApkInstaller> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceAdminManager> deviceAdminManagerProvider;

  public ApkInstaller_Factory(Provider<Context> contextProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider) {
    this.contextProvider = contextProvider;
    this.deviceAdminManagerProvider = deviceAdminManagerProvider;
  }

  @Override
  public ApkInstaller get() {
    // Resolves the context provider before the device-admin provider. Whether those values are
    // shared across calls is decided by the providers, not here.
    return newInstance(contextProvider.get(), deviceAdminManagerProvider.get());
  }

  public static ApkInstaller_Factory create(Provider<Context> contextProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider) {
    return new ApkInstaller_Factory(contextProvider, deviceAdminManagerProvider);
  }

  public static ApkInstaller newInstance(Context context, DeviceAdminManager deviceAdminManager) {
    return new ApkInstaller(context, deviceAdminManager);
  }
}
