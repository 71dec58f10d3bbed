package fr.selsalin.tvslidelauncher.data.repository

import fr.selsalin.tvslidelauncher.data.config.AppConfig
import fr.selsalin.tvslidelauncher.data.monitoring.ProcessMonitor
import fr.selsalin.tvslidelauncher.domain.model.MonitoringStatus
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideMonitoringRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion

class TVSlideMonitoringRepositoryImpl(
    private val processMonitor: ProcessMonitor,
    private val appConfig: AppConfig
) : TVSlideMonitoringRepository {
    
    private var monitoringJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO)
    
    /**
     * Any previous job is cancelled first, so at most one collection runs in scope at a time.
     */
    override suspend fun startMonitoring(skipGracePeriod: Boolean): Flow<MonitoringStatus> {
        // Annuler le monitoring précédent si existant
        stopMonitoring()
        
        val monitoringFlow = processMonitor.startMonitoring(
            packageName = appConfig.tvSlidePackageName,
            skipGracePeriod = skipGracePeriod
        )
        
        // Lancer le monitoring dans un scope pour pouvoir l'annuler
        monitoringJob = monitoringFlow
            .onCompletion { monitoringJob = null }
            .launchIn(scope)
        
        // The caller gets the same flow that was launched in scope. stopMonitoring cancels only
        // the scope's collection, not one the caller starts.
        return monitoringFlow
    }
    
    override suspend fun stopMonitoring() {
        monitoringJob?.cancel()
        monitoringJob = null
    }
    
    override suspend fun isMonitoring(): Boolean {
        // False when no job was started, after stopMonitoring, or once the flow has finished.
        return monitoringJob?.isActive ?: false
    }
}
