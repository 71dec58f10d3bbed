/*
 * Contract for checking, listing and granting permissions by PermissionType, plus device-owner and
 * root capability checks; every call suspends except resetting root flags.
 */
package fr.selsalin.tvslidelauncher.domain.permission

interface PermissionManager {
    
    // Statut des permissions
    suspend fun checkPermission(type: PermissionType): Boolean
    suspend fun getAllPermissionStates(): List<PermissionState>
    
    // Octroi des permissions
    suspend fun grantAllSelfPermissions()
    suspend fun requestPermission(type: PermissionType): PermissionResult
    
    // Capacités système
    suspend fun isDeviceOwner(): Boolean
    suspend fun isRootAvailable(): Boolean
    fun resetRootPermissionFlags()
    suspend fun setAsDefaultLauncherViaRoot(): Boolean
}
