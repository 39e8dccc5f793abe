/*
 * Keeps a diary entry of mixed text and images inside an editable text view. Each image is one
 * placeholder character covered by an ImageSpan whose source is an image id, and imageInfoMap maps
 * that id to a stored path and an original size. setContentFromJson builds the whole span text
 * off-screen, adds layout-only newlines around images, sets it in one step and then starts Glide
 * loads for remote images. getContentAsJson walks the image spans in text order and writes text
 * and image segments without those layout-only newlines. User edits that touch an image or a
 * layout span are flagged by a TextWatcher and repaired by normalizeImageLayout, while
 * programmatic changes go through commitImageLayout with isApplyingImageLayout set so the watcher
 * ignores them. contentGeneration is bumped by setContentFromJson and clearContent, and the
 * deferred load and the remote-image callbacks compare their captured value with it to discard
 * stale results.
 */
package com.valrebex.suji.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valrebex.suji.utils.DiaryImageSpacingPolicy
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.RichTextJsonUtils

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

/**
 * 富文本编辑器，支持文字和图片混合编辑。
 *
 * 图片通过 [DiaryImageBlockSpan] 挂在对象替换字符上，图片与文字之间的留白由 span 在绘制阶段完成。
 *
 * 图片在序列化为 JSON 时会落地为 `type=image` 的独立结构段，前后普通文本各成一段。
 * 纯图片布局产生的换行由 [LayoutOnlySeparatorSpan] 标记，序列化时会被排除。
 */
class DiaryRichEditor @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    
    /**
     * Keyed by the image id that each image span carries as its source. The path is either a local
     * file path or an http URL, and width and height are original pixel sizes. getContentAsJson
     * reads size and path from here rather than from the drawable. Loading and clearContent empty
     * the map, and the two remove methods drop single entries. Deleting a placeholder by typing
     * leaves its entry in place.
     */
    private val imageInfoMap = mutableMapOf<String, ImageInfo>()
    /**
     * insertImage writes its JPEG copies here. If this is still null when saving, saveImageToLocal
     * falls back to a diary_images folder under the app's files directory and stores that folder
     * here.
     */
    private var imageDir: File? = null
    /**
     * A one-shot insertion offset set by saveCursorPosition. insertImageSpan uses it only when it
     * lies within 0..text length and then resets it to null. An out-of-range value is passed over
     * and left as it is.
     */
    private var savedCursorPosition: Int? = null
    /**
     * Changed only through setTextAlignment and written into the alignment field of
     * getContentAsJson; the view draws with the gravity that is set alongside it.
     */
    private var currentAlignment = com.valrebex.suji.data.model.TextAlignment.LEFT
    /** 忽略程序化布局修正时产生的 TextWatcher 回调。 */
    private var isApplyingImageLayout = false
    /** 当前批次文本编辑是否已经确定触及图片对象或占位符。 */
    private var hasPendingImageStructureChange = false

    /** 每次加载或清空内容时递增，用于取消旧图片异步任务 */
    private var contentGeneration: Long = 0
        /**
         * Only this class changes the counter. The deferred load and the callbacks started by
         * loadImageFromUrl compare their captured value with it before they touch the text.
         */
        private set

    companion object {
        private const val TAG = "DiaryRichEditor"
        /**
         * Each image occupies exactly one of these characters. The top-level helpers compare
         * against the same character written as a literal, so the two must stay in step.
         */
        private const val IMAGE_PLACEHOLDER = "\uFFFC"
        /**
         * The number of characters hasImageLayoutSpanNear adds on each side of an edit; for an
         * edit at offset 10 with count 0 it searches 8 until 13.
         */
        private const val IMAGE_STRUCTURE_LOOKAROUND = 2
    }

    /**
     * Reads the before value of the spacing policy for the current screen density and rounds it to
     * whole pixels. Image spans receive this as a function reference, so the value is recomputed
     * on each call instead of being fixed when the span is made. isTouchInsideImageSpan also uses
     * it as the top offset for plain ImageSpans.
     */
    private fun getImageTextGapPx(): Int {
        return DiaryImageSpacingPolicy
                .imageSpacing(resources.displayMetrics.density)
                .before
                .roundToInt()
    }

    /**
     * 只在编辑操作触及图片对象或占位符时进入结构修正，避免每次普通输入都遍历整篇正文。
     */
    private val imageStructureWatcher = object : TextWatcher {
        // Checks the old characters while they still exist, so deleting a placeholder, or text
        // next to an image or separator span, is noticed before it disappears. The flag is
        // overwritten here, so each edit batch starts from a clean state.
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            if (!isApplyingImageLayout && s != null) {
                hasPendingImageStructureChange =
                        containsImagePlaceholder(s, start, count) ||
                                hasImageLayoutSpanNear(s as? Spanned, start, count)
            }
        }

        // Checks the newly inserted characters only when the old range was harmless. This catches
        // pasted text that holds a placeholder and typing right beside an image span.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (!isApplyingImageLayout && s != null && !hasPendingImageStructureChange) {
                hasPendingImageStructureChange =
                        containsImagePlaceholder(s, start, count) ||
                                hasImageLayoutSpanNear(s as? Spanned, start, count)
            }
        }

        // Clears the flag before normalizing. normalizeImageLayout raises isApplyingImageLayout,
        // so the inserts and deletes it makes come back through this watcher without starting
        // another pass.
        override fun afterTextChanged(s: Editable?) {
            if (!isApplyingImageLayout && hasPendingImageStructureChange && s != null) {
                hasPendingImageStructureChange = false
                // 收敛图片两侧的结构性布局换行和 spacer span。
                normalizeImageLayout(s)
            }
        }
    }

    /**
     * Runs after the superclass constructor, so text the superclass applies from attributes is set
     * before the watcher is attached and does not go through normalization.
     */
    init {
        isFocusable = true
        isFocusableInTouchMode = true
        // 应用全局字体设置
        applyGlobalFont()
        addTextChangedListener(imageStructureWatcher)
    }

    /**
     * Scans only start until start plus count, clamped to the text, for a placeholder character; a
     * count of zero gives an empty range and returns false.
     */
    private fun containsImagePlaceholder(text: CharSequence, start: Int, count: Int): Boolean {
        val safeStart = start.coerceIn(0, text.length)
        val safeEnd = (safeStart + count).coerceIn(safeStart, text.length)
        for (index in safeStart until safeEnd) {
            if (text[index] == IMAGE_PLACEHOLDER[0]) return true
        }
        return false
    }

    /**
     * Widens the edited range by the lookaround on both sides and treats a count of zero as one
     * character, so inserting or deleting at the caret right next to an image or layout span still
     * counts. Example: start 5 and count 0 in a 20-character text checks 3 until 8, and start 0
     * clamps the lower bound to 0. Text that is not Spanned returns false.
     */
    private fun hasImageLayoutSpanNear(text: Spanned?, start: Int, count: Int): Boolean {
        if (text == null) return false
        val safeStart = (start - IMAGE_STRUCTURE_LOOKAROUND).coerceIn(0, text.length)
        val safeEnd = (start + count.coerceAtLeast(1) + IMAGE_STRUCTURE_LOOKAROUND)
                .coerceIn(safeStart, text.length)
        return text.getSpans(safeStart, safeEnd, ImageSpan::class.java).isNotEmpty() ||
                text.getSpans(safeStart, safeEnd, LegacyImageSpacerSpan::class.java).isNotEmpty() ||
                text.getSpans(safeStart, safeEnd, LayoutOnlySeparatorSpan::class.java).isNotEmpty()
    }

    /**
     * Width and height are the original image size in pixels, not the size drawn on screen. Zero
     * means the size is unknown, and the sizing code then has no ratio to follow.
     */
    data class ImageInfo(
            val path: String,
            val width: Int,
            val height: Int
    )

    /**
     * 图片点击回调
     */
    private var onImageClickListener: ((String, String, List<String>, Int) -> Unit)? = null

    /**
     * 内容加载完成回调（用于延迟加载的内容）
     */
    private var onContentLoadedListener: (() -> Unit)? = null

    /**
     * 选区变化监听
     */
    private var onSelectionChangedListener: ((Int, Int) -> Unit)? = null

    /**
     * The listener receives the tapped image id, its path, the paths of all images in text order,
     * and the tapped image's position among the image spans. Passing null turns image taps off,
     * and every touch then goes to the base class.
     */
    fun setOnImageClickListener(listener: ((String, String, List<String>, Int) -> Unit)?) {
        Log.d(TAG, "setOnImageClickListener called")
        onImageClickListener = listener
    }

    /**
     * 设置内容加载完成回调
     */
    fun setOnContentLoadedListener(listener: (() -> Unit)?) {
        Log.d(TAG, "setOnContentLoadedListener called")
        onContentLoadedListener = listener
    }

    fun setOnSelectionChangedListener(listener: ((Int, Int) -> Unit)?) {
        onSelectionChangedListener = listener
    }

    /**
     * Calls the base class first, so the listener sees the selection after it has been applied.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        onSelectionChangedListener?.invoke(selStart, selEnd)
    }

    /**
     * getOffsetForPosition maps the touch to the nearest character, so a tap beside or below an
     * image can still land on its span; isTouchInsideImageSpan does the real hit test. A hit
     * consumes ACTION_DOWN so that the matching ACTION_UP is delivered here, and ACTION_UP is
     * consumed even when the image has no map entry. Other actions and misses fall through to the
     * base class for normal cursor handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 检测是否点击到图片
        val listener = onImageClickListener
        if (listener != null) {
            val x = event.x
            val y = event.y

            // 计算触摸位置的字符偏移
            val offset = getOffsetForPosition(x, y)
            val spannable = text
            if (spannable != null) {
                // 获取该位置的 ImageSpan
                val imageSpans =
                        spannable.getSpans(offset, offset, ImageSpan::class.java)

                val action = event.action
                val spanCount = imageSpans.size
                Log.d(TAG, "onTouchEvent: action=$action, imageSpans.size=$spanCount, onImageClickListener=${onImageClickListener != null}")
                
                if (imageSpans.isNotEmpty()) {
                    // Only the first span found at the offset is checked.
                    val imageSpan = imageSpans.first()

                    // 验证点击是否真的在图片区域内
                    val imageId = imageSpan.source
                    val isInsideImage = imageId != null &&
                            isTouchInsideImageSpan(imageSpan, spannable, x, y)
                    
                    Log.d(TAG, "onTouchEvent: imageId=$imageId, isInside=$isInsideImage")

                    // 只有点击在图片区域内时才触发
                    if (isInsideImage) {
                        when (event.action) {
                            android.view.MotionEvent.ACTION_DOWN -> {
                                // 拦截 ACTION_DOWN，防止父容器接收事件
                                Log.d(TAG, "onTouchEvent: ACTION_DOWN - intercepting image click")
                                return true
                            }
                            android.view.MotionEvent.ACTION_UP -> {
                                Log.d(TAG, "onTouchEvent: ACTION_UP - triggering image click callback")
                                // 获取图片信息
                                val imageInfo = imageInfoMap[imageId!!]
                                val imagePath = imageInfo?.path
                                if (imagePath != null) {
                                    // 收集所有图片 - 按图片在文本中的实际位置排序
                                    val allSpans = spannable.getSpans(0, spannable.length,
                                            ImageSpan::class.java)
                                    // Sorting by start offset makes the list follow reading order,
                                    // whatever order getSpans returns.
                                    val sortedSpans = allSpans.sortedBy { spannable.getSpanStart(it) }
                                    val allImagePaths = sortedSpans.mapNotNull {
                                        val id = it.source ?: return@mapNotNull null
                                        imageInfoMap[id]?.path
                                    }

                                    // 获取当前图片在 ImageSpan 序列中的位置索引
                                    val currentIndex = sortedSpans.indexOfFirst { it.source == imageId }

                                    Log.d(TAG, "onTouchEvent: invoking callback with imagePath=$imagePath")
                                    // 调用回调
                                    listener.invoke(imageId, imagePath,
                                            allImagePaths, currentIndex)
                                }
                                return true
                            }
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "onTouchEvent: onImageClickListener is null")
        }
        return super.onTouchEvent(event)
    }

    /**
     * 验证触摸位置是否真的在图片区域内
     */
    private fun isTouchInsideImageSpan(
            imageSpan: ImageSpan,
            spannable: Spannable,
            touchX: Float,
            touchY: Float
    ): Boolean {
        // Converts the touch into layout coordinates by adding the scroll and removing the total
        // padding, then compares it with the image rectangle. The left edge comes from the
        // horizontal position of the span start. The top is the line top plus the block span's
        // draw offset, or plus the text gap for other spans. Width and height come from the
        // drawable bounds. Example: a line top of 200, an offset of 24 and a drawable 300 high
        // give a vertical hit band of 224 to 524. A missing layout returns false.
        val spanStart = spannable.getSpanStart(imageSpan)
        val lineNumber = layout?.getLineForOffset(spanStart) ?: return false
        val lineTop = layout?.getLineTop(lineNumber)?.toFloat() ?: return false

        // 获取图片在 Span 起始位置的横坐标
        val imageLeft = layout?.getPrimaryHorizontal(spanStart) ?: return false

        // 获取图片尺寸
        val drawable = imageSpan.drawable
        // Missing drawable bounds count as zero size. That leaves only the horizontal tolerance
        // band and a vertical band of zero height.
        val drawableWidth = drawable?.bounds?.width() ?: 0
        val drawableHeight = drawable?.bounds?.height() ?: 0

        val adjustedY = touchY + scrollY - totalPaddingTop
        val adjustedX = touchX + scrollX - totalPaddingLeft
        val imageTop = lineTop + if (imageSpan is DiaryImageBlockSpan) {
            imageSpan.drawTopOffset(paint, spannable, spanStart)
        } else {
            getImageTextGapPx()
        }
        val imageBottom = imageTop + drawableHeight

        // The 10 pixel margin applies to the left and right edges only; the vertical range has
        // none.
        val tolerance = 10f
        val isInHorizontalRange = adjustedX >= (imageLeft - tolerance) &&
                adjustedX <= (imageLeft + drawableWidth + tolerance)
        val isInVerticalRange = adjustedY >= imageTop && adjustedY <= imageBottom

        return isInHorizontalRange && isInVerticalRange
    }

    /**
     * 获取所有图片的路径列表
     */
    fun getAllImagePaths(): List<String> {
        // Uses the same ordering as the tap handler. Spans whose id has no map entry are left out,
        // so the list can be shorter than the number of image spans.
        val spannable = text ?: return emptyList()
        val allSpans = spannable.getSpans(0, spannable.length, ImageSpan::class.java)
        return allSpans.sortedBy { spannable.getSpanStart(it) }
                .mapNotNull {
                    val id = it.source ?: return@mapNotNull null
                    imageInfoMap[id]?.path
                }
    }

    /**
     * FontManager applies the chosen app font first. Only while the default font is active is it
     * replaced with the helper typeface, and if that helper font is missing, the FontManager
     * result stays.
     */
    fun applyGlobalFont() {
        // 应用全局字体到视图及其子视图
        FontManager.applyFontToView(context, this)

        // 仅当使用默认字体时，为编辑器应用辅助仿宋字体
        if (FontManager.isDefaultFont(context)) {
            val fangSongTypeface =
                    FontManager.getTypefaceByFileName(
                            context,
                            FontManager.HelperFontType.GUTIFANGSONG.fileName
                    )
            if (fangSongTypeface != null) {
                setTypeface(fangSongTypeface)
            }
        }
    }

    /**
     * 设置自定义字体
     * @param typeface 要应用的字体
     */
    fun setCustomTypeface(typeface: Typeface?) {
        setTypeface(typeface)
    }

    /**
     * 设置图片存储目录
     */
    fun setImageDirectory(dir: File) {
        // Creates the folder when it does not exist; the result of mkdirs is not checked.
        imageDir = dir
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * 在当前光标位置插入图片
     * @param bitmap 图片Bitmap
     * @param compress 是否压缩
     * @return 图片ID
     */
    fun insertImage(bitmap: Bitmap, compress: Boolean = true): String {
        // Only shrinks images: a bitmap wider than the available width is scaled down to it, and a
        // narrower one is kept as it is. The saved file holds the scaled bitmap, while the map
        // records the original size. Example: a 2000x1500 bitmap with 1000 px available is stored
        // as 1000x750 but recorded as 2000x1500.
        val imageId = UUID.randomUUID().toString()
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height
        val availableWidth = getAvailableWidth()
        val displayBitmap =
                if (bitmap.width > availableWidth) {
                    scaleToWidth(bitmap, availableWidth)
                } else {
                    bitmap
                }

        // 保存图片到本地
        saveImageToLocal(imageId, displayBitmap, originalWidth, originalHeight, compress)

        // 创建图片Span并插入
        val drawable = createImageDrawable(displayBitmap)
        insertImageSpan(drawable, imageId)

        return imageId
    }

    /**
     * 从Uri插入图片
     * @param uri 图片Uri
     * @param compress 是否压缩
     * @return 图片ID，如果失败返回null
     */
    fun insertImageFromUri(uri: Uri, compress: Boolean = true): String? {
        // Decodes the whole stream at full resolution before insertImage scales it. A stream that
        // cannot be opened or decoded yields null and nothing is inserted. Any exception is
        // printed and also yields null.
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()

            bitmap?.let { insertImage(it, compress) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 从文件路径插入图片（直接使用文件路径）
     * @param filePath 图片文件路径
     * @return 图片ID，如果失败返回null
     */
    fun insertImageFromPath(filePath: String): String? {
        // Unlike insertImage, no copy is written; the map records the caller's path directly.
        // Because that path does not start with http, removeImage, removeImageByPath and
        // clearContent will call delete on the caller's file.
        return try {
            val bitmap = BitmapFactory.decodeFile(filePath)
            if (bitmap != null) {
                val imageId = UUID.randomUUID().toString()
                val originalWidth = bitmap.width
                val originalHeight = bitmap.height
                val availableWidth = getAvailableWidth()
                val displayBitmap =
                        if (bitmap.width > availableWidth) {
                            scaleToWidth(bitmap, availableWidth)
                        } else {
                            bitmap
                        }

                // 记录图片信息（直接使用传入的文件路径）
                imageInfoMap[imageId] = ImageInfo(filePath, originalWidth, originalHeight)

                // 创建图片Span并插入
                val drawable = createImageDrawable(displayBitmap)
                insertImageSpan(drawable, imageId)

                imageId
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 保存当前光标位置，供下一次插入图片时使用
     */
    fun saveCursorPosition() {
        // selectionStart is -1 when there is no selection, and insertImageSpan then ignores the
        // saved value.
        savedCursorPosition = selectionStart
    }

    /**
     * 从云端 URL 加载并插入图片（异步加载）
     * @param cloudUrl 云端图片地址
     * @param width 原始宽度
     * @param height 原始高度
     * @return 图片ID
     */
    fun insertImageFromUrl(cloudUrl: String, width: Int, height: Int): String {
        // The placeholder and the final bitmap both follow the size the caller gives. The display
        // width is the smaller of width and the available width, and the height keeps the ratio,
        // so 1600x1200 with 1000 px available gives 1000x750. When the width is zero, the callback
        // instead shrinks the downloaded bitmap to the available width. This callback does not
        // check contentGeneration, and replaceImageSpan does nothing once the id is no longer in
        // the text.
        val imageId = UUID.randomUUID().toString()

        // 记录图片信息
        imageInfoMap[imageId] = ImageInfo(path = cloudUrl, width = width, height = height)

        // 使用占位图片
        val displayWidth = width.coerceAtMost(getAvailableWidth())
        val displayHeight = (height * displayWidth / width.toFloat()).toInt()

        val placeholderDrawable = createPlaceholderDrawable(width, height)
        insertImageSpan(placeholderDrawable, imageId)

        // 异步加载真实图片
        Glide.with(context)
                .asBitmap()
                .load(cloudUrl)
                .into(
                        object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                            ) {
                                // 加载成功，替换图片
                                val availableWidth = getAvailableWidth()
                                val scaledBitmap =
                                        if (displayWidth > 0 && displayHeight > 0) {
                                            Bitmap.createScaledBitmap(
                                                    resource,
                                                    displayWidth,
                                                    displayHeight,
                                                    true
                                            )
                                        } else if (resource.width > availableWidth && availableWidth > 0) {
                                            scaleToWidth(resource, availableWidth)
                                        } else {
                                            resource
                                        }
                                val realDrawable = createImageDrawable(scaledBitmap)
                                replaceImageSpan(imageId, realDrawable)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                Log.e(TAG, "Failed to load image: $cloudUrl")
                            }
                        }
                )

        return imageId
    }

        
    /** 设置文本对齐方式 */
    fun setTextAlignment(alignment: com.valrebex.suji.data.model.TextAlignment) {
        // TOP is combined with the horizontal gravity in every case, so content starts at the top
        // of the view; currentAlignment keeps the enum for serialization.
        currentAlignment = alignment
        gravity =
                when (alignment) {
                    com.valrebex.suji.data.model.TextAlignment.LEFT -> Gravity.START or Gravity.TOP
                    com.valrebex.suji.data.model.TextAlignment.CENTER -> Gravity.CENTER_HORIZONTAL or Gravity.TOP
                    com.valrebex.suji.data.model.TextAlignment.RIGHT -> Gravity.END or Gravity.TOP
                }
    }

    /**
     * 获取当前文本对齐方式
     */
    fun getTextAlignmentMode(): com.valrebex.suji.data.model.TextAlignment {
        return currentAlignment
    }

    /**
     * 获取序列化的内容（JSON格式）
     */
    fun getContentAsJson(): String {
        // Walks the image spans in text order. For each one it writes the text before it and then
        // an image segment, and at the end it writes the text after the last image. Text goes
        // through getSerializableText, so layout-only newlines are dropped, and a gap holding only
        // them produces no segment. Example: Hi, a layout newline, an image, a layout newline, Bye
        // becomes text Hi, image, text Bye. An image whose id has no map entry is still written,
        // with an empty path and zero size.
        val spannable = text ?: return "{}"
        val json = JSONObject()
        json.put("alignment", RichTextJsonUtils.alignmentIdToString(currentAlignment.id))
        val segments = JSONArray()

        val allSpans = spannable.getSpans(0, spannable.length, ImageSpan::class.java)
        val sortedSpans = allSpans.sortedBy { spannable.getSpanStart(it) }

        var currentPos = 0

        for (span in sortedSpans) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)

            if (currentPos < start) {
                // 添加文字段（如果有）
                val textSegment = getSerializableText(spannable, currentPos, start)
                if (textSegment.isNotEmpty()) {
                    val textSeg = JSONObject()
                    textSeg.put("type", "text")
                    textSeg.put("content", textSegment)
                    segments.put(textSeg)
                }
            }

            // 添加图片段
            val imageId = span.source ?: ""
            val imageInfo = imageInfoMap[imageId]
            val imagePath = imageInfo?.path ?: ""

            val imageSeg = JSONObject()
            imageSeg.put("type", "image")
            imageSeg.put("id", imageId)
            imageSeg.put("path", imagePath)
            imageSeg.put("width", imageInfo?.width ?: 0)
            imageSeg.put("height", imageInfo?.height ?: 0)
            segments.put(imageSeg)

            // Moving to the span end skips the placeholder itself, so it does not appear in any
            // text segment.
            currentPos = end
        }

        // 添加剩余的文字段
        if (currentPos < spannable.length) {
            val textSegment = getSerializableText(spannable, currentPos, spannable.length)
            if (textSegment.isNotEmpty()) {
                val textSeg = JSONObject()
                textSeg.put("type", "text")
                textSeg.put("content", textSegment)
                segments.put(textSeg)
            }
        }

        json.put("segments", segments)
        return json.toString()
    }

    /**
     * 设置序列化的内容（JSON格式）
     * @param json 内容JSON
     */
    fun setContentFromJson(json: String) {
        // Bumps the generation before anything else, so a deferred load or remote image from an
        // earlier call is dropped. An empty string or {} clears the map and the text but deletes
        // no files, unlike clearContent. JSON without segments only changes the alignment and
        // keeps the old text. A parse error is printed and leaves the text as it was.
        Log.d(TAG, "setContentFromJson called, width=$width")
        // 递增生成ID，标记新的内容
        contentGeneration++
        val currentGeneration = contentGeneration

        if (json.isEmpty() || json == "{}") {
            imageInfoMap.clear()
            setText("")
            return
        }

        try {
            val jsonObject = JSONObject(json)
            setTextAlignment(com.valrebex.suji.data.model.TextAlignment.fromId(RichTextJsonUtils.getAlignmentId(jsonObject)))
            val segments = jsonObject.optJSONArray("segments") ?: return

            // Before the first measure the width is zero, so loading is posted to run later, when
            // a measured width may be available; getAvailableWidth still falls back to 800 if it
            // is not. The generation check inside loadContentFromSegments discards the posted load
            // if a newer call came in meanwhile.
            if (width <= 0) {
                Log.d(TAG, "setContentFromJson: width <= 0, posting loadContentFromSegments")
                post {
                    // 视图在 post 执行前可能已从窗口分离，此时直接跳过。
                    if (!isAttachedToWindow) {
                        Log.w(TAG, "setContentFromJson: view detached, skip loading content")
                        return@post
                    }
                    try {
                        loadContentFromSegments(segments, currentGeneration)
                    } catch (e: Exception) {
                        Log.e(TAG, "setContentFromJson: delayed content load failed", e)
                    }
                }
            } else {
                Log.d(TAG, "setContentFromJson: width > 0, loading content immediately")
                loadContentFromSegments(segments, currentGeneration)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 从JSON段数组加载内容
     */
    private fun loadContentFromSegments(
            segments: JSONArray,
            generation: Long
    ) {
        // 如果版本已更新，丢弃旧请求
        if (generation != contentGeneration) return
        Log.d(TAG, "loadContentFromSegments called, segments.length=${segments.length()}")

        // Builds the complete text in a separate builder and hands it over with one setText. When
        // the old or the new text holds a placeholder, that setText still passes through the
        // watcher, so normalizeImageLayout runs on the result. The map is cleared here rather than
        // in setContentFromJson, so a deferred load keeps the old entries until it actually runs.
        // The content-loaded listener is called right after setText, before any remote image has
        // arrived.
        val spannableBuilder = SpannableStringBuilder()
        imageInfoMap.clear()

        val pendingImages = mutableListOf<Pair<String, String>>()

        for (i in 0 until segments.length()) {
            val segment = segments.getJSONObject(i)
            val type = segment.getString("type")

            if (type == "text") {
                val content: CharSequence = RichTextJsonUtils.getTextValue(segment)
                if (content.isEmpty()) continue

                val lastChar = spannableBuilder.lastOrNull()
                // A text segment that directly follows an image gets a layout-only newline, unless
                // the segment begins with its own newline. Example: an image then the text Bye
                // gives the placeholder, a layout newline, then Bye. An image then newline plus
                // Bye keeps only the real newline, which saves back unchanged.
                if (lastChar == IMAGE_PLACEHOLDER[0] && content.first() != '\n') {
                    appendLayoutOnlyNewline(spannableBuilder)
                }

                spannableBuilder.append(content)
            } else if (type == "image") {
                val imageId = segment.getString("id")
                val imagePath = RichTextJsonUtils.getImageSource(segment)
                val imageWidth = segment.optInt("width", 0)
                val imageHeight = segment.optInt("height", 0)

                // Images start their own paragraph. A layout-only newline is added unless the
                // builder is empty or already ends in a newline, and this also separates two
                // images in a row.
                if (needsImageParagraphSeparator(spannableBuilder.lastOrNull())) {
                    appendLayoutOnlyNewline(spannableBuilder)
                }

                Log.d(
                        TAG,
                        "loadContentFromSegments: loading image id=$imageId, path=$imagePath, width=$imageWidth, height=$imageHeight"
                )

                imageInfoMap[imageId] =
                        ImageInfo(path = imagePath, width = imageWidth, height = imageHeight)

                // 判断是本地路径还是云端URL
                if (imagePath.startsWith("http")) {
                    // 云端URL，先使用占位图
                    val placeholderDrawable = createPlaceholderDrawable(imageWidth, imageHeight)
                    // Any path beginning with http, https included, is treated as remote. It
                    // starts as a placeholder span and is queued, because replaceImageSpan
                    // searches the view's current text and can find the span only after setText.
                    val imageSpan = createImageSpan(placeholderDrawable, imageId)
                    val start = spannableBuilder.length
                    spannableBuilder.append(IMAGE_PLACEHOLDER)
                    spannableBuilder.setSpan(imageSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    pendingImages.add(imageId to imagePath)
                } else {
                    // 本地路径，直接加载
                    val bitmap = loadImageFromPath(imagePath)
                    // Local images are decoded at full size and then resized. With a stored size,
                    // the width is the smaller of the stored width and the available width, and
                    // the height follows the stored ratio, whatever the decoded bitmap's own size
                    // is. Without a stored size, only a bitmap that is too wide is shrunk.
                    // Example: a stored 1600x1200 with 1000 px available is drawn at 1000x750. A
                    // missing or undecodable file gets a placeholder, and the map still keeps its
                    // path for serialization.
                    val drawable = if (bitmap != null) {
                        val maxWidth = getAvailableWidth()
                        val displayBitmap = if (imageWidth > 0 && imageHeight > 0) {
                            val scaledWidth = imageWidth.coerceAtMost(maxWidth)
                            val scaledHeight = (imageHeight * scaledWidth / imageWidth.toFloat()).toInt()
                            Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
                        } else if (bitmap.width > maxWidth && maxWidth > 0) {
                            scaleToWidth(bitmap, maxWidth)
                        } else bitmap
                        createImageDrawable(displayBitmap)
                    } else {
                        createPlaceholderDrawable(imageWidth, imageHeight)
                    }

                    val imageSpan = createImageSpan(drawable, imageId)
                    val start = spannableBuilder.length
                    spannableBuilder.append(IMAGE_PLACEHOLDER)
                    spannableBuilder.setSpan(imageSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        // A trailing image gets a layout-only newline after it, the same one normalizeImageLayout
        // would add.
        if (spannableBuilder.lastOrNull() == IMAGE_PLACEHOLDER[0]) {
            appendLayoutOnlyNewline(spannableBuilder)
        }
        // Spacer spans are applied before setText, so the first layout already sees them.
        applyLegacyImageSpacerSpans(spannableBuilder)

        setText(spannableBuilder)
        Log.d(TAG, "loadContentFromSegments: setText completed, imageInfoMap.size=${imageInfoMap.size}")

        // 异步加载所有云端图片
        for ((imageId, imageUrl) in pendingImages) {
            // Each remote load carries this load's generation and is dropped on arrival if the
            // content has since been replaced or cleared.
            loadImageFromUrl(imageId, imageUrl, generation)
        }
        
        // 通知内容加载完成
        Log.d(TAG, "loadContentFromSegments: invoking onContentLoadedListener")
        onContentLoadedListener?.invoke()
    }

    /** 追加一个只用于布局的换行，序列化时会被跳过。 */
    private fun appendLayoutOnlyNewline(builder: SpannableStringBuilder) {
        // The span covers exactly the one newline and is exclusive at both ends, so text typed on
        // either side is not pulled into it and stays serializable.
        val start = builder.length
        builder.append('\n')
        builder.setSpan(
                LayoutOnlySeparatorSpan(),
                start,
                start + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /** 让 LegacyImageSpacerSpan 与 findLegacyImageSpacerRanges 找到的范围保持一致。 */
    private fun applyLegacyImageSpacerSpans(editable: Editable) {
        // Brings spans in line with findLegacyImageSpacerRanges in two passes. The first pass
        // removes every spacer span whose start and end no longer match a found range. The second
        // adds a span for each found range that lacks one, so repeating the call on unchanged text
        // changes nothing. Example: A, newline, placeholder, newline, newline, B yields the range
        // at offset 4 and a span from 4 to 5.
        val legacyRanges = findLegacyImageSpacerRanges(editable)
        val legacyRangeKeys = legacyRanges
                .map { range -> range.first to (range.last + 1) }
                .toSet()

        for (span in editable.getSpans(0, editable.length, LegacyImageSpacerSpan::class.java).toList()) {
            val range = editable.getSpanStart(span) to editable.getSpanEnd(span)
            if (range !in legacyRangeKeys) {
                editable.removeSpan(span)
            }
        }

        val existingSpacerRanges = editable.getSpans(0, editable.length, LegacyImageSpacerSpan::class.java)
                .map { span -> editable.getSpanStart(span) to editable.getSpanEnd(span) }
                .toSet()
        for (range in legacyRanges) {
            val rangeKey = range.first to (range.last + 1)
            if (rangeKey !in existingSpacerRanges) {
                editable.setSpan(
                        LegacyImageSpacerSpan(),
                        range.first,
                        range.last + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /** 只修复结构性布局换行，不操作普通文本段内部可能存在的连续真实换行。 */
    private fun normalizeImageLayout(editable: Editable) {
        // Makes two passes over the live text, both from the end toward the start, so that
        // deleting or inserting a character never shifts an offset still waiting to be handled.
        // The first pass drops separators that lost their newline or have become redundant. The
        // second gives every image span a newline before it, unless it sits at offset 0, and a
        // newline after it, and marks the added newlines as layout-only. The guard keeps these
        // edits from re-entering through the watcher, and finally resets both flags even if a step
        // throws.
        if (isApplyingImageLayout) return
        isApplyingImageLayout = true
        try {
            val separatorSpans = editable.getSpans(
                    0,
                    editable.length,
                    LayoutOnlySeparatorSpan::class.java
            )
            separatorSpans
                    .sortedByDescending { editable.getSpanStart(it) }
                    .forEach { span ->
                        val index = editable.getSpanStart(span)
                        // A separator that no longer sits on a newline character is always
                        // removed.
                        val hasNewline = index in editable.indices && editable[index] == '\n'
                        val beforeImage = hasNewline && hasImageSpanAt(editable, index - 1)
                        val afterImage = hasNewline && hasImageSpanAt(editable, index + 1)
                        val shouldRemoveSeparator = !hasNewline ||
                                shouldRemoveLayoutOnlySeparator(
                                        beforeImage,
                                        afterImage,
                                        hasSerializableNewlineAt(editable, index - 1),
                                        hasSerializableNewlineAt(editable, index + 1)
                                )
                        if (!shouldRemoveSeparator) return@forEach
                        editable.removeSpan(span)
                        if (hasNewline) editable.delete(index, index + 1)
                    }

            // 在真实图片对象两侧补齐独立段落，形成“文字\n图片\n文字”。
            editable.getSpans(0, editable.length, ImageSpan::class.java)
                    .sortedByDescending { editable.getSpanStart(it) }
                    .forEach { span ->
                        val start = editable.getSpanStart(span)
                        if (start < 0) return@forEach
                        // Any character other than a newline before the image gets a layout
                        // newline inserted in front of the image.
                        if (start > 0 && editable[start - 1] != '\n') {
                            insertLayoutOnlyNewline(editable, start)
                        }
                        // The end is read again after the possible insert in front, since that
                        // insert shifted the span. An image at the very end always gets a trailing
                        // layout newline.
                        val afterIndex = editable.getSpanEnd(span)
                        if (afterIndex >= editable.length || editable[afterIndex] != '\n') {
                            insertLayoutOnlyNewline(editable, afterIndex)
                        }
                    }

            // Spacer spans are reconciled after both passes, since removing or adding newlines can
            // create or break the placeholder-newline-newline pattern.
            applyLegacyImageSpacerSpans(editable)
            requestLayout()
            invalidate()
        } finally {
            hasPendingImageStructureChange = false
            isApplyingImageLayout = false
        }
    }

    /**
     * The bounds check keeps only a span that actually covers the index, not one that merely
     * borders it; indices outside the text return false.
     */
    private fun hasImageSpanAt(editable: Editable, index: Int): Boolean {
        if (index !in editable.indices) return false
        return editable.getSpans(index, index + 1, ImageSpan::class.java)
                .any {
                    editable.getSpanStart(it) <= index &&
                            editable.getSpanEnd(it) > index
                }
    }

    /**
     * 判断位置是否为用户可见正文里的真实换行；布局管理换行不算在内。
     */
    private fun hasSerializableNewlineAt(editable: Editable, index: Int): Boolean {
        // True only for a newline character that no separator span covers, that is, one the user
        // typed or one that came from loaded text.
        if (index !in editable.indices || editable[index] != '\n') return false
        return editable.getSpans(index, index + 1, LayoutOnlySeparatorSpan::class.java)
                .none {
                    editable.getSpanStart(it) <= index &&
                            editable.getSpanEnd(it) > index
                }
    }

    /**
     * Clamps the offset so an insert at the end of the text is valid. The insert passes through
     * the watcher, which ignores it while isApplyingImageLayout is set.
     */
    private fun insertLayoutOnlyNewline(editable: Editable, index: Int) {
        val safeIndex = index.coerceIn(0, editable.length)
        editable.insert(safeIndex, "\n")
        editable.setSpan(
                LayoutOnlySeparatorSpan(),
                safeIndex,
                safeIndex + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /** 序列化时跳过 LayoutOnlySeparatorSpan 标记的布局换行。 */
    private fun getSerializableText(content: Spanned, start: Int, end: Int): String {
        // Collects the start offsets of separator spans in the range and copies every other
        // character. Only layout-only newlines are dropped, and real newlines are kept. An offset
        // outside the range has no effect, since only start until end is copied. Example: Hi
        // followed by a layout newline gives Hi, and an empty or reversed range gives an empty
        // string.
        if (start >= end) return ""
        val layoutOnlyNewlines = content
                .getSpans(start, end, LayoutOnlySeparatorSpan::class.java)
                .map(content::getSpanStart)
                .toSet()
        val result = StringBuilder(end - start)
        for (index in start until end) {
            if (index !in layoutOnlyNewlines) {
                result.append(content[index])
            }
        }
        return result.toString()
    }

    /**
     * 创建占位图（用于等待加载）
     */
    private fun createPlaceholderDrawable(width: Int, height: Int): Drawable {
        // 可用宽度无效时回退到 800
        val baseWidth = getAvailableWidth().takeIf { it > 0 } ?: 800
        
        // The placeholder never grows past the original width. With a known size, the width is the
        // smaller of the base and the original width, and the height keeps the ratio: 400x300 on a
        // 1000 px base stays 400x300, and 1600x1200 becomes 1000x750. With no size, it is the base
        // width by 0.6 of it, for example 1000x600.
        val displayWidth: Int
        val displayHeight: Int
        
        if (width > 0 && height > 0) {
            // 有原始尺寸时，按比例缩放
            displayWidth = baseWidth.coerceAtMost(width)
            displayHeight = (height * displayWidth / width.toFloat()).toInt()
        } else {
            // 无尺寸信息时，高度取宽度的 0.6 倍
            displayWidth = baseWidth
            displayHeight = (baseWidth * 0.6).toInt()
        }
        
        val bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xFFE0E0E0.toInt()) // 浅灰色占位
        val drawable = BitmapDrawable(resources, bitmap)
        // Bounds match the bitmap, and a loaded remote image later uses the same width rule. While
        // the available width is unchanged, the line keeps its height when the real image replaces
        // the placeholder.
        drawable.setBounds(0, 0, displayWidth, displayHeight)
        return drawable
    }

    /**
     * 从云端URL加载图片
     * @param generation 请求生成的版本号，用于取消旧请求
     */
    private fun loadImageFromUrl(imageId: String, imageUrl: String, generation: Long) {
        // Reads the stored size once, when the request starts. On arrival, the result is dropped
        // if the generation has changed. Otherwise it is resized by the same rule as local images:
        // a stored 1600x1200 with 1000 px available is drawn at 1000x750, and without a stored
        // size only a bitmap that is too wide is shrunk. Failures are only logged, and the
        // placeholder stays.
        val imageInfo = imageInfoMap[imageId]
        val originalWidth = imageInfo?.width ?: 0
        val originalHeight = imageInfo?.height ?: 0

        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .into(
                        object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                            ) {
                                // 旧任务回填会破坏最新内容，这里做过期保护。
                                if (generation != contentGeneration) return

                                // 保持与原始图片相同的显示尺寸
                                val availableWidth = getAvailableWidth()
                                val displayBitmap =
                                        if (originalWidth > 0 && originalHeight > 0) {
                                            val scaledWidth = originalWidth.coerceAtMost(availableWidth)
                                            val scaledHeight =
                                                    (originalHeight * scaledWidth / originalWidth.toFloat())
                                                            .toInt()
                                            Bitmap.createScaledBitmap(
                                                    resource,
                                                    scaledWidth,
                                                    scaledHeight,
                                                    true
                                            )
                                        } else if (resource.width > availableWidth && availableWidth > 0) {
                                            scaleToWidth(resource, availableWidth)
                                        } else {
                                            resource
                                        }
                                val realDrawable = createImageDrawable(displayBitmap)
                                replaceImageSpan(imageId, realDrawable)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                Log.e(TAG, "Failed to load image from URL: $imageUrl")
                            }
                        }
                )
    }

    /**
     * 替换指定的ImageSpan
     */
    private fun replaceImageSpan(imageId: String, newDrawable: Drawable) {
        // Returns without any change when the current text is not a SpannableStringBuilder or no
        // span carries the id; only the first matching span is replaced.
        val spannable = text as? SpannableStringBuilder ?: return

        val allSpans = spannable.getSpans(0, spannable.length, ImageSpan::class.java)

        for (span in allSpans) {
            if (span.source == imageId) {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)

                val newSpan = createImageSpan(newDrawable, imageId)
                replaceImageSpanAtomically(spannable, span, newSpan, start, end)
                break
            }
        }
    }

    /**
     * 在内容副本上把同一位置的目标 span 换成新 span 后整体提交；找不到目标时不做修改。
     */
    private fun replaceImageSpanAtomically(
        content: SpannableStringBuilder,
        targetSpan: ImageSpan,
        newSpan: ImageSpan,
        start: Int,
        end: Int
    ) {
        // Works on a copy, so the live text changes in one setText instead of a remove followed by
        // an add. The old span must still sit at the recorded range, matched by identity or by id;
        // otherwise nothing is committed. The current selection is passed along, so the caret
        // stays where it was.
        if (start < 0 || end <= start || end > content.length) return

        val stableContent = SpannableStringBuilder(content)
        val existingSpan = stableContent.getSpans(start, end, ImageSpan::class.java)
            .firstOrNull {
                (it === targetSpan || it.source == targetSpan.source) &&
                    stableContent.getSpanStart(it) == start &&
                    stableContent.getSpanEnd(it) == end
            } ?: return
        stableContent.removeSpan(existingSpan)

        stableContent.setSpan(newSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        commitImageLayout(stableContent, selectionStart, selectionEnd)
    }

    /**
     * 以新的文本对象整体提交图片布局变更并恢复选区，提交期间忽略 TextWatcher 回调。
     */
    private fun commitImageLayout(
        content: SpannableStringBuilder,
        requestedSelectionStart: Int,
        requestedSelectionEnd: Int
    ) {
        // Sets the guard so the watcher ignores the replacement, then applies the requested
        // selection, clamped to the new length. Negative values mean no selection is applied, and
        // the one kept by setTextKeepState stays. Example: a request of 15,15 on a 12-character
        // text becomes 12,12. The flags are reset in finally, so a failing setText cannot leave
        // the watcher muted.
        isApplyingImageLayout = true
        try {
            setTextKeepState(content)
            if (requestedSelectionStart >= 0 && requestedSelectionEnd >= 0) {
                val textLength = text?.length ?: 0
                val start = requestedSelectionStart.coerceIn(0, textLength)
                val end = requestedSelectionEnd.coerceIn(start, textLength)
                setSelection(start, end)
            }
        } finally {
            hasPendingImageStructureChange = false
            isApplyingImageLayout = false
        }
        requestLayout()
        invalidate()
    }

    /**
     * 获取可用的图片宽度
     */
    private fun getAvailableWidth(): Int {
        // The content width inside the padding, for example 1080 minus 40 and 40 gives 1000.
        // Before the view is measured this is zero or less, and 800 is used instead.
        val width = width - paddingLeft - paddingRight
        return if (width <= 0) 800 else width
    }

    /**
     * 缩放图片到指定宽度
     */
    private fun scaleToWidth(bitmap: Bitmap, targetWidth: Int): Bitmap {
        // Keeps the aspect ratio and truncates the height: 2000x1500 scaled to width 1000 gives
        // ratio 0.5 and 1000x750. A non-positive target or an empty bitmap is returned unchanged.
        if (targetWidth <= 0 || bitmap.width <= 0) return bitmap
        val ratio = targetWidth.toFloat() / bitmap.width
        val targetHeight = (bitmap.height * ratio).toInt()
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    /**
     * 创建图片Drawable
     */
    private fun createImageDrawable(bitmap: Bitmap): Drawable {
        // ImageSpan sizes itself from the drawable bounds, so the bounds are set to the bitmap's
        // pixel size; isTouchInsideImageSpan reads the same bounds for hit testing.
        val drawable = BitmapDrawable(resources, bitmap)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        return drawable
    }

    /** 图片占位符和前后间距由同一个 span 负责。 */
    private fun createImageSpan(drawable: Drawable, imageId: String): ImageSpan {
        // The gap and the text layout policy are both passed as functions, so they are worked out
        // whenever the span calls them, not fixed when it is made. The policy uses the paint's
        // descent minus ascent as the base text height (an ascent of -30 and a descent of 8 give
        // 38). It also takes the editor's current line spacing multiplier and extra.
        return DiaryImageBlockSpan(
            drawable,
            imageId,
            ::getImageTextGapPx,
            { textPaint: Paint ->
                val fontMetrics = textPaint.fontMetricsInt
                DiaryTextLayoutPolicy(
                    fontMetrics.descent - fontMetrics.ascent,
                    lineSpacingMultiplier,
                    lineSpacingExtra,
                    fontMetrics.ascent,
                    fontMetrics.descent
                )
            }
        )
    }

    /**
     * 保存图片到本地
     */
    private fun saveImageToLocal(
            imageId: String,
            bitmap: Bitmap,
            originalWidth: Int,
            originalHeight: Int,
            compress: Boolean
    ) {
        // Falls back to a diary_images folder in internal storage when no directory was set. The
        // file is named after the image id and is always written as JPEG, at quality 80 when
        // compress is true and 100 otherwise, so transparency is lost. The map entry is recorded
        // only when writing throws nothing; an exception is printed and no entry is made.
        val dir = imageDir ?: File(context.filesDir, "diary_images").also {
            it.mkdirs()
            imageDir = it
        }

        // 保存图片
        val file = File(dir, "$imageId.jpg")
        try {
            FileOutputStream(file).use { out ->
                val quality = if (compress) 80 else 100
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }

            // 记录图片信息
            imageInfoMap[imageId] = ImageInfo(file.absolutePath, originalWidth, originalHeight)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 从路径加载图片
     */
    private fun loadImageFromPath(path: String): Bitmap? {
        // decodeFile returns null for a missing or unreadable file. Exceptions are printed and
        // also give null, which the loading code turns into a placeholder.
        return try {
            BitmapFactory.decodeFile(path)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 在当前光标位置插入图片Span
     */
    private fun insertImageSpan(drawable: Drawable, imageId: String) {
        // Inserts a block of an optional newline, the placeholder and a newline, so the image
        // always sits on its own line. These newlines carry no separator span and are saved as
        // text. Example: Hello with the caret at 5 becomes Hello, newline, image, newline, which
        // saves as the text Hello plus a newline, the image, and a text newline, and loads back
        // unchanged. The edit is made on a copy and committed at once, and the caret ends after
        // the block.
        val imageSpan = createImageSpan(drawable, imageId)

        val spannable = text ?: return
        
        // 获取插入位置：优先使用保存的光标位置，其次使用当前光标位置，最后默认添加到末尾
        val insertPosition = when {
            // A saved position is used only while it lies within the text, and it is cleared once
            // used. Otherwise the caret position is used, and with no caret the end of the text.
            savedCursorPosition != null && savedCursorPosition!! >= 0 && savedCursorPosition!! <= spannable.length -> {
                val pos = savedCursorPosition!!
                savedCursorPosition = null // 使用后清除
                pos
            }
            selectionStart >= 0 && selectionStart <= spannable.length -> {
                selectionStart
            }
            else -> {
                spannable.length
            }
        }

        // 在插入位置前确保有段落边界，避免在行内创建图片块。
        val needsLeadingBreak = insertPosition > 0 &&
            spannable.isNotEmpty() &&
            spannable[insertPosition - 1] != '\n'
        // The span goes on the placeholder, which is the second character when a leading newline
        // was added and the first character otherwise.
        val prefix = buildString {
            if (needsLeadingBreak) {
                append('\n')
            }
            append(IMAGE_PLACEHOLDER)
            append('\n')
        }

        // 准备图片和换行的SpannableStringBuilder
        val imageBlock = SpannableStringBuilder(prefix)
        imageBlock.setSpan(
            imageSpan,
            if (needsLeadingBreak) 1 else 0,
            if (needsLeadingBreak) 2 else 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 在光标位置插入图片
        val mutableText = SpannableStringBuilder(spannable)
        mutableText.insert(insertPosition, imageBlock)
        // Inserting next to an existing newline can form the placeholder-newline-newline pattern,
        // so spacer spans are reconciled on the copy before it is committed.
        applyLegacyImageSpacerSpans(mutableText)
        val imageInsertEnd = insertPosition + prefix.length
        commitImageLayout(mutableText, imageInsertEnd, imageInsertEnd)
    }

    /**
     * 获取纯文本内容（不含图片标记）
     */
    fun getPlainText(): String {
        // Removes only placeholder characters; every newline stays in the result, layout-only
        // newlines included.
        return text?.toString()?.replace(IMAGE_PLACEHOLDER, "") ?: ""
    }

    /**
     * 获取所有图片ID
     */
    fun getImageIds(): List<String> {
        // Ids come in the order getSpans returns them, without the sort used by getAllImagePaths;
        // spans without a source are skipped.
        val spannable = text ?: return emptyList()
        val imageSpans = spannable.getSpans(0, spannable.length, ImageSpan::class.java)
        return imageSpans.mapNotNull { it.source }
    }

    /**
     * 获取图片数量
     */
    fun getImageCount(): Int {
        // Counts map entries, not the image spans in the text.
        return imageInfoMap.size
    }

    /**
     * 删除指定图片
     */
    fun removeImage(imageId: String) {
        // Deletes the placeholder straight from the live text. Because the deleted range holds a
        // placeholder, the watcher flags the edit and normalizeImageLayout then tidies the
        // separators around it. Only the first span with the id is removed, and for a path that
        // does not start with http the file is deleted as well.
        val spannable = text ?: return
        val allSpans = spannable.getSpans(0, spannable.length, ImageSpan::class.java)
        for (span in allSpans) {
            if (span.source == imageId) {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                spannable.delete(start, end)
                // 删除本地文件
                imageInfoMap[imageId]?.let { info ->
                    // 只有本地路径才删除文件
                    if (!info.path.startsWith("http")) {
                        File(info.path).delete()
                    }
                }
                imageInfoMap.remove(imageId)
                break
            }
        }
    }

    /**
     * 通过图片路径删除图片（供外部调用）
     */
    fun removeImageByPath(imagePath: String) {
        // Finds the first map entry with exactly this path, then removes its span the same way as
        // removeImage. A path with no entry, or an entry whose span is gone, changes nothing.
        val spannable = text ?: return

        // 查找对应路径的 imageId
        val imageId =
                imageInfoMap.entries.find { it.value.path == imagePath }?.key ?:
                        return

        // 删除文本中的图片 Span
        val allSpans = spannable.getSpans(0, spannable.length, ImageSpan::class.java)
        for (span in allSpans) {
            if (span.source == imageId) {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                spannable.delete(start, end)

                // 删除本地文件
                if (!imagePath.startsWith("http")) {
                    File(imagePath).delete()
                }

                // 从 imageInfoMap 中删除
                imageInfoMap.remove(imageId)
                break
            }
        }
    }

    /**
     * 清空内容（包括图片）
     */
    fun clearContent() {
        // 递增版本，使所有异步加载失效，防止清空后旧图填回
        contentGeneration++

        // 删除所有图片文件
        for (info in imageInfoMap.values) {
            // Every map entry whose path does not start with http has its file deleted. That
            // includes files passed in through insertImageFromPath or loaded from JSON, not only
            // copies made by insertImage.
            if (!info.path.startsWith("http")) {
                File(info.path).delete()
            }
        }
        imageInfoMap.clear()
        setText("")
    }
}

/**
 * Decides whether a line of text comes right before an image. It returns false at offset 0, out of
 * range, or when a legacy spacer comes first. Otherwise it is true unless the image follows a
 * newline that itself follows another placeholder. Example: A, newline, image at 2 gives true;
 * placeholder, newline, image at 2 gives false; newline, image at 1 gives true.
 */
fun hasTextLineImmediatelyBeforeImage(
    text: CharSequence,
    imageStart: Int,
    previousLineIsLegacySpacer: Boolean = false
): Boolean {
    if (imageStart <= 0 || imageStart > text.length || previousLineIsLegacySpacer) return false
    return text[imageStart - 1] != '\n' || imageStart == 1 || text[imageStart - 2] != '\uFFFC'
}

/**
 * The spacing extra for a line is the raw height times multiplier minus 1, plus the extra, rounded
 * half away from zero. Example: raw 40, multiplier 1.2 and extra 4 give 8 plus 4, so 12.
 */
fun calculateNativeLineSpacingExtra(
    rawLineHeight: Int,
    policy: DiaryTextLayoutPolicy
): Int {
    return androidLineSpacingRound(
        rawLineHeight * (policy.multiplier - 1f) + policy.extraPx
    )
}

/**
 * The raw height plus that extra; with the numbers above, 40 becomes 52. With a raw height of 0
 * only the rounded extra remains, which calculateImageBlockMetrics uses as the bottom spacing when
 * a legacy spacer follows.
 */
fun calculateNativeLineHeight(
    rawLineHeight: Int,
    policy: DiaryTextLayoutPolicy
): Int {
    return rawLineHeight + calculateNativeLineSpacingExtra(rawLineHeight, policy)
}

/**
 * Works out line metrics for an image block so its final line height comes close to the drawable
 * height plus the gap above and below, less the spacing that neighbouring lines already give. The
 * preceding text line's spacing extra comes off the top gap, and a following legacy spacer line's
 * height comes off the total. The result holds descent minus the chosen raw height, the descent,
 * the top spacing and the resulting line height. Example: drawable 300, gap 24, multiplier 1,
 * extra 0, base height 40, descent 8 and no neighbours give target 348, raw height 348 and metrics
 * -340, 8, 24, 348.
 */
fun calculateImageBlockMetrics(
    drawableHeight: Int,
    gapPx: Int,
    textLayoutPolicy: DiaryTextLayoutPolicy,
    hasTextLineBefore: Boolean = false,
    hasLegacySpacerAfter: Boolean = false
): DiaryImageBlockMetrics {
    // A drawable height of zero or less yields all zeros.
    if (drawableHeight <= 0) return DiaryImageBlockMetrics(0, 0, 0, 0)

    val gap = gapPx.coerceAtLeast(0)
    val topNativeSpacing = if (hasTextLineBefore) {
        calculateNativeLineSpacingExtra(
            textLayoutPolicy.baseTextHeightPx.coerceAtLeast(0),
            textLayoutPolicy
        )
    } else {
        0
    }
    val bottomNativeSpacing = if (hasLegacySpacerAfter) {
        calculateNativeLineHeight(0, textLayoutPolicy).coerceAtLeast(0)
    } else {
        0
    }
    // The top spacing never goes negative: a preceding line that already gives 30 px of spacing
    // against a 24 px gap leaves 0.
    val topSpacing = (gap - topNativeSpacing).coerceAtLeast(0)
    val usedHeight = drawableHeight + topSpacing
    // Clamped so the line is never shorter than the image plus its top spacing.
    val maxRawLineHeight = (
        drawableHeight + gap * 2 - topNativeSpacing - bottomNativeSpacing
        ).coerceAtLeast(usedHeight)
    // The raw height is also kept at or above the base text height, so a very small image still
    // gets a normal text line.
    val minRawLineHeight = maxOf(
        usedHeight,
        textLayoutPolicy.baseTextHeightPx.coerceAtLeast(0)
    )
    val rawLineHeight = solveRawLineHeight(
        targetFinalLineHeight = maxRawLineHeight,
        minimumRawLineHeight = minRawLineHeight,
        policy = textLayoutPolicy
    )
    val descent = textLayoutPolicy.baseTextDescentPx
    return DiaryImageBlockMetrics(
        descent - rawLineHeight,
        descent,
        topSpacing,
        calculateNativeLineHeight(rawLineHeight, textLayoutPolicy)
    )
}

// Searches raw heights around the estimate for the one whose native line height is closest to the target.
private fun solveRawLineHeight(
    targetFinalLineHeight: Int,
    minimumRawLineHeight: Int,
    policy: DiaryTextLayoutPolicy
): Int {
    // A multiplier that is not finite or not positive is replaced by 1, so the division below
    // never divides by zero or a negative number.
    val multiplier = policy.multiplier.takeIf { it.isFinite() && it > 0f } ?: 1f
    // A first guess made by undoing the multiplier and extra without rounding; a target of 336,
    // extra 4 and multiplier 1.2 give 276.67, rounded to 277.
    val approximate = ((targetFinalLineHeight - policy.extraPx) / multiplier).roundToInt()
    // Candidates run 8 either side of the guess but never below the minimum or 0, so the minimum
    // can override the target. With a guess of 277 and a minimum of 312, the only candidate is
    // 312, whose line height of 378 exceeds the target of 336.
    val low = maxOf(minimumRawLineHeight, maxOf(approximate - 8, 0))
    val high = maxOf(low, maxOf(minimumRawLineHeight, approximate + 8))
    // The candidate whose resulting line height is nearest the target wins; ties go to the
    // candidate nearest the guess.
    return (low..high).minWithOrNull(
        compareBy<Int> { abs(calculateNativeLineHeight(it, policy) - targetFinalLineHeight) }
            .thenBy { abs(it - approximate) }
    ) ?: minimumRawLineHeight.coerceAtLeast(0)
}

/**
 * Scans for a placeholder followed by two newlines and records the second newline as a
 * one-character range. It then resumes after the pattern, so a run of newlines yields one range.
 * Example: placeholder, newline, newline, newline, A gives only the range at offset 2, and fewer
 * than three characters give an empty list.
 */
fun findLegacyImageSpacerRanges(text: CharSequence): List<IntRange> {
    val ranges = mutableListOf<IntRange>()
    var index = 0
    while (index + 2 < text.length) {
        if (
            text[index] == '\uFFFC' &&
            text[index + 1] == '\n' &&
            text[index + 2] == '\n'
        ) {
            ranges += (index + 2) until (index + 3)
            index += 3
        } else {
            index++
        }
    }
    return ranges
}

/**
 * False at the very start or after a newline; any other previous character, a placeholder
 * included, needs a separator.
 */
fun needsImageParagraphSeparator(previousChar: Char?): Boolean {
    return previousChar != null && previousChar != '\n'
}

/**
 * A separator is removed when no image touches it. It is also removed when it follows an image but
 * a real newline already comes after it, or when it precedes an image but a real newline already
 * comes before it. Example: image, separator, real newline, A removes the separator; image,
 * separator, A keeps it.
 */
fun shouldRemoveLayoutOnlySeparator(
    hasImageBefore: Boolean,
    hasImageAfter: Boolean,
    hasSerializableNewlineBefore: Boolean,
    hasSerializableNewlineAfter: Boolean
): Boolean {
    return (!hasImageBefore && !hasImageAfter) ||
        (hasImageBefore && hasSerializableNewlineAfter) ||
        (hasImageAfter && hasSerializableNewlineBefore)
}

/**
 * Rounds half away from zero by adding 0.5 to the magnitude and truncating: 2.5 gives 3, 2.4 gives
 * 2, -2.5 gives -3 and -2.4 gives -2.
 */
fun androidLineSpacingRound(value: Float): Int {
    return if (value >= 0f) {
        (value + 0.5f).toInt()
    } else {
        -((-value + 0.5f).toInt())
    }
}
