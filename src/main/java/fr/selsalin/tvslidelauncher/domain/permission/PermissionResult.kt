/*
 * Outcome of one permission request: granted, denied, needing user action, or failed with a
 * message.
 */
package fr.selsalin.tvslidelauncher.domain.permission

sealed class PermissionResult {
    data object Granted : PermissionResult()
    data object Denied : PermissionResult() 
    data object RequiresUserAction : PermissionResult()
    data class Error(val message: String) : PermissionResult()
}
