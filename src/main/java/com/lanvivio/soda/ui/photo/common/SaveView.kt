/*
 * Shows a save button with three looks chosen by state: READY is opaque and enabled, SUCCESS is
 * opaque and disabled with the completed icon, and PROHIBIT is faded to 30 percent and disabled.
 * startProgress spins the progress icon while the main icon is hidden. If that spin is still
 * running, completeSave switches to SUCCESS and clears the animation, and its end callback
 * restores the main icon. Each attach to a window resets the state to PROHIBIT.
 */
package com.lanvivio.soda.ui.photo.common

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.lanvivio.soda.R

class SaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    enum class State {
        READY,
        SUCCESS,
        PROHIBIT
    }

    init {
        View.inflate(context, R.layout.view_save, this)
    }

    /**
     * Both icons are looked up by id on every access rather than cached, so they resolve against
     * the layout inflated in init.
     */
    private val saveMainIcon get() = findViewById<ImageView>(R.id.saveMainIcon)

    private val saveProgressIcon get() = findViewById<ImageView>(R.id.saveProgressIcon)

    /**
     * The initial PROHIBIT only sets the backing field, so the setter and its faded look first run
     * when onAttachedToWindow assigns the state.
     */
    var state: State = State.PROHIBIT
        set(value) {
            field = value

            when (value) {
                State.READY -> {
                    alpha = 1.0f
                    isEnabled = true
                    saveMainIcon.setImageResource(R.drawable.btn_down_w)
                }

                State.SUCCESS -> {
                    alpha = 1.0f
                    isEnabled = false
                    saveMainIcon.setImageResource(R.drawable.btn_down_comp_w)
                }

                State.PROHIBIT -> {
                    alpha = 0.3f
                    isEnabled = false
                    saveMainIcon.setImageResource(R.drawable.btn_down_w)
                }
            }
        }

    /**
     * Loaded once per view, and startProgress reuses this same instance each time.
     */
    private val progressAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_infinite)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        state = State.PROHIBIT
    }

    fun startProgress() {
        // The listener is attached just before starting, so onAnimationStart swaps the main icon
        // for the spinner.
        progressAnimation.setAnimationListener(animationListener)
        saveProgressIcon.startAnimation(progressAnimation)
    }

    fun completeSave() {
        // The animation is null if none was started or after it was cleared. A call without a
        // running spin therefore leaves state alone, and a second completeSave in a row changes
        // nothing.
        val animation = saveProgressIcon.animation

        if (animation != null && !animation.hasEnded()) {
            state = State.SUCCESS

            // State is set first, then clearing ends the spin, whose onAnimationEnd shows the main
            // icon, which now holds the completed image.
            saveProgressIcon.clearAnimation()
        }
    }

    private val animationListener = object: Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationStart(animation: Animation?) {
            saveMainIcon.visibility = View.INVISIBLE
            saveProgressIcon.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
            saveMainIcon.visibility = View.VISIBLE
            // Rotation is reset so the progress icon starts upright the next time it appears.
            saveProgressIcon.rotation = 0.0f
            saveProgressIcon.visibility = View.INVISIBLE
        }
    }
}
