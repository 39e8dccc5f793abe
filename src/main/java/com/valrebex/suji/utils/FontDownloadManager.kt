/*
 * Keeps downloaded font files in a fonts folder inside the app's private files directory.
 * downloadFont streams a font's URL into a .tmp file next to the target and renames it into place
 * only after the whole body has been written. The query methods treat empty files and .tmp
 * leftovers as not downloaded.
 */
package com.valrebex.suji.utils

import android.content.Context
import com.valrebex.suji.data.model.FontInfo
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * 字体下载管理：把服务端字体下载到 filesDir/fonts/<fileName>，并提供查询与删除。
 */
object FontDownloadManager {
    private const val FONT_DIR = "fonts"
    /**
     * One client is created on the first download and reused after that.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * Each path lookup creates the folder if it is missing, so callers don't have to create it
     * first.
     */
    private fun fontDir(context: Context): File = File(context.filesDir, FONT_DIR).apply { mkdirs() }

    fun getFontFilePath(context: Context, fileName: String): File = File(fontDir(context), fileName)

    fun isFontDownloaded(context: Context, fileName: String): Boolean =
        getFontFilePath(context, fileName).let { it.exists() && it.length() > 0 }

    fun getFontFileSize(context: Context, fileName: String): Long = getFontFilePath(context, fileName).length()

    /**
     * listFiles returns null when the folder can't be read, which gives an empty list; the names
     * are sorted alphabetically.
     */
    fun getDownloadedFonts(context: Context): List<String> =
        fontDir(context).listFiles { file -> file.isFile && file.length() > 0 && !file.name.endsWith(".tmp") }
            ?.map { it.name }?.sorted() ?: emptyList()

    fun deleteFont(context: Context, fileName: String) {
        getFontFilePath(context, fileName).delete()
    }

    /**
     * 下载字体（阻塞，需在 IO 线程调用）；先写入临时文件，完成后改名，失败时不留下残缺文件。
     */
    fun downloadFont(context: Context, fontInfo: FontInfo, onProgress: (downloaded: Long, total: Long) -> Unit): Result<File> {
        // A font without a URL fails before any file is touched.
        val url = fontInfo.downloadUrl ?: return Result.failure(IOException("字体没有下载地址"))
        val target = getFontFilePath(context, fontInfo.fileName)
        val temp = File(target.path + ".tmp")
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body ?: throw IOException("响应为空")
                // contentLength is -1 when the server sends no length, so onProgress can receive a
                // total of -1.
                val total = body.contentLength()
                var downloaded = 0L
                body.byteStream().use { input ->
                    temp.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            downloaded += read
                            // Runs after each chunk of up to 8192 bytes, on the calling thread; an
                            // exception thrown here also ends in failure, and the temp file is
                            // deleted.
                            onProgress(downloaded, total)
                        }
                    }
                }
            }
            // The target name appears only once the download is complete, so isFontDownloaded
            // never sees a partial file under it.
            if (!temp.renameTo(target)) throw IOException("无法保存字体文件")
            Result.success(target)
        } catch (e: Exception) {
            temp.delete()
            Result.failure(e)
        }
    }
}
