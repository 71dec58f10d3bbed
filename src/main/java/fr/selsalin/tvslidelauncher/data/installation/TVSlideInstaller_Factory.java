/*
 * Creates TVSlideInstaller objects by resolving each stored provider and handing the results to
 * the installer's constructor. The constructor and create() only store providers, so nothing is
 * resolved until get() runs. newInstance() is the direct path for callers that already hold the
 * seven dependencies. Because get() calls newInstance(), both paths share one argument order.
 */
package fr.selsalin.tvslidelauncher.data.installation;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.selsalin.tvslidelauncher.data.config.AppConfig;
import fr.selsalin.tvslidelauncher.data.network.DownloadClient;
import fr.selsalin.tvslidelauncher.data.network.NetworkConnectivityChecker;
import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager;
import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager;

/**
 * Supplies TVSlideInstaller from seven providers. ApkInstaller is taken through a provider, so
 * whatever binding supplies it is used.
 */
public final class TVSlideInstaller_Factory implements Factory<TVSlideInstaller> {
  private final Provider<Context> contextProvider;

  private final Provider<DownloadClient> downloadClientProvider;

  private final Provider<ApkInstaller> apkInstallerProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<DeviceAdminManager> deviceAdminManagerProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<NetworkConnectivityChecker> networkConnectivityCheckerProvider;

  /**
   * Stores the providers without resolving them, so building the factory creates none of the
   * installer's dependencies.
   */
  public TVSlideInstaller_Factory(Provider<Context> contextProvider,
      Provider<DownloadClient> downloadClientProvider,
      Provider<ApkInstaller> apkInstallerProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<NetworkConnectivityChecker> networkConnectivityCheckerProvider) {
    this.contextProvider = contextProvider;
    this.downloadClientProvider = downloadClientProvider;
    this.apkInstallerProvider = apkInstallerProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.deviceAdminManagerProvider = deviceAdminManagerProvider;
    this.appConfigProvider = appConfigProvider;
    this.networkConnectivityCheckerProvider = networkConnectivityCheckerProvider;
  }

  @Override
  public TVSlideInstaller get() {
    // Resolves all seven providers on every call, left to right in constructor order, and returns
    // a new installer each time; if any provider throws, the installer is not built.
    return newInstance(contextProvider.get(), downloadClientProvider.get(), apkInstallerProvider.get(), permissionManagerProvider.get(), deviceAdminManagerProvider.get(), appConfigProvider.get(), networkConnectivityCheckerProvider.get());
  }

  /**
   * Static equivalent of the constructor; its parameter order must stay in step with the
   * constructor and with newInstance().
   */
  public static TVSlideInstaller_Factory create(Provider<Context> contextProvider,
      Provider<DownloadClient> downloadClientProvider,
      Provider<ApkInstaller> apkInstallerProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DeviceAdminManager> deviceAdminManagerProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<NetworkConnectivityChecker> networkConnectivityCheckerProvider) {
    return new TVSlideInstaller_Factory(contextProvider, downloadClientProvider, apkInstallerProvider, permissionManagerProvider, deviceAdminManagerProvider, appConfigProvider, networkConnectivityCheckerProvider);
  }

  /**
   * Argument order mirrors TVSlideInstaller's constructor; changing that constructor means
   * updating this call, the fields and get() together.
   */
  public static TVSlideInstaller newInstance(Context context, DownloadClient downloadClient,
      ApkInstaller apkInstaller, PermissionManager permissionManager,
      DeviceAdminManager deviceAdminManager, AppConfig appConfig,
      NetworkConnectivityChecker networkConnectivityChecker) {
    return new TVSlideInstaller(context, downloadClient, apkInstaller, permissionManager, deviceAdminManager, appConfig, networkConnectivityChecker);
  }
}
