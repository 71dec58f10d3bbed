/*
 * Declares a factory reset and whether the device currently allows one.
 */
package fr.selsalin.tvslidelauncher.domain.admin

/**
 * Factory reset of the device
 */
interface DeviceResetManager {
    suspend fun performFactoryReset(): Result<Unit>
    suspend fun isFactoryResetAvailable(): Boolean
}
