// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served by any registry here): a loaded animation file.
// This plain stand-in does not decode the SVGA format; it keeps the file's bytes and a nominal timing
// (one second at FPS frames per second) so playback events can be reported.
package com.opensource.svgaplayer

class SVGAVideoEntity(val source: String, val data: ByteArray) {
    var FPS: Int = 20
    var frames: Int = 20
}
