/*
 * Turns every monitoring event into the same monitoring launcher state, sent on to the downstream
 * collector.
 */
package fr.selsalin.tvslidelauncher.domain.usecase

import fr.selsalin.tvslidelauncher.domain.model.LauncherState
import fr.selsalin.tvslidelauncher.domain.model.MonitoringEvent
import kotlinx.coroutines.flow.FlowCollector

// Emits the monitoring state for every monitoring event
internal class MonitoringPhaseCollector(
    private val collector: FlowCollector<LauncherState>
) : FlowCollector<MonitoringEvent> {
    override suspend fun emit(value: MonitoringEvent) {
        // The event's content is ignored, so each repeated event emits the same state again.
        collector.emit(LauncherState.MonitoringTVSlide)
    }
}
