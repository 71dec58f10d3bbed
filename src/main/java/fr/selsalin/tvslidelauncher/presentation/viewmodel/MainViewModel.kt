/*
 * Turns the flow of launcher states produced by the initialize use case into observable streams
 * for the UI: the raw launcher state, a simplified TVSlide status, and progress bar visibility and
 * value. startTVSlideManagement collects the flow in viewModelScope, storing each emitted state
 * as-is and then mapping it through updateTVSlideStatusFromLauncherState. An exception thrown
 * while collecting becomes a retryable Error in both the launcher and TVSlide streams. Collection
 * stops when the ViewModel is cleared and its scope is cancelled.
 */
package fr.selsalin.tvslidelauncher.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import fr.selsalin.tvslidelauncher.domain.model.LauncherState
import fr.selsalin.tvslidelauncher.domain.model.TVSlideStatus
import fr.selsalin.tvslidelauncher.domain.usecase.InitializeLauncherUseCase

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel principal de l'application
 * Gère l'état du launcher et de TVSlide
 */
class MainViewModel(
    private val initializeLauncherUseCase: InitializeLauncherUseCase
) : ViewModel() {

    /**
     * État de TVSlide affiché à l'utilisateur
     */
    private val _tvSlideStatus = MutableStateFlow<TVSlideStatus>(TVSlideStatus.Checking)
    /**
     * Read-only view for observers; only this class writes through the mutable backing flow.
     */
    val tvSlideStatus: StateFlow<TVSlideStatus> = _tvSlideStatus.asStateFlow()

    /**
     * État de la barre de progression
     */
    private val _isProgressVisible = MutableStateFlow(false)
    val isProgressVisible: StateFlow<Boolean> = _isProgressVisible.asStateFlow()

    /**
     * Holds the last download percentage, which is kept even after the bar is hidden.
     */
    private val _progressValue = MutableStateFlow(PROGRESS_INITIAL)
    val progressValue: StateFlow<Int> = _progressValue.asStateFlow()

    /**
     * État du launcher
     */
    private val _currentState = MutableStateFlow<LauncherState>(LauncherState.Initializing)
    val currentState: StateFlow<LauncherState> = _currentState.asStateFlow()

    /**
     * Dernière tentative de reconnexion
     */
    private var lastRetryTime = 0L
    private val retryDelayMs = 2000L // 2 secondes

    /**
     * Lance le processus d'initialisation et de gestion de TVSlide
     */
    fun startTVSlideManagement() {
        // Each call launches a new collector, and one started by an earlier call keeps running, so
        // retry adds a collector rather than replacing it.
        viewModelScope.launch {
            try {
                initializeLauncherUseCase()
                    .collect { state ->
                        _currentState.value = state
                        updateTVSlideStatusFromLauncherState(state)
                    }
            } catch (e: Exception) {
                // Both streams get the same retryable error, so the UI can offer retry() even
                // though the flow never emitted an Error.
                _currentState.value = LauncherState.Error(
                    message = "Failed to initialize: ${e.message}",
                    isRetryable = true
                )
                _tvSlideStatus.value = TVSlideStatus.Error(
                    message = "Failed to initialize: ${e.message}",
                    isRetryable = true
                )
            }
        }
    }

    /**
     * Convertit l'état du launcher en état TVSlide et met à jour la barre de progression
     */
    private fun updateTVSlideStatusFromLauncherState(state: LauncherState) {
        // This is a when expression with no else branch, so adding a LauncherState subtype fails
        // to compile until it is mapped here. The five setup states and LaunchingTVSlide leave
        // progress visibility unchanged.
        val status: TVSlideStatus = when (state) {
            is LauncherState.Initializing -> TVSlideStatus.Checking
            is LauncherState.CheckingPermissions -> TVSlideStatus.Checking
            is LauncherState.RequestingPermissions -> TVSlideStatus.Checking
            is LauncherState.PermissionsGranted -> TVSlideStatus.Checking
            is LauncherState.CheckingTVSlide -> TVSlideStatus.Checking
            is LauncherState.DownloadingTVSlide -> {
                // For example, DownloadingTVSlide with progress 40 shows the bar, sets
                // progressValue to 40 and yields Downloading(40).
                _isProgressVisible.value = true
                _progressValue.value = state.progress
                TVSlideStatus.Downloading(state.progress)
            }
            is LauncherState.InstallingTVSlide -> {
                _isProgressVisible.value = false
                TVSlideStatus.Installing
            }
            is LauncherState.GrantingPermissions -> {
                _isProgressVisible.value = false
                TVSlideStatus.GrantingPermissions(state.granted, state.total, state.lastPermission)
            }
            is LauncherState.LaunchingTVSlide -> TVSlideStatus.Launching
            is LauncherState.MonitoringTVSlide -> {
                _isProgressVisible.value = false
                TVSlideStatus.Running
            }
            is LauncherState.Error -> {
                _isProgressVisible.value = false
                TVSlideStatus.Error(state.message, state.isRetryable)
            }
        }
        // The status is published after the progress flows are updated, so an observer reacting to
        // Downloading already sees the matching percentage.
        _tvSlideStatus.value = status
    }

    /**
     * Relance la gestion de TVSlide
     */
    fun retry() {
        // Calls the use case again from the start rather than resuming where the previous run
        // stopped.
        startTVSlideManagement()
    }

    companion object {
        private const val PROGRESS_INITIAL = 0
    }
}
