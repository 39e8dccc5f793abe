// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served by any registry here): the drawable an
// SVGAImageView plays. The animation is not rendered (the drawable is transparent); it tracks the current frame.
package com.opensource.svgaplayer

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class SVGADrawable(val videoItem: SVGAVideoEntity) : Drawable() {
    var currentFrame: Int = 0
        internal set(value) {
            field = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {}
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSPARENT
}
