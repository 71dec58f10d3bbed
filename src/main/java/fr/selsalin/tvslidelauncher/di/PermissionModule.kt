/*
 * Registers permission, device-admin, device-reset and permission-flow objects in Koin as
 * singletons, each built on first request and then shared. Each get() is resolved from its
 * constructor parameter's type, so a missing definition fails only when that object is first
 * requested.
 */
package fr.selsalin.tvslidelauncher.di

import fr.selsalin.tvslidelauncher.data.admin.DeviceAdminManagerImpl
import fr.selsalin.tvslidelauncher.data.admin.DeviceResetManagerImpl
import fr.selsalin.tvslidelauncher.data.permission.PermissionManagerImpl
import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager
import fr.selsalin.tvslidelauncher.domain.admin.DeviceResetManager
import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager
import fr.selsalin.tvslidelauncher.presentation.permission.PermissionFlowCoordinator
import org.koin.dsl.module

/**
 * Permission related dependencies module
 */
val permissionModule = module {
    
    // Permission Manager
    single<PermissionManager> {
        // Bound to the interface only, so callers must inject PermissionManager rather than the
        // implementation class.
        PermissionManagerImpl(
            get(),
            get()
        )
    }
    
    // Device Admin Manager
    single<DeviceAdminManager> {
        DeviceAdminManagerImpl(
            get()
        )
    }
    
    // Device Reset Manager  
    single<DeviceResetManager> {
        DeviceResetManagerImpl(
            get()
        )
    }
    
    // Permission Flow Coordinator
    single {
        // With no type argument, this is bound to its own class.
        PermissionFlowCoordinator(
            get()
        )
    }
}
