/*
 * Lists the states a permission flow can be in: checking, requesting, automatic granting, per-type
 * results and errors. States about a single permission carry its PermissionType, and those shown
 * to the user also carry a description.
 */
package fr.selsalin.tvslidelauncher.presentation.permission

import fr.selsalin.tvslidelauncher.domain.permission.PermissionType

sealed class PermissionFlowState {
    data object CheckingPermissions : PermissionFlowState()
    data object AllPermissionsGranted : PermissionFlowState()
    /**
     * Holds all missing types at once, unlike the single-type states below.
     */
    data class SomePermissionsMissing(val types: List<PermissionType>) : PermissionFlowState()

    data class RequestingPermission(
        val type: PermissionType,
        val description: String
    ) : PermissionFlowState()

    data object GrantingPermissionsAutomatically : PermissionFlowState()

    data class PermissionGranted(
        val type: PermissionType
    ) : PermissionFlowState()

    data class PermissionDenied(
        val type: PermissionType
    ) : PermissionFlowState()

    data class WaitingForUserAction(
        val type: PermissionType,
        val description: String
    ) : PermissionFlowState()

    data class Error(val message: String) : PermissionFlowState()
}
