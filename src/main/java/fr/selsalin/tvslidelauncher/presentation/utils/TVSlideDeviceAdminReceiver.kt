package fr.selsalin.tvslidelauncher.presentation.utils

import android.app.admin.DeviceAdminReceiver

/**
 * The device admin component that makes the launcher device owner (xml/device_admin_policy)
 */
class TVSlideDeviceAdminReceiver : DeviceAdminReceiver()
