/*
 * Snapshot of one permission's grant status, requirement and automatic-grant flag, with a
 * description.
 */
package fr.selsalin.tvslidelauncher.domain.permission

data class PermissionState(
    val type: PermissionType,
    val isGranted: Boolean,
    val isRequired: Boolean,
    val canBeGrantedAutomatically: Boolean,
    val description: String
)
