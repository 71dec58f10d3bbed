/*
 * Runs three kinds of view animation: a staggered fade-and-rise entrance for a list of views, a
 * crossfade that swaps a TextView's text, and an endless scale-and-alpha pulse on an ImageView.
 * Each public method builds ObjectAnimators through private helpers and starts them at once. The
 * helpers share the timing constants and one interpolator. No animator is kept, so the class holds
 * no other state.
 */
package fr.selsalin.tvslidelauncher.presentation.ui.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

/**
 * Animation manager for UI components.
 * Handles entrance, status change and logo pulse animations.
 */
class UIAnimationManager {
    
    companion object {
        private const val ENTRANCE_DURATION = 800L
        private const val ENTRANCE_TRANSLATION_Y = 100f
        /**
         * The view at index i waits i times this, so four views start at 0, 200, 400 and 600 ms,
         * and the last one settles at 1400 ms.
         */
        private const val ENTRANCE_DELAY_PER_ITEM = 200L
        
        private const val STATUS_FADE_DURATION = 300L
        
        private const val PULSE_DURATION = 2000L
        /**
         * Halfway through each pulse the logo reaches 110% size and 80% opacity, then returns to
         * 1.
         */
        private const val PULSE_SCALE_MAX = 1.1f
        private const val PULSE_ALPHA_MIN = 0.8f
    }
    
    /**
     * Shared by the entrance and pulse animators; it maps the input fraction alone, so one
     * instance serves them all.
     */
    private val standardInterpolator = AccelerateDecelerateInterpolator()
    
    /**
     * Animates the entrance of UI elements with staggered timing.
     */
    fun animateEntrance(views: List<View>) {
        // Fade and slide are separate animators with equal duration and delay, so they move in
        // step without an AnimatorSet.
        views.forEachIndexed { index, view ->
            setupInitialEntranceState(view)
            createFadeInAnimator(view, index).start()
            createSlideUpAnimator(view, index).start()
        }
    }
    
    /**
     * Sets up the initial state for entrance animation.
     */
    private fun setupInitialEntranceState(view: View) {
        // Applied immediately so the view stays hidden and lowered while its animator waits out
        // the start delay.
        view.alpha = 0f
        view.translationY = ENTRANCE_TRANSLATION_Y
    }
    
    /**
     * Creates fade-in animator for view entrance.
     */
    private fun createFadeInAnimator(view: View, index: Int): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
            duration = ENTRANCE_DURATION
            startDelay = index * ENTRANCE_DELAY_PER_ITEM
            interpolator = standardInterpolator
        }
    }
    
    /**
     * Creates slide-up animator for view entrance.
     */
    private fun createSlideUpAnimator(view: View, index: Int): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "translationY", ENTRANCE_TRANSLATION_Y, 0f).apply {
            duration = ENTRANCE_DURATION
            startDelay = index * ENTRANCE_DELAY_PER_ITEM
            interpolator = standardInterpolator
        }
    }
    
    /**
     * Animates status text changes with crossfade.
     */
    fun animateStatusChange(textView: TextView, newText: String) {
        if (textView.text == newText) return
        
        val fadeOut = createFadeOutAnimator(textView)
        val fadeIn = createFadeInAnimator(textView)
        
        // The text changes only after the fade-out ends, at alpha 0, so the swap is not seen; the
        // whole crossfade takes 600 ms.
        fadeOut.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                textView.text = newText
                fadeIn.start()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        
        fadeOut.start()
    }
    
    /**
     * Creates fade-out animator for status transitions.
     */
    private fun createFadeOutAnimator(view: View): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).apply {
            duration = STATUS_FADE_DURATION
        }
    }
    
    /**
     * Creates fade-in animator for status transitions.
     */
    private fun createFadeInAnimator(view: View): ObjectAnimator {
        // Overload without an index: 300 ms, no delay and the animator's default easing.
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
            duration = STATUS_FADE_DURATION
        }
    }
    
    /**
     * Starts a subtle logo pulse animation.
     */
    fun startLogoPulseAnimation(imageView: ImageView) {
        val pulseAnimator = createPulseAnimatorSet(imageView)
        configureRepeatForPulse(pulseAnimator)
        // The pulse waits for the logo's entrance fade-in, whose alpha it would otherwise overwrite
        pulseAnimator.startDelay = ENTRANCE_DURATION
        pulseAnimator.start()
    }
    
    /**
     * Creates the pulse animator set for logo animation.
     */
    private fun createPulseAnimatorSet(imageView: ImageView): AnimatorSet {
        // Keyframes 1, 1.1, 1 end where they began, so repeats join without a jump.
        val scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, PULSE_SCALE_MAX, 1f)
        val scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, PULSE_SCALE_MAX, 1f)
        val alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, PULSE_ALPHA_MIN, 1f)
        
        return AnimatorSet().apply {
            playTogether(scaleX, scaleY, alpha)
            duration = PULSE_DURATION
            interpolator = standardInterpolator
        }
    }
    
    /**
     * Configures repeat animation for pulse effect.
     */
    private fun configureRepeatForPulse(animatorSet: AnimatorSet) {
        // Repeat is set on each child because AnimatorSet has no repeat count; each child loops
        // with the same 2000 ms period.
        animatorSet.childAnimations.forEach { animator ->
            if (animator is ObjectAnimator) {
                animator.repeatCount = ValueAnimator.INFINITE
            }
        }
    }
}
