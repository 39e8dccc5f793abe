// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served by any registry here): an ImageView that
// "plays" an SVGADrawable. startAnimation() steps through the entity's frames on the main thread — loops times
// (once when loops is 0, as this stand-in does not loop forever) — reporting onStep/onRepeat, then onFinished.
package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class SVGAImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ImageView(context, attrs, defStyleAttr) {

    var loops: Int = 0
    var callback: SVGACallback? = null
    var isAnimating: Boolean = false
        private set

    private var run = 0

    fun startAnimation() {
        val drawable = drawable as? SVGADrawable ?: return
        val token = ++run
        isAnimating = true
        post {
            if (token != run) return@post
            val frames = drawable.videoItem.frames.coerceAtLeast(1)
            val passes = loops.coerceAtLeast(1)
            for (pass in 0 until passes) {
                if (pass > 0) callback?.onRepeat()
                for (f in 0 until frames) {
                    if (token != run) return@post
                    drawable.currentFrame = f
                    callback?.onStep(f, (f + 1).toDouble() / frames)
                }
            }
            isAnimating = false
            callback?.onFinished()
        }
    }

    fun pauseAnimation() {
        if (!isAnimating) return
        run++
        isAnimating = false
        callback?.onPause()
    }

    fun stopAnimation() = stopAnimation(false)

    fun stopAnimation(clear: Boolean) {
        run++
        isAnimating = false
        if (clear) setImageDrawable(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }
}
