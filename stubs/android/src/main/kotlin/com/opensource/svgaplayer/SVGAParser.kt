// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served by any registry here): loads animation files.
// decodeFromAssets reads the asset and reports onComplete (onError if it cannot be read or is no SVGA 1.x file);
// decodeFromURL reads file: URLs the same way and reports onError for anything else, since there is no network
// here. Results are delivered on the main thread.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.net.URL

class SVGAParser(context: Context?) {

    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    private var context: Context? = context?.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun decodeFromAssets(name: String, callback: ParseCompletion?) {
        val ctx = context
        val bytes = if (ctx == null) {
            Log.e(TAG, "SVGAParser used before init(context)")
            null
        } else runCatching { ctx.assets.open(name).use { it.readBytes() } }.getOrNull()
        deliver(name, bytes, callback)
    }

    fun decodeFromURL(url: URL, callback: ParseCompletion?) {
        val bytes = if (url.protocol == "file") runCatching { File(url.path).readBytes() }.getOrNull() else null
        deliver(url.toString(), bytes, callback)
    }

    private fun deliver(source: String, bytes: ByteArray?, callback: ParseCompletion?) {
        val video = bytes?.let { runCatching { SVGAVideoEntity(source, it) }.onFailure { e -> Log.e(TAG, "$source: $e") }.getOrNull() }
        mainHandler.post {
            if (video == null) callback?.onError() else callback?.onComplete(video)
        }
    }

    companion object {
        private const val TAG = "SVGAParser"
        private val shared = SVGAParser(null)

        @JvmStatic
        fun shareParser(): SVGAParser = shared
    }
}
