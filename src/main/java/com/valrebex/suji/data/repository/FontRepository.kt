/*
 * Builds FontInfo lists from three sources: the built-in FontManager.FontType constants, the
 * server font list, and font files that FontDownloadManager finds on the device. Each entry is
 * marked with whether it is present locally and, for downloaded files, where it lives. Only
 * fetchRemoteFonts fills remoteFontsCache, and getDownloadedFonts and getFontInfoByFileName read
 * it to attach server metadata to files on disk, so before a successful fetch they fall back to
 * names taken from the file name. Fonts flagged as built in are reported as downloaded.
 */
package com.valrebex.suji.data.repository

import android.content.Context
import android.util.Log
import com.valrebex.suji.data.api.ApiService
import com.valrebex.suji.data.model.FontInfo
import com.valrebex.suji.data.model.RemoteFontInfo
import com.valrebex.suji.utils.FontDownloadManager
import com.valrebex.suji.utils.FontManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 字体数据仓库
 * 管理字体列表的获取和缓存
 */
class FontRepository(
    private val context: Context,
    private val apiService: ApiService
) {
    companion object {
        private const val TAG = "FontRepository"
    }

    // 远程字体列表缓存
    private var remoteFontsCache: List<RemoteFontInfo>? = null

    /**
     * 获取内置字体列表
     */
    fun getBuiltInFonts(): List<FontInfo> {
        // Every FontType constant becomes one entry, its name serving as both id and fontName; no
        // file check is made.
        return FontManager.FontType.values().map { fontType ->
            FontInfo(
                id = fontType.name,
                fontName = fontType.name,
                displayName = fontType.displayName,
                fileName = fontType.fileName,
                isBuiltIn = true,
                isDownloaded = true
            )
        }
    }

    /**
     * 从服务器获取字体列表
     */
    suspend fun fetchRemoteFonts(): Result<List<FontInfo>> = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher because the network call and per-font file checks block. A
        // failed Result comes from a non-2xx status, a body not marked successful or without data,
        // or any thrown exception.
        return@withContext try {
            val response = apiService.getFontList()
            
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.isSuccess == true && body.data != null) {
                    val remoteFonts = body.data
                    // Set before filtering, so later file-name lookups can match any font the
                    // server sent.
                    remoteFontsCache = remoteFonts
                    
                    // 转换为 FontInfo 列表
                    val fontList = remoteFonts.mapNotNull { remoteFont ->
                        if (remoteFont.fontName.isNullOrEmpty() || remoteFont.fontUrl.isNullOrEmpty()) {
                            // Entries with a null or empty fontName or fontUrl are left out, e.g.
                            // three server fonts with one missing its URL yield a list of two.
                            null
                        } else {
                            val fontInfo = remoteFont.toFontInfo()
                            // 检查本地是否已下载
                            val isDownloaded = FontDownloadManager.isFontDownloaded(context, fontInfo.fileName)
                            fontInfo.copy(
                                isDownloaded = isDownloaded,
                                localPath = if (isDownloaded) {
                                    FontDownloadManager.getFontFilePath(context, fontInfo.fileName).absolutePath
                                } else null
                            )
                        }
                    }
                    
                    Log.d(TAG, "Fetched ${fontList.size} fonts from API")
                    Result.success(fontList)
                } else {
                    Log.e(TAG, "API error: ${body?.errMsg}")
                    // A null errMsg, or no body at all, falls back to the fixed default message.
                    val errorMsg = body?.errMsg ?: "获取字体列表失败"
                    Result.failure(Exception(errorMsg))
                }
            } else {
                Log.e(TAG, "HTTP error: ${response.code()}")
                // For example, a 404 with message Not Found becomes HTTP 404: Not Found.
                val errorMsg = "HTTP ${response.code()}: ${response.message()}"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Fetch fonts failed", e)
            Result.failure(e)
        }
    }

    /**
     * 获取已下载的字体列表
     */
    fun getDownloadedFonts(): List<FontInfo> {
        val downloadedFileNames = FontDownloadManager.getDownloadedFonts(context)
        return downloadedFileNames.map { fileName ->
            // 查找对应的远程字体信息
            val remoteInfo = remoteFontsCache?.find { it.toFontInfo().fileName == fileName }
            // Without a match the display name is the file name minus a trailing lower-case .ttf
            // or .otf, e.g. Foo.ttf becomes Foo while Foo.TTF stays whole, and fileSize is read
            // from the file.
            if (remoteInfo != null) {
                remoteInfo.toFontInfo(
                    isDownloaded = true,
                    localPath = FontDownloadManager.getFontFilePath(context, fileName).absolutePath
                )
            } else {
                // 没有远程信息，创建基本信息
                FontInfo(
                    id = fileName,
                    fontName = fileName.replace(Regex("\\.(ttf|otf)$"), ""),
                    displayName = fileName.replace(Regex("\\.(ttf|otf)$"), ""),
                    fileName = fileName,
                    isBuiltIn = false,
                    isDownloaded = true,
                    localPath = FontDownloadManager.getFontFilePath(context, fileName).absolutePath,
                    fileSize = FontDownloadManager.getFontFileSize(context, fileName)
                )
            }
        }
    }

    /**
     * 获取所有本地字体（内置 + 已下载）
     */
    fun getAllLocalFonts(): List<FontInfo> {
        // Built-in fonts come first, then downloaded ones in the order FontDownloadManager returns
        // them; no de-duplication is done.
        return getBuiltInFonts() + getDownloadedFonts()
    }

    /**
     * 获取合并后的字体列表（远程 + 本地状态）
     */
    fun getMergedFontList(remoteFonts: List<FontInfo>): List<FontInfo> {
        // Keeps input order and size, recomputing only isDownloaded and localPath; built-in
        // entries count as downloaded but get a null localPath.
        val result = mutableListOf<FontInfo>()
        
        // 添加所有远程字体，并检查本地下载状态
        remoteFonts.forEach { remoteFont ->
            // 内置字体始终视为已下载
            val isDownloaded = if (remoteFont.isBuiltIn) {
                true
            } else {
                FontDownloadManager.isFontDownloaded(context, remoteFont.fileName)
            }
            result.add(
                remoteFont.copy(
                    isDownloaded = isDownloaded,
                    localPath = if (isDownloaded && !remoteFont.isBuiltIn) {
                        FontDownloadManager.getFontFilePath(context, remoteFont.fileName).absolutePath
                    } else null
                )
            )
        }
        
        return result
    }

    /**
     * 根据文件名查找字体信息
     */
    fun getFontInfoByFileName(fileName: String): FontInfo? {
        // 先查内置字体
        FontManager.FontType.values()
            .find { it.fileName == fileName }
            ?.let { fontType ->
                return FontInfo(
                    id = fontType.name,
                    fontName = fontType.name,
                    displayName = fontType.displayName,
                    fileName = fontType.fileName,
                    isBuiltIn = true,
                    isDownloaded = true
                )
            }
        
        // 再查远程字体
        remoteFontsCache?.find { it.toFontInfo().fileName == fileName }
            ?.let { remoteFont ->
                val isDownloaded = FontDownloadManager.isFontDownloaded(context, fileName)
                // Order matters: a built-in match returns from inside its let before this point,
                // so a cached or on-disk font with the same file name is never reached. A cached
                // match is returned even when its file is absent, with isDownloaded false and no
                // localPath.
                return remoteFont.toFontInfo(
                    isDownloaded = isDownloaded,
                    localPath = if (isDownloaded) {
                        FontDownloadManager.getFontFilePath(context, fileName).absolutePath
                    } else null
                )
            }
        
        // 最后查本地已下载字体
        val fontFile = FontDownloadManager.getFontFilePath(context, fileName)
        // Last resort for files on disk that are neither built in nor in the cache, such as
        // downloads looked up before any successful fetch.
        if (fontFile.exists()) {
            return FontInfo(
                id = fileName,
                fontName = fileName.replace(Regex("\\.(ttf|otf)$"), ""),
                displayName = fileName.replace(Regex("\\.(ttf|otf)$"), ""),
                fileName = fileName,
                isBuiltIn = false,
                isDownloaded = true,
                localPath = fontFile.absolutePath,
                fileSize = fontFile.length()
            )
        }
        
        return null
    }

    /**
     * 检查字体是否可用（内置或已下载）
     */
    fun isFontAvailable(fileName: String): Boolean {
        // FontManager is asked first, so a built-in name skips the download check.
        return FontManager.isBuiltInFont(fileName) || 
               FontDownloadManager.isFontDownloaded(context, fileName)
    }

    /**
     * 刷新字体下载状态
     */
    fun refreshDownloadStatus(fonts: List<FontInfo>): List<FontInfo> {
        // Only isDownloaded changes and every other field is copied as it was; e.g. a non-built-in
        // font whose file is gone flips to false.
        return fonts.map { font ->
            val isDownloaded = if (font.isBuiltIn) {
                true
            } else {
                FontDownloadManager.isFontDownloaded(context, font.fileName)
            }
            font.copy(isDownloaded = isDownloaded)
        }
    }
}
