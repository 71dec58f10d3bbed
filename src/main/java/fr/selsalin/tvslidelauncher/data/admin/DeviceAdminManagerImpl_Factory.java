/*
 * Builds DeviceAdminManagerImpl from a stored Context provider; get() resolves the context on each
 * call and passes it to newInstance(), which constructs a new manager.
 */
package fr.selsalin.tvslidelauncher.data.admin;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceAdminManagerImpl_Factory implements Factory<DeviceAdminManagerImpl> {
  private final Provider<Context> contextProvider;

  public DeviceAdminManagerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceAdminManagerImpl get() {
    return newInstance(contextProvider.get());
  }

  public static DeviceAdminManagerImpl_Factory create(Provider<Context> contextProvider) {
    return new DeviceAdminManagerImpl_Factory(contextProvider);
  }

  /**
   * Direct path for callers that already have a Context, bypassing the provider.
   */
  public static DeviceAdminManagerImpl newInstance(Context context) {
    return new DeviceAdminManagerImpl(context);
  }
}
