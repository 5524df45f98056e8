/*
 * Inflates the shutter button layout into itself and spins its shutter line image with a rotation
 * animation as a loading indicator. The animation's listener swaps the line to a loading drawable
 * when the rotation starts. When it ends, the listener puts the plain line drawable back and
 * resets the rotation to zero, so the button looks the same after every run.
 */
package com.lanvivio.soda.ui.home.camera

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.lanvivio.soda.Ids.ViewIds
import com.lanvivio.soda.R

class ShutterView : ConstraintLayout {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context) }

    private val rotateAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_infinite)

    private val shutterLineListener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            findViewById<ImageView>(ViewIds.shutterLine).apply {
                rotation = 0f
                setImageResource(R.drawable.btn_shutter_line)
            }
        }
        override fun onAnimationStart(animation: Animation?) {
            findViewById<ImageView>(ViewIds.shutterLine).setImageResource(R.drawable.btn_shutter_loading)
        }
    }

    private fun init(context: Context) {
        inflate(context, R.layout.view_shutter, this)
    }

    fun startShutterAnimation() {
        val shutterLine = findViewById<ImageView>(ViewIds.shutterLine)
        // The listener is set again on each start; setAnimationListener replaces rather than adds,
        // so every run swaps the drawables once.
        rotateAnimation.setAnimationListener(shutterLineListener)
        shutterLine.startAnimation(rotateAnimation)
    }

    fun stopShutterAnimation() {
        findViewById<ImageView>(ViewIds.shutterLine).apply {
            // Clears only an animation still running; with none set, or one already ended, nothing
            // happens.
            if (animation?.hasEnded() == false) clearAnimation()
        }
    }
}
