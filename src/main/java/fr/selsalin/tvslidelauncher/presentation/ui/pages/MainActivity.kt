/*
 * Drives the launcher's main screen: it first runs the permission flow from the coordinator, then
 * has the view model start slide management, and reflects the view model's flows on a status text,
 * progress bar and retry button. onCreate binds the views, starts the observers and only then
 * launches the permission flow, so every view exists before any collector writes to it. Each
 * status text change is handed to the animation manager rather than set directly. The
 * slideManagementStarted flag is the only mutable state shared between callbacks, and it keeps
 * slide management from starting more than once per activity instance.
 */
package fr.selsalin.tvslidelauncher.presentation.ui.pages

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import fr.selsalin.tvslidelauncher.R
import fr.selsalin.tvslidelauncher.domain.model.LauncherState
import fr.selsalin.tvslidelauncher.domain.model.TVSlideStatus
import fr.selsalin.tvslidelauncher.presentation.permission.PermissionFlowCoordinator
import fr.selsalin.tvslidelauncher.presentation.permission.PermissionFlowState
import fr.selsalin.tvslidelauncher.presentation.ui.animation.UIAnimationManager
import fr.selsalin.tvslidelauncher.presentation.viewmodel.MainViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Main activity with permission handling
 */
class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Press and release each last 100 ms, so one full button bounce takes about 200 ms.
         */
        private const val BUTTON_ANIMATION_DURATION = 100L
        private const val BUTTON_SCALE_PRESSED = 0.9f
        private const val BUTTON_SCALE_NORMAL = 1.0f
    }

    /**
     * Koin's inject resolves each dependency lazily, on first access, so none is created before
     * onCreate uses it.
     */
    private val viewModel: MainViewModel by inject()
    private val permissionFlowCoordinator: PermissionFlowCoordinator by inject()
    private val uiAnimationManager: UIAnimationManager by inject()

    private lateinit var logoImage: ImageView
    private lateinit var statusText: TextView

    /**
     * These two views are internal rather than private, so other code in the same module can reach
     * them.
     */
    internal lateinit var progressBar: ProgressBar
    internal lateinit var retryButton: Button

    private lateinit var settingsButton: ImageButton

    /**
     * This is a plain field that is not saved in the Bundle, so a recreated activity starts again
     * with false.
     */
    private var slideManagementStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Order matters: observers and flows write to lateinit views, and touching one before
        // initializeViews runs would throw UninitializedPropertyAccessException.
        initializeViews()
        setupObservers()
        startInitializationFlow()
    }

    override fun onResume() {
        super.onResume()
        // Every resume is forwarded to the coordinator, including the one that follows a return
        // from the settings screen.
        permissionFlowCoordinator.onActivityResumed()
    }

    private fun initializeViews() {
        settingsButton = findViewById(R.id.settingsButton)
        logoImage = findViewById(R.id.logoImage)
        statusText = findViewById(R.id.statusText)
        progressBar = findViewById(R.id.progressBar)
        retryButton = findViewById(R.id.retryButton)

        setupSettingsButton()
        setupRetryButton()
        animateEntrance()
    }

    private fun setupSettingsButton() {
        settingsButton.setOnClickListener { view ->
            animateButtonPress(view)
            openDeviceSettings()
        }
    }

    private fun setupRetryButton() {
        retryButton.setOnClickListener { view ->
            animateButtonPress(view)
            // The button is hidden before retry is called, so it cannot be tapped twice; it comes
            // back only when a later error state is marked retryable.
            retryButton.visibility = View.GONE
            viewModel.retry()
        }
    }

    private fun animateButtonPress(view: View) {
        // The view scales from 1.0 to 0.9 over 100 ms, and the end action then scales it back to
        // 1.0 over another 100 ms.
        view.animate()
            .scaleX(BUTTON_SCALE_PRESSED)
            .scaleY(BUTTON_SCALE_PRESSED)
            .setDuration(BUTTON_ANIMATION_DURATION)
            .withEndAction {
                view.animate()
                    .scaleX(BUTTON_SCALE_NORMAL)
                    .scaleY(BUTTON_SCALE_NORMAL)
                    .setDuration(BUTTON_ANIMATION_DURATION)
                    .start()
            }
            .start()
    }

    private fun openDeviceSettings() {
        // If no activity handles ACTION_SETTINGS, startActivity throws; the error is only logged,
        // and the user sees nothing.
        try {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open settings", e)
        }
    }

    private fun setupObservers() {
        lifecycleScope.launch {
            // repeatOnLifecycle cancels these four collectors when the activity drops below
            // STARTED and relaunches them on each start, so the UI is not updated while stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.tvSlideStatus.collect { status ->
                        updateStatus(status)
                    }
                }

                launch {
                    viewModel.isProgressVisible.collect { visible ->
                        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
                    }
                }

                launch {
                    viewModel.progressValue.collect { value ->
                        progressBar.progress = value
                    }
                }

                launch {
                    // Retry visibility is written here and also in updateStatus when a
                    // TVSlideStatus.Error arrives, so whichever flow emits last decides the button
                    // state.
                    viewModel.currentState.collect { state ->
                        when (state) {
                            is LauncherState.Error -> {
                                // A non-retryable error hides the button, so the user has no retry
                                // path in that case.
                                retryButton.visibility = if (state.isRetryable) View.VISIBLE else View.GONE
                            }
                            else -> {
                                retryButton.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    private fun startInitializationFlow() {
        // This collection is not wrapped in repeatOnLifecycle, so it keeps running while the
        // activity is stopped and ends only when lifecycleScope is cancelled at destroy.
        lifecycleScope.launch {
            permissionFlowCoordinator.startPermissionFlow().collect { handlePermissionFlowState(it) }
        }
    }

    private fun handlePermissionFlowState(state: PermissionFlowState) {
        when (state) {
            is PermissionFlowState.CheckingPermissions -> {
                updateStatusText("Checking permissions...")
            }
            is PermissionFlowState.GrantingPermissionsAutomatically -> {
                updateStatusText("Granting permissions automatically...")
            }
            is PermissionFlowState.RequestingPermission -> {
                // The description comes from the coordinator's state, so it is shown exactly as
                // given, with no lookup in string resources.
                updateStatusText("Requesting ${state.description}...")
            }
            is PermissionFlowState.WaitingForUserAction -> {
                updateStatusText("Please grant ${state.description} in settings")
            }
            is PermissionFlowState.AllPermissionsGranted -> {
                // Once all permissions are granted, the flow starts slide management. The
                // automatic paths report this state twice, so management starts only once.
                if (!slideManagementStarted) {
                    slideManagementStarted = true
                    // This is the only point where permission handling hands off to the view
                    // model.
                    viewModel.startTVSlideManagement()
                }
            }
            is PermissionFlowState.SomePermissionsMissing -> {
                updateStatusText("Some permissions are missing. Please check settings.")
            }
            is PermissionFlowState.Error -> {
                updateStatusText("Error: ${state.message}")
            }
            else -> {
                // Unknown state
            }
        }
    }

    internal fun updateStatus(status: TVSlideStatus) {
        when (status) {
            is TVSlideStatus.Checking -> {
                updateStatusText(getString(R.string.status_checking))
            }
            is TVSlideStatus.Connecting -> {
                updateStatusText(getString(R.string.status_connecting))
            }
            is TVSlideStatus.Downloading -> {
                // The download progress value is formatted into the localized status_downloading
                // string.
                updateStatusText(getString(R.string.status_downloading, status.progress))
            }
            is TVSlideStatus.Installing -> {
                updateStatusText(getString(R.string.status_installing))
            }
            is TVSlideStatus.GrantingPermissions -> {
                // A blank lastPermission selects the shorter format. For example, granted=2,
                // total=5 and lastPermission="" use status_granting_permissions with 2 and 5,
                // while lastPermission="CAMERA" uses the longer string with all three values.
                val message = if (status.lastPermission.isNotBlank()) {
                    getString(R.string.status_granting_permissions_with_last, status.granted, status.total, status.lastPermission)
                } else {
                    getString(R.string.status_granting_permissions, status.granted, status.total)
                }
                updateStatusText(message)
            }
            is TVSlideStatus.InstallComplete -> {
                updateStatusText(getString(R.string.status_install_complete))
            }
            is TVSlideStatus.InstallCompleteAutomatic -> {
                updateStatusText(getString(R.string.status_install_complete_automatic))
            }
            is TVSlideStatus.Launching -> {
                updateStatusText(getString(R.string.status_launching))
            }
            is TVSlideStatus.WaitingInstallation -> {
                updateStatusText(getString(R.string.status_waiting_installation))
            }
            is TVSlideStatus.Monitoring -> {
                // Monitoring and Running show the same status_running text, so the user cannot
                // tell these two states apart.
                updateStatusText(getString(R.string.status_running))
            }
            is TVSlideStatus.Running -> {
                updateStatusText(getString(R.string.status_running))
            }
            is TVSlideStatus.Error -> {
                // A TVSlideStatus.Error also writes the retry visibility, independently of the
                // currentState collector.
                retryButton.visibility = if (status.isRetryable) View.VISIBLE else View.GONE
                updateStatusText(getString(R.string.status_error, status.message))
            }
        }
    }

    private fun updateStatusText(text: String) {
        // Text is not assigned directly; the animation manager receives both the view and the new
        // text.
        uiAnimationManager.animateStatusChange(statusText, text)
    }

    private fun animateEntrance() {
        // The views are passed in this order: logo, status text, settings button. The progress bar
        // and retry button are not part of the entrance animation.
        val elements = listOf(logoImage, statusText, settingsButton)
        uiAnimationManager.animateEntrance(elements)
        // The logo pulse is started right after the entrance animation is requested.
        uiAnimationManager.startLogoPulseAnimation(logoImage)
    }
}
