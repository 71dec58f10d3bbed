package fr.selsalin.tvslidelauncher.presentation.permission

import android.util.Log
import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager
import fr.selsalin.tvslidelauncher.domain.permission.PermissionResult
import fr.selsalin.tvslidelauncher.domain.permission.PermissionState
import fr.selsalin.tvslidelauncher.domain.permission.PermissionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Coordinates sequential permission requests and manages the flow
 * of permission acquisition for the launcher
 */
class PermissionFlowCoordinator(
    private val permissionManager: PermissionManager
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later resume signals can
     * still be sent. Main lets the emit run from the activity's resume callback without blocking
     * it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var isWaitingForPermission = false
    private var currentPermissionType: PermissionType? = null
    /**
     * There is no replay or buffer, so emit suspends until a collector takes the value. A resume
     * that happens while nothing is suspended in first() is dropped, not queued.
     */
    private val resumeFlow = MutableSharedFlow<Unit>()
    
    /**
     * Called when the app resumes (e.g., returning from Settings)
     */
    fun onActivityResumed() {
        // Resumes are ignored unless a manual request is in progress, so ordinary resumes never
        // reach resumeFlow.
        if (isWaitingForPermission) {
            coroutineScope.launch {
                resumeFlow.emit(Unit)
            }
        }
    }
    
    /**
     * Wait for user to grant permission (resume flow); false when the wait timed out
     */
    private suspend fun waitForPermissionGranted(type: PermissionType): Boolean {
        isWaitingForPermission = true
        currentPermissionType = type
        
        try {
            // After 60 s the timeout is caught below and false is returned, so the caller can
            // tell a timeout from a grant.
            withTimeout(60000) { // 60 second timeout
                // Check if permission is already granted
                if (permissionManager.checkPermission(type)) {
                    isWaitingForPermission = false
                    currentPermissionType = null
                    return@withTimeout
                }
                
                // Wait for resume
                while (isWaitingForPermission) {
                    resumeFlow.first()
                    // Check if permission is now granted
                    if (permissionManager.checkPermission(type)) {
                        isWaitingForPermission = false
                        currentPermissionType = null
                        break
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // The flags are reset here too, so a later onActivityResumed stops emitting once the
            // wait has ended.
            isWaitingForPermission = false
            currentPermissionType = null
            return false
        }
        return true
    }
    
    /**
     * Start the permission flow sequence
     */
    fun startPermissionFlow(): Flow<PermissionFlowState> = flow {
        // This is a cold flow, so each collection reruns the whole sequence from this check.
        emit(PermissionFlowState.CheckingPermissions)
        
        // Get the required permissions that are still missing
        val missingPermissions = checkInitialPermissions()
        
        // If all permissions are already granted, we're done
        if (missingPermissions.isEmpty()) {
            emit(PermissionFlowState.AllPermissionsGranted)
            // Returning here skips performFinalCheck, so AllPermissionsGranted is emitted exactly
            // once on this path.
            return@flow
        }
        
        // Handle permissions based on available access method
        when {
            // Device owner is checked before root. Both branches grant every self permission
            // rather than only the missing list.
            permissionManager.isDeviceOwner() -> {
                Log.i("PermissionFlowCoordinator", "Device is owner, granting permissions automatically")
                handleDeviceOwnerFlow()
            }
            
            permissionManager.isRootAvailable() -> {
                Log.i("PermissionFlowCoordinator", "Root access available, granting permissions automatically")
                handleRootFlow()
            }
            
            else -> {
                Log.i("PermissionFlowCoordinator", "Manual permission flow required for missing permissions")
                handleManualPermissionFlow(missingPermissions)
            }
        }
        
        // Final check
        performFinalCheck()
    }

    /**
     * Check which permissions are currently missing
     */
    private suspend fun checkInitialPermissions(): List<PermissionState> {
        return permissionManager.getAllPermissionStates()
            .filter { !it.isGranted && it.isRequired }
    }
    
    /**
     * Handle permissions automatically when running as device owner
     */
    private suspend fun FlowCollector<PermissionFlowState>.handleDeviceOwnerFlow() {
        emit(PermissionFlowState.GrantingPermissionsAutomatically)
        
        try {
            permissionManager.grantAllSelfPermissions()
            // Small delay to let permissions settle
            delay(1000)
            emit(PermissionFlowState.AllPermissionsGranted)
        } catch (e: Exception) {
            emit(PermissionFlowState.Error("Failed to grant permissions automatically: ${e.message}"))
        }
    }
    
    /**
     * Handle permissions automatically using root access
     */
    private suspend fun FlowCollector<PermissionFlowState>.handleRootFlow() {
        emit(PermissionFlowState.GrantingPermissionsAutomatically)
        
        try {
            permissionManager.grantAllSelfPermissions()
            // Small delay to let permissions settle
            delay(1000)
            emit(PermissionFlowState.AllPermissionsGranted)
        } catch (e: Exception) {
            emit(PermissionFlowState.Error("Failed to grant permissions via root: ${e.message}"))
        }
    }
    
    /**
     * Handle manual permission flow for non-privileged access
     */
    private suspend fun FlowCollector<PermissionFlowState>.handleManualPermissionFlow(
        missingPermissions: List<PermissionState>
    ) {
        // Request permissions one by one
        for (permissionState in missingPermissions) {
            emit(PermissionFlowState.RequestingPermission(
                type = permissionState.type,
                description = permissionState.description
            ))
            
            when (val result = permissionManager.requestPermission(permissionState.type)) {
                is PermissionResult.RequiresUserAction -> {
                    emit(PermissionFlowState.WaitingForUserAction(
                        type = permissionState.type,
                        description = permissionState.description
                    ))
                    
                    // Wait for resume when user returns from Settings; a wait that timed out is
                    // reported as denied
                    if (waitForPermissionGranted(permissionState.type)) {
                        emit(PermissionFlowState.PermissionGranted(permissionState.type))
                    } else {
                        emit(PermissionFlowState.PermissionDenied(permissionState.type))
                    }
                }
                
                is PermissionResult.Granted -> {
                    emit(PermissionFlowState.PermissionGranted(permissionState.type))
                }
                
                is PermissionResult.Denied -> {
                    emit(PermissionFlowState.PermissionDenied(permissionState.type))
                    // Continue with other permissions
                }
                
                is PermissionResult.Error -> {
                    // An error for one permission does not stop the loop. The remaining
                    // permissions are still requested.
                    emit(PermissionFlowState.Error("Error requesting ${permissionState.type}: ${result.message}"))
                }
            }
        }
    }
    
    /**
     * Perform final permission check
     */
    private suspend fun FlowCollector<PermissionFlowState>.performFinalCheck() {
        val finalStates = permissionManager.getAllPermissionStates()
        val missingPermissions = finalStates.filter { !it.isGranted && it.isRequired }
        
        if (missingPermissions.isEmpty()) {
            emit(PermissionFlowState.AllPermissionsGranted)
        } else {
            emit(PermissionFlowState.SomePermissionsMissing(missingPermissions.map { it.type }))
        }
    }
}
