/*
 * Declares the package-level admin operations the launcher needs: a device owner check, single
 * grants through device policy, and bulk grants either reported step by step or run as root.
 */
package fr.selsalin.tvslidelauncher.domain.admin

import kotlinx.coroutines.flow.Flow

/**
 * Device owner and root operations on installed packages
 */
interface DeviceAdminManager {
    suspend fun isDeviceOwner(): Boolean
    suspend fun grantPermissionToApp(packageName: String, permission: String): Boolean

    /**
     * Grants each permission the package declares; emits (granted, total, permission) after each.
     */
    fun grantAllDeclaredPermissionsFlow(packageName: String): Flow<Triple<Int, Int, String>>
    suspend fun grantAllDeclaredPermissionsViaRoot(packageName: String): Boolean
}
