package fr.selsalin.tvslidelauncher.data.repository

import fr.selsalin.tvslidelauncher.data.config.AppConfig
import fr.selsalin.tvslidelauncher.data.monitoring.ProcessMonitor
import fr.selsalin.tvslidelauncher.domain.model.MonitoringStatus
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideMonitoringRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

class TVSlideMonitoringRepositoryImpl(
    private val processMonitor: ProcessMonitor,
    private val appConfig: AppConfig
) : TVSlideMonitoringRepository {
    
    private var monitoringJob: Job? = null
    
    /**
     * Any previous job is cancelled first, so at most one collection runs at a time.
     */
    override suspend fun startMonitoring(skipGracePeriod: Boolean): Flow<MonitoringStatus> {
        // Annuler le monitoring précédent si existant
        stopMonitoring()
        
        val monitoringFlow = processMonitor.startMonitoring(
            packageName = appConfig.tvSlidePackageName,
            skipGracePeriod = skipGracePeriod
        )
        
        // Lancer le monitoring dans un scope pour pouvoir l'annuler: the caller's collection
        // runs it once, as a job whose statuses the caller receives. stopMonitoring cancels that
        // job, which ends the caller's flow.
        return channelFlow {
            monitoringJob = monitoringFlow
                .onEach { send(it) }
                // A cancelled older job ends after a newer one has started, and leaves it set
                .onCompletion { if (monitoringJob === currentCoroutineContext()[Job]) monitoringJob = null }
                .launchIn(this)
        }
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
