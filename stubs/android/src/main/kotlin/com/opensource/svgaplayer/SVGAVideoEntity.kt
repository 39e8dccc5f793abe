// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served by any registry here): a loaded animation file.
// It reads the SVGA 1.x form (a ZIP holding a movie.spec JSON) for the movie's timing, and throws on
// anything else (such as the protobuf form of SVGA 2.x, which this stand-in does not decode); nothing is rendered.
package com.opensource.svgaplayer

import org.json.JSONObject
import java.util.zip.ZipInputStream

class SVGAVideoEntity(val source: String, val data: ByteArray) {
    private val spec = ZipInputStream(data.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.firstOrNull { it.name == "movie.spec" }?.let { JSONObject(zip.readBytes().decodeToString()) }
    } ?: throw IllegalArgumentException("$source: no movie.spec (not an SVGA 1.x file)")
    var FPS: Int = spec.getJSONObject("movie").getInt("fps")
    var frames: Int = spec.getJSONObject("movie").getInt("frames")
}
