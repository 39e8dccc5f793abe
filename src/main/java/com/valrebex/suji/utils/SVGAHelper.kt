/*
 * Wraps the shared SVGA parser to decode animations from assets, URLs or local files and play them
 * in an SVGAImageView. init sets up that shared parser, which every loader uses, and installs an
 * HTTP response cache. A flag makes later init calls return early. On a successful decode, each
 * loader applies the loop count, sets the drawable and starts playback, and only then calls
 * onSuccess. setCallback adapts the view's playback events to AnimationCallback, whose methods all
 * default to doing nothing.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.net.http.HttpResponseCache

import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.io.File
import java.net.URL

object SVGAHelper {

    private var isInitialized = false

    fun init(context: Context) {
        if (isInitialized) return
        SVGAParser.shareParser().init(context)
        try {
            val cacheDir = File(context.applicationContext.cacheDir, "http")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            // The cache is capped at 128 MiB (128 * 1024 * 1024 bytes). An install failure is only
            // printed, and the flag below is still set, so later calls never retry the install.
            HttpResponseCache.install(cacheDir, 128 * 1024 * 1024L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isInitialized = true
    }

    fun loadFromAssets(
        imageView: SVGAImageView,
        assetName: String,
        loopCount: Int = 0,
        callback: SVGALoadCallback? = null
    ) {
        // Parse failures carry no cause from the parser, so a new Exception naming the asset is
        // passed to onError.
        SVGAParser.shareParser().decodeFromAssets(assetName, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                imageView.loops = loopCount
                imageView.setImageDrawable(SVGADrawable(videoItem))
                imageView.startAnimation()
                callback?.onSuccess()
            }

            override fun onError() {
                callback?.onError(Exception("Failed to parse SVGA from assets: $assetName"))
            }
        })
    }

    fun loadFromUrl(
        imageView: SVGAImageView,
        url: String,
        loopCount: Int = 0,
        callback: SVGALoadCallback? = null
    ) {
        // This catch covers exceptions thrown while the call is made, such as a malformed string
        // rejected by URL(). They are reported through onError instead of propagating. Decode
        // failures arrive later through the completion's onError.
        try {
            SVGAParser.shareParser().decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    imageView.loops = loopCount
                    imageView.setImageDrawable(SVGADrawable(videoItem))
                    imageView.startAnimation()
                    callback?.onSuccess()
                }

                override fun onError() {
                    callback?.onError(Exception("Failed to parse SVGA from URL: $url"))
                }
            })
        } catch (e: Exception) {
            callback?.onError(e)
        }
    }

    fun loadFromFile(
        imageView: SVGAImageView,
        filePath: String,
        loopCount: Int = 0,
        callback: SVGALoadCallback? = null
    ) {
        loadFromUrl(imageView, "file://$filePath", loopCount, callback)
    }

    fun setCallback(
        imageView: SVGAImageView,
        callback: AnimationCallback
    ) {
        // Replaces any callback already set on the view. Each event and its frame and percentage
        // are forwarded unchanged.
        imageView.callback = object : SVGACallback {
            override fun onPause() {
                callback.onPause()
            }

            override fun onFinished() {
                callback.onFinished()
            }

            override fun onRepeat() {
                callback.onRepeat()
            }

            override fun onStep(frame: Int, percentage: Double) {
                callback.onStep(frame, percentage)
            }
        }
    }

    interface SVGALoadCallback {
        fun onSuccess()
        fun onError(error: Exception)
    }

    /**
     * Default empty bodies let callers override only the events they need.
     */
    interface AnimationCallback {
        fun onPause() {}
        fun onFinished() {}
        fun onRepeat() {}
        fun onStep(frame: Int, percentage: Double) {}
    }
}
