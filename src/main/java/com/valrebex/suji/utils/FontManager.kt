package com.valrebex.suji.utils

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valrebex.suji.R
import com.valrebex.suji.data.model.FontInfo
import com.valrebex.suji.data.model.FontSize
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 字体管理器
 * 负责管理应用内所有的字体加载、切换和应用
 */
object FontManager {
    
    // SharedPreferences key
    private const val KEY_FONT_TYPE = "font_type"
    /**
     * Stores the FontSize id as an Int, while KEY_FONT_TYPE stores a font file name that may
     * belong to a built-in or a downloaded font.
     */
    private const val KEY_FONT_SIZE = "font_size"
    
    // 弹窗正文行距参数
    private const val DIALOG_BODY_LINE_SPACING_MULTIPLIER = 1.0f
    /**
     * Kept in dp and converted to px when applied, so the extra spacing scales with screen
     * density.
     */
    private const val DIALOG_BODY_LINE_SPACING_EXTRA_DP = 8f

    /**
     * 字体枚举
     * 包含字体文件名和对应的显示名称
     */
    enum class FontType(val fileName: String, val displayName: String) {
        /**
         * Same file name as HelperFontType.GUTIFANGSONG, so both share one entry in fontCache.
         */
        DEFAULT("WenYue_GuTiFangSong_F.otf", "繁"),
        HANZI_PEN("DFPHanziPenW5-GB.ttf", "简");
        
        companion object {
            /**
             * 根据文件名获取字体类型
             * @param fileName 字体文件名
             * @return 对应的字体类型，如果不存在则返回null
             */
            fun fromFileName(fileName: String): FontType? {
                // Exact, case-sensitive match; a downloaded font's file name gives null.
                return values().find { it.fileName == fileName }
            }
        }
    }
    
    // 字体缓存 - 使用 ConcurrentHashMap 确保线程安全
    private val fontCache = ConcurrentHashMap<String, Typeface>()
    
    /**
     * 获取默认字体类型
     * @return 默认字体类型
     */
    fun getDefaultFontType(): FontType = FontType.DEFAULT
    
    /**
     * 检测当前字体是否为默认字体
     * @param context 上下文
     * @return 如果当前字体是默认字体返回 true，否则返回 false
     */
    fun isDefaultFont(context: Context): Boolean {
        // Compares the stored file name, so any downloaded font counts as non-default. A missing
        // key counts as default through the fallback in getCurrentFontFileName.
        return getCurrentFontFileName(context) == FontType.DEFAULT.fileName
    }

    /**
     * 获取当前选中的字体类型
     * @param context 上下文
     * @return 当前字体类型
     */
    fun getCurrentFontType(context: Context): FontType {
        // Falls back to "" here, unlike getCurrentFontFileName. A downloaded font's name maps to
        // DEFAULT, so this can report DEFAULT while getCurrentFontFileName returns the downloaded
        // name.
        val fontFileName = SharedPreferencesHelper.getString(context, KEY_FONT_TYPE, "")
        return if (fontFileName.isNotEmpty()) {
            FontType.fromFileName(fontFileName) ?: getDefaultFontType()
        } else {
            getDefaultFontType()
        }
    }

    /**
     * 获取当前选中的字体文件名（支持下载的字体）
     * @param context 上下文
     * @return 当前字体文件名
     */
    fun getCurrentFontFileName(context: Context): String {
        return SharedPreferencesHelper.getString(context, KEY_FONT_TYPE, getDefaultFontType().fileName)
    }

    /**
     * 判断是否为内置字体
     * @param fileName 字体文件名
     * @return 如果是内置字体返回 true，否则返回 false
     */
    fun isBuiltInFont(fileName: String): Boolean {
        return FontType.fromFileName(fileName) != null
    }

    /**
     * 设置字体类型
     * @param context 上下文
     * @param fontType 字体类型
     */
    fun setFontType(context: Context, fontType: FontType) {
        // Only the newly selected font's cache entry is dropped, so it is reloaded from disk on
        // next use; other cached typefaces stay.
        SharedPreferencesHelper.putString(context, KEY_FONT_TYPE, fontType.fileName)
        // 清除缓存以便重新加载
        fontCache.remove(fontType.fileName)
    }

    /**
     * 设置字体文件名（支持下载的字体）
     * @param context 上下文
     * @param fileName 字体文件名
     */
    fun setFontFileName(context: Context, fileName: String) {
        SharedPreferencesHelper.putString(context, KEY_FONT_TYPE, fileName)
        // 清除缓存以便重新加载
        fontCache.remove(fileName)
    }

    /**
     * 获取字体的Typeface对象
     * @param context 上下文
     * @param fontType 字体类型，默认使用当前选择的字体文件
     * @return 字体的Typeface对象
     */
    fun getTypeface(context: Context, fontType: FontType? = null): Typeface? {
        val targetFileName = fontType?.fileName ?: getCurrentFontFileName(context)
        return getTypefaceByFileName(context, targetFileName)
    }
    
    /**
     * 通过文件名获取字体Typeface对象
     * @param context 上下文
     * @param fileName 字体文件名
     * @return 字体的Typeface对象
     */
    fun getTypefaceByFileName(context: Context, fileName: String): Typeface? {
        // loadTypeface returns null when the asset fails to load, so that case returns null here
        // without the default fallback. A downloaded file that fails to load throws and reaches
        // the catch below.
        return fontCache[fileName] ?: try {
            loadTypeface(context, fileName)?.also {
                // Null results are not cached, so a missing font is looked up again on every call.
                fontCache[fileName] = it
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // 如果加载失败，尝试获取默认字体
            if (fileName != getDefaultFontType().fileName) {
                getTypefaceByFileName(context, getDefaultFontType().fileName)
            } else {
                null
            }
        }
    }

    /**
     * 通过FontInfo获取字体Typeface对象
     * @param context 上下文
     * @param fontInfo 字体信息
     * @return 字体的Typeface对象
     */
    fun getTypefaceByFontInfo(context: Context, fontInfo: FontInfo): Typeface? {
        // Both branches resolve by file name; loadTypeface already checks the download directory
        // before assets.
        return if (fontInfo.isBuiltIn) {
            getTypefaceByFileName(context, fontInfo.fileName)
        } else {
            getTypefaceByFileName(context, fontInfo.fileName)
        }
    }
    
    /**
     * 加载字体（优先从下载目录，其次从assets）
     */
    private fun loadTypeface(context: Context, fileName: String): Typeface? {
        // 优先尝试从下载目录加载
        val downloadedFontFile = FontDownloadManager.getFontFilePath(context, fileName)
        // A zero-length file counts as absent and falls through to assets. If createFromFile
        // throws, the exception is passed on to the caller without trying assets.
        if (downloadedFontFile.exists() && downloadedFontFile.length() > 0) {
            return try {
                Typeface.createFromFile(downloadedFontFile)
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
        }

        // 如果下载目录没有，尝试从assets加载
        return try {
            // Assets are looked up under fonts/<fileName>.
            Typeface.createFromAsset(context.assets, "fonts/$fileName")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * dp转px
     */
    private fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    /**
     * Recursive worker. Only TextViews and ViewGroups are touched; other views are skipped.
     */
    private fun applyFontToView(
        view: View,
        typeface: Typeface?,
        isDefaultFont: Boolean,
        fontSizeOffset: Int = 0
    ) {
        when (view) {
            is TextView -> {
                view.typeface = typeface
                
                // 获取默认屏幕密度
                val density = view.context.resources.displayMetrics.density *
                    view.context.resources.configuration.fontScale
                
                // 尝试从Tag获取原始字体大小
                var originalSp = view.getTag(R.id.tag_original_text_size) as? Float
                
                // The first size seen is kept in the tag so repeated calls don't compound the
                // offset. E.g. 16sp with offset +2 gives 18sp, and a second call still gives 18sp,
                // not 20sp.
                if (originalSp == null) {
                    // 第一次处理时，以当前sp作为基准
                    originalSp = view.textSize / density
                    // 保存到Tag
                    view.setTag(R.id.tag_original_text_size, originalSp)
                }
                
                // 基于原始大小应用偏移
                if (fontSizeOffset != 0) {
                    // Floor of 10sp, e.g. 12sp with offset -4 gives 10sp, not 8sp.
                    val targetSp = (originalSp + fontSizeOffset).coerceAtLeast(10f)
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, targetSp)
                } else {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, originalSp)
                }
                
                // 获取当前选择的字体文件名
                val currentFontFileName = getCurrentFontFileName(view.context)

                // 按字体调整行距
                if (isDefaultFont) {
                    // Default font: no font padding, 4dp extra spacing, multiplier 1.
                    view.includeFontPadding = false
                    view.setLineSpacing(dpToPx(view.context, 4f), 1f)
                } else if (currentFontFileName == FontType.HANZI_PEN.fileName) {
                    Log.d(
                        "FontManager",
                        "应用简字体行高调整: ${view.text}, currentFont=$currentFontFileName"
                    )
                    view.includeFontPadding = false // 禁用字体内边距
                    // Line height becomes 0.65 times the font's natural line height, with no extra
                    // spacing.
                    view.setLineSpacing(0f, 0.65f) // 0.65倍 + 0 = 适合简字体的行高
                } else {
                    // 非特殊字体恢复默认行距（基于原始行高）
                    view.includeFontPadding = true
                    // Resets values left by an earlier pass with a different font.
                    view.setLineSpacing(0f, 1f)
                }

            }

            is ViewGroup -> {
                // 递归处理容器中的所有子View
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    // Each child gets the same typeface and offset; preferences are not read again
                    // for children.
                    applyFontToView(child, typeface, isDefaultFont, fontSizeOffset)
                }
            }
        }
    }
    
    /**
     * 将当前字体应用到 Activity 的根 View
     * 遍历所有 TextView 并应用选定的字体
     *
     * 使用方法：
     * 1. 在 Activity 的 onCreate 方法中，setContentView(binding.root) 之后调用
     * 2. 传入根 View（通常是 binding.root）
     *
     * 示例：
     * setContentView(binding.root)
     * FontManager.applyFontToActivity(this, binding.root)
     *
     * @param context 上下文
     * @param rootView 根 View
     */
    fun applyFontToActivity(context: Context, rootView: View) {
        val typeface = getTypefaceByFileName(context, getCurrentFontFileName(context))
        val isDefaultFont = isDefaultFont(context)
        val fontSizeOffset = getCurrentFontSize(context).offset

        applyFontToView(rootView, typeface, isDefaultFont, fontSizeOffset)
    }

    /**
     * 将当前字体应用到指定的 View
     * 此方法会遍历该 View 及其所有子 View 并应用选定的字体
     *
     * 使用方法：
     * - 用于动态加载的 View（如对话框、自定义组件等）
     * - 在对话框的 setContent 或 View 创建完成后调用
     *
     * @param context 上下文
     * @param view 要应用字体的 View
     */
    fun applyFontToView(context: Context, view: View) {
        val typeface = getTypefaceByFileName(context, getCurrentFontFileName(context))
        val isDefaultFont = isDefaultFont(context)
        val fontSizeOffset = getCurrentFontSize(context).offset

        applyFontToView(view, typeface, isDefaultFont, fontSizeOffset)
    }
    
    /**
     * 应用辅助字体到指定的 View
     * - 如果当前是默认字体，应用辅助字体
     * - 否则应用当前正文字体
     *
     * @param context 上下文
     * @param view 要应用字体的 View
     * @param helperFontType 辅助字体类型
     */
    fun applyHelperFont(context: Context, view: View, helperFontType: HelperFontType) {
        val isDefaultFont = isDefaultFont(context)
        
        if (isDefaultFont) {
            // 当前是默认字体，应用辅助字体
            val typeface = getTypefaceByFileName(context, helperFontType.fileName)
            // With false, and the current font being the default, the else branch runs: font
            // padding on and multiplier 1.
            applyFontToView(view, typeface, false, getCurrentFontSize(context).offset) // 使用 false，因为辅助字体不是默认字体
        } else {
            // 当前不是默认字体，调用 applyFontToView 来应用正文字体
            applyFontToView(context, view)
        }
    }

    /**
     * 为弹窗正文 TextView 设置行距（额外行距 8dp，倍数 1.0）。
     */
    fun applyDialogBodyLineSpacing(textView: TextView) {
        // This overwrites spacing set by applyFontToView, so call it after the font has been
        // applied.
        textView.setLineSpacing(
            dpToPx(textView.context, DIALOG_BODY_LINE_SPACING_EXTRA_DP),
            DIALOG_BODY_LINE_SPACING_MULTIPLIER
        )
    }

    /**
     * 可用的辅助字体类型枚举
     */
    enum class HelperFontType(val fileName: String, val description: String) {
        /** 康熙字典体 */
        KANGXI("TypeLand-com-KangXiZiDianTi-ShiYongBan.otf", "康熙字典体"),
        /** 古典明朝体 */
        MINGCHAO("WenYueGuDianMingChaoTiJRFC.ttf", "古典明朝体"),
        /** 古体仿宋 */
        GUTIFANGSONG("WenYue_GuTiFangSong_F.otf", "古体仿宋")
    }
    
    // ==================== 字体大小管理 ====================
    
    /**
     * 获取当前选中的字体大小
     * @param context 上下文
     * @return 当前字体大小枚举
     */
    fun getCurrentFontSize(context: Context): FontSize {
        val sizeId = SharedPreferencesHelper.getInt(context, KEY_FONT_SIZE, FontSize.NORMAL.id)
        return FontSize.fromId(sizeId)
    }
    
    /**
     * 设置字体大小
     * @param context 上下文
     * @param fontSize 字体大小枚举
     */
    fun setFontSize(context: Context, fontSize: FontSize) {
        SharedPreferencesHelper.putInt(context, KEY_FONT_SIZE, fontSize.id)
    }
    
    /**
     * 获取调整后的字体大小（基于基础大小和当前设置）
     * @param context 上下文
     * @param baseSizeSp 基础字体大小（sp）
     * @return 调整后的字体大小（sp）
     */
    fun getAdjustedFontSize(context: Context, baseSizeSp: Float): Float {
        val currentSize = getCurrentFontSize(context)
        // E.g. base 16sp with offset +2 gives 18sp. There is no 10sp floor here, unlike
        // applyFontToView.
        return baseSizeSp + currentSize.offset
    }
    
    /**
     * 清除字体缓存
     */
    fun clearCache() {
        // Views already showing a cached typeface keep it until the font is applied again.
        fontCache.clear()
    }
    
    /**
     * 预加载字体
     * 提前加载当前字体、默认字体和辅助字体
     * @param context 上下文
     */
    fun preloadFonts(context: Context) {
        // Repeated names hit the cache. GUTIFANGSONG has the same file as the default font, so it
        // loads once.
        getTypefaceByFileName(context, getCurrentFontFileName(context))
        getTypefaceByFileName(context, getDefaultFontType().fileName)
        // 预加载辅助字体
        HelperFontType.values().forEach { helperFontType ->
            getTypefaceByFileName(context, helperFontType.fileName)
        }
    }

}
