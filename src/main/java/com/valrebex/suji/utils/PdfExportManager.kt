/*
 * Renders diary entries into A4 PDF files with iText and can hand a finished file to other apps
 * through a share chooser. Each entry's content is a JSON object whose "segments" array holds text
 * and image parts. Both export methods follow the same path on the IO dispatcher: check for empty
 * content, open a Document and PdfWriter on a timestamped file under the app's external "exports"
 * directory, load a font through a fallback chain, then add a centered Chinese-numeral date, a
 * divider and the segments for each entry. Images from http/https links are downloaded into a
 * cache directory, and that directory is deleted in a finally block after every export attempt.
 * The outcome is returned as an ExportResult rather than thrown.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Chunk
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.pdf.draw.LineSeparator

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * PDF 导出管理器
 * 负责日记的 PDF 导出功能
 *
 * 设计说明：
 * - 单篇日记采用"日期 + 标题横线 + 内容"的居中排版
 * - 多篇日记采用"日期 + 标题横线 + 内容"循环排版，每篇日记单独占用一页
 * - 图片默认缩放至页面可用宽度（左右各 padding 边距之间）
 * - 对齐方式支持左对齐、居中对齐和右对齐
 */
class PdfExportManager(private val context: Context) {

    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    private val fileNameFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    /**
     * Indexed by digit value, so index 0 is the zero sign used inside years; days 1 to 9 also map
     * straight through this table.
     */
    private val chineseDigits =
        arrayOf("〇", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /**
     * Indexed by day / 10. Index 0 is never reached because days below 20 are handled before this
     * table is used.
     */
    private val chineseTens = arrayOf("", "十", "二十", "三十")

    /**
     * Indexed by the 1-based month from formatChineseDate. The empty entry at index 0 keeps month
     * 1 at index 1.
     */
    private val chineseMonths =
        arrayOf("", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二")

    // PDF 页面边距
    private val pageSize: Rectangle = PageSize.A4
    /**
     * Values are in points at 72 per inch. A4 is 595pt wide, so the content width is 595 - 36 - 36
     * = 523pt, which both the divider percentage and image scaling rely on.
     */
    private val marginLeft = 36f   // 左 12mm（A4 210mm 可用 186mm）
    private val marginRight = 36f   // 右 12mm
    private val marginTop = 45f    // 上
    private val marginBottom = 50f // 下

    // 排版字号参数
    private val titleFontSize = 22f         // 日期标题字号
    /**
     * Text leading is this size plus lineSpacing, giving 17 + 4 = 21pt between baselines.
     */
    private val contentFontSize = 17f       // 正文字号

    // 日期标题和横线之间的距离
    private val dividerWidth = 216f         // 横线固定宽度（3 inch = 3 * 72 points）
    /**
     * Passed to LineSeparator.lineWidth, so it sets the stroke thickness rather than the
     * horizontal length.
     */
    private val dividerHeight = 3f          // 横线宽度/粗细
    private val dividerTopMargin = 5f       // 日期标题到横线之间的距离

    // 日记内部行间距（两行文字之间的间隔，单位：pt）
    private val lineSpacing = 4f

    /**
     * 导出结果数据类
     */
    data class ExportResult(
        val success: Boolean,
        val filePath: String? = null,
        val errorMessage: String? = null
    )

    /**
     * 导出单篇日记为 PDF
     * 格式：居中日期 + 居中横线 + 内容
     */
    suspend fun exportDiaryToPdf(diary: DiaryEntity): ExportResult =
        withContext(Dispatchers.IO) {
            /**
             * The early returns inside this try still pass through the finally block, so temp
             * images are cleaned up on every path.
             */
            return@withContext try {
                // Checked before any file is created, so an empty entry leaves no empty PDF
                // behind.
                if (isDiaryContentEmpty(diary)) {
                    return@withContext ExportResult(
                        success = false,
                        errorMessage = "日记内容为空，无需导出"
                    )
                }

                val exportDir = File(context.getExternalFilesDir(null), "exports")
                if (!exportDir.exists()) exportDir.mkdirs()

                val timestamp = fileNameFormat.format(Date())
                // The second-resolution timestamp keeps repeated exports of the same date apart,
                // unless two exports start within the same second.
                val fileName = "suji_diary_${diary.date}_$timestamp.pdf"
                val file = File(exportDir, fileName)

                val document = Document(pageSize, marginLeft, marginRight, marginTop, marginBottom)
                // The writer must exist before open(). It is also passed down so that addImage can
                // read the current vertical position.
                val writer = PdfWriter.getInstance(document, FileOutputStream(file))
                document.open()

                // Title and content fonts share one BaseFont, so the CJK font file is loaded once
                // per export.
                val baseFont = loadFont()
                val titleFont = Font(baseFont, titleFontSize, Font.BOLD)
                val contentFont = Font(baseFont, contentFontSize, Font.NORMAL)

                // 日期标题（居中）
                val dateText = formatChineseDate(diary.date)
                val titleParagraph = Paragraph(dateText, titleFont).apply {
                    alignment = Element.ALIGN_CENTER
                    // The gap between the date and the divider comes only from this spacing.
                    spacingAfter = dividerTopMargin
                }
                document.add(titleParagraph)

                // 日期与内容之间的横线（居中）
                addTitleDivider(document)

                // 日记内容（支持图文混排）
                addDiaryContent(document, diary, contentFont, writer)

                // Closing the document writes out the remaining pages. The path is reported only
                // after that succeeds.
                document.close()
                writer.close()

                ExportResult(success = true, filePath = file.absolutePath)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure becomes a failed result carrying the exception message, and the
                // caller gets no exception.
                ExportResult(success = false, errorMessage = "PDF 导出失败：${e.message}")
            } finally {
                cleanupTempImages()
            }
        }

    /**
     * 导出多篇日记为 PDF
     * 格式：每篇新页，居中日期 + 居中横线 + 内容
     */
    suspend fun exportDiariesToPdf(diaries: List<DiaryEntity>, filename: String): ExportResult =
        withContext(Dispatchers.IO) {
            return@withContext try {
                // An empty list is rejected separately so the caller can tell "nothing selected"
                // apart from "everything empty".
                if (diaries.isEmpty()) {
                    return@withContext ExportResult(
                        success = false,
                        errorMessage = "没有可导出的日记"
                    )
                }

                // Empty entries are dropped silently, so the index used for page breaks below
                // counts only the remaining entries.
                val validDiaries = diaries.filter { !isDiaryContentEmpty(it) }
                if (validDiaries.isEmpty()) {
                    return@withContext ExportResult(
                        success = false,
                        errorMessage = "所有日记内容均为空，无需导出"
                    )
                }

                val exportDir = File(context.getExternalFilesDir(null), "exports")
                if (!exportDir.exists()) exportDir.mkdirs()

                val timestamp = fileNameFormat.format(Date())
                // The caller's filename is placed into the file name as given.
                val fileName = "suji_diary_${filename}_$timestamp.pdf"
                val file = File(exportDir, fileName)

                val document = Document(pageSize, marginLeft, marginRight, marginTop, marginBottom)
                val writer = PdfWriter.getInstance(document, FileOutputStream(file))
                document.open()

                val baseFont = loadFont()
                val titleFont = Font(baseFont, titleFontSize, Font.BOLD)
                val contentFont = Font(baseFont, contentFontSize, Font.NORMAL)

                // Every entry after the first starts a new page. Images that do not fit can add
                // more pages inside an entry.
                validDiaries.forEachIndexed { index, diary ->
                    // 每篇日记单独占用一页
                    if (index > 0) {
                        document.newPage()
                    }

                    // 日期标题（居中）
                    val dateText = formatChineseDate(diary.date)
                    val titleParagraph = Paragraph(dateText, titleFont).apply {
                        alignment = Element.ALIGN_CENTER
                        spacingAfter = dividerTopMargin
                    }
                    document.add(titleParagraph)

                    // 日期与内容之间的横线（居中）
                    addTitleDivider(document)

                    // 日记内容
                    addDiaryContent(document, diary, contentFont, writer)
                }

                document.close()
                writer.close()

                ExportResult(success = true, filePath = file.absolutePath)
            } catch (e: Exception) {
                e.printStackTrace()
                ExportResult(success = false, errorMessage = "PDF 导出失败：${e.message}")
            } finally {
                cleanupTempImages()
            }
        }

    /**
     * 在日期标题下方添加居中的横线
     *
     * 横线宽度按 dividerWidth 占内容宽度的百分比换算，并放入居中段落中。
     */
    private fun addTitleDivider(document: Document) {
        try {
            val line = LineSeparator().apply {
                lineWidth = dividerHeight
                lineColor = BaseColor.BLACK
                // 内容宽度 = pageSize.width - marginLeft - marginRight
                percentage = dividerWidth / (pageSize.width - marginLeft - marginRight) * 100f
                alignment = Element.ALIGN_CENTER
            }
            // Chunk 宿主段落也居中，配合 LineSeparator.percentage 完成水平居中
            val holder = Paragraph().apply {
                alignment = Element.ALIGN_CENTER
                // Sets the gap between the divider and the first content block.
                spacingAfter = 14f
                add(Chunk(line, false))
            }
            document.add(holder)
        } catch (e: Exception) {
            // If the divider fails, the error is only logged, and the export goes on without the
            // line.
            Log.e("PdfExportManager", "Failed to add title divider", e)
        }
    }

    /**
     * 添加日记内容（支持图文混排）
     */
    private suspend fun addDiaryContent(
        document: Document,
        diary: DiaryEntity,
        font: Font,
        writer: PdfWriter
    ) {
        try {
            // Content must parse as a JSON object. Otherwise the exception is caught below and the
            // entry shows only its date and divider.
            val contentJson = JsonParser.parseString(diary.content).asJsonObject
            val segments = contentJson.getAsJsonArray("segments")

            // Alignment values other than "center" and "right", compared case-insensitively, fall
            // back to left.
            if (segments == null || segments.size() == 0) {
                return
            }

            // 对齐方式映射
            val alignment = when (diary.alignment.lowercase()) {
                "center" -> Element.ALIGN_CENTER
                "right" -> Element.ALIGN_RIGHT
                else -> Element.ALIGN_LEFT
            }

            // Runs of consecutive text segments are collected here as chunks of one paragraph, so
            // alignment and leading apply to the whole run.
            var currentTextParagraph: Paragraph? = null

            for (i in 0 until segments.size()) {
                val segment = segments[i].asJsonObject
                // Segments without a type are skipped. Segments of unknown types are ignored as
                // well and do not close the current paragraph.
                val type = segment.get("type")?.asString ?: continue
                // Neighbours are checked by raw index, so a neighbouring segment with no type
                // counts as "not an image".
                val prevIsImage = i > 0 &&
                    segments[i - 1].asJsonObject.get("type")?.asString == "image"
                val nextIsImage = i + 1 < segments.size() &&
                    segments[i + 1].asJsonObject.get("type")?.asString == "image"

                when (type) {
                    "text" -> {
                        val content = segment.get("content")?.asString.orEmpty()
                        // The text is normalized according to which sides touch an image, and the
                        // result can differ from the stored content.
                        val normalizedContent = DiaryImageSpacingPolicy.normalizeBoundaryText(
                            content,
                            prevIsImage,
                            nextIsImage
                        )
                        // If normalization leaves nothing, no chunk is added and no empty
                        // paragraph is started.
                        if (normalizedContent.isNotEmpty()) {
                            // 连续的文字片段合并到同一段落，并设置段落本身的对齐方式
                            if (currentTextParagraph == null) {
                                // Leading is set explicitly because the chunks carry their own
                                // font, and without it the paragraph would not use font size plus
                                // lineSpacing.
                                currentTextParagraph =
                                    Paragraph().apply {
                                        this.alignment = alignment
                                        this.font = font
                                        // 行高 = 字体大小 + lineSpacing
                                        this.setLeading(font.size + lineSpacing)
                                    }
                            }
                            currentTextParagraph.add(Chunk(normalizedContent, font))
                        }
                    }

                    "image" -> {
                        // 先把累积的文字段落输出
                        currentTextParagraph?.let {
                            // Pending text is flushed before the image so that the text keeps its
                            // place in reading order.
                            document.add(it)
                            currentTextParagraph = null
                        }
                        // The entry's alignment is handed to the image, so text and pictures line
                        // up the same way.
                        addImage(document, segment, alignment, writer)
                    }
                }
            }

            // 输出最后一个文字段落
            currentTextParagraph?.let {
                // Flushes text that follows the last image, or all text when the entry has no
                // images.
                document.add(it)
            }
        } catch (e: Exception) {
            // Errors are printed, and the export continues with whatever blocks were already
            // added.
            e.printStackTrace()
        }
    }

    /**
     * 将图片片段添加到 PDF（支持本地路径和 http/https 链接）
     */
    private suspend fun addImage(
        document: Document,
        segment: JsonObject,
        alignment: Int,
        writer: PdfWriter
    ) {
        try {
            val imagePath = segment.get("path")?.asString
            // The id only names the downloaded temp file and labels log lines. It defaults to
            // "unknown" when missing.
            val imageId = segment.get("id")?.asString ?: "unknown"

            Log.d("PdfExportManager", "Processing image: id=$imageId, path=$imagePath")

            if (imagePath.isNullOrEmpty()) {
                Log.w("PdfExportManager", "Image path is empty for id=$imageId")
                return
            }

            val file: File? = if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                Log.d("PdfExportManager", "Downloading image from URL: $imagePath")
                downloadImageToTemp(imagePath, imageId)
            } else {
                File(imagePath)
            }

            // A failed download (null) and a missing local file are handled the same way: the
            // image is skipped and the export continues.
            if (file == null || !file.exists()) {
                Log.w("PdfExportManager", "Image file does not exist: $imagePath")
                return
            }

            if (!file.canRead()) {
                Log.w("PdfExportManager", "Cannot read image file: ${file.absolutePath}")
                return
            }

            val image = Image.getInstance(file.absolutePath)
            Log.d("PdfExportManager", "Image loaded successfully: ${image.width}x${image.height}")

            // 横向可用宽度
            val availableWidth = pageSize.width - marginLeft - marginRight
            // Reserves 100pt beyond the margins: 842 - 45 - 50 - 100 = 647pt of height is allowed.
            val availableHeight = pageSize.height - marginTop - marginBottom - 100f

            // 缩放到页面可用区域
            var scale = 1f
            // Images are only scaled down, never up. For example, a 1046×800 image gets scale 0.5,
            // which makes it 523×400.
            if (image.width > availableWidth) {
                scale = availableWidth / image.width
            }
            // Replaces the width-based scale whenever the height still overflows. A 400×1294 image
            // gets 647 / 1294 = 0.5. The smaller factor wins, so the image fits both limits.
            if (image.height * scale > availableHeight) {
                scale = availableHeight / image.height
            }
            // scalePercent expects a percentage, so the factor is multiplied by 100.
            image.scalePercent(scale * 100)

            image.alignment = when (alignment) {
                Element.ALIGN_CENTER -> Element.ALIGN_CENTER
                Element.ALIGN_RIGHT -> Element.ALIGN_RIGHT
                else -> Element.ALIGN_LEFT
            }

            // Spacing before and after the image comes from the shared spacing policy.
            val imageSpacing = DiaryImageSpacingPolicy.imageSpacing(1f)
            image.spacingBefore = imageSpacing.before
            image.spacingAfter = imageSpacing.after

            val requiredHeight = image.scaledHeight + image.spacingBefore + image.spacingAfter
            // The writer's current y position minus the bottom margin is the space left on this
            // page.
            val remainingHeight = writer.getVerticalPosition(false) - marginBottom
            // The check keeps a 50pt cushion. With 300pt left, an image needing 260pt moves to a
            // new page because 300 < 310.
            if (remainingHeight < requiredHeight + 50f) {
                Log.d(
                    "PdfExportManager",
                    "Not enough space for image, creating new page. " +
                        "Remaining: $remainingHeight, Required: $requiredHeight"
                )
                document.newPage()
            }

            document.add(image)
            Log.d("PdfExportManager", "Image added to PDF successfully")
        } catch (e: Exception) {
            Log.e("PdfExportManager", "Failed to add image to PDF", e)
            e.printStackTrace()
        }
    }

    /**
     * 使用 Glide 同步下载图片（用于 PDF 导出）
     */
    private suspend fun downloadImageToTemp(url: String, imageId: String): File? =
        withContext(Dispatchers.IO) {
            return@withContext try {
                // This directory is the one that cleanupTempImages deletes after each export.
                val cacheDir = File(context.cacheDir, "pdf_export_images")
                cacheDir.mkdirs()

                val fileName = "${imageId}.jpg"
                val file = File(cacheDir, fileName)

                // The Glide request is blocked on until it finishes. Load failures throw from
                // get() and end as null through the catch.
                val bitmap = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit()
                    .get()

                if (bitmap != null) {
                    // The bitmap is re-encoded as JPEG at quality 90, whatever the source format,
                    // so that iText can read it from a file path.
                    FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    }
                    Log.d("PdfExportManager", "Image downloaded: $url -> ${file.absolutePath}")
                    file
                } else {
                    Log.w("PdfExportManager", "Failed to download image: bitmap is null")
                    null
                }
            } catch (e: Exception) {
                Log.e("PdfExportManager", "Failed to download image: $url", e)
                null
            }
        }

    /**
     * 将日期字符串（yyyy-MM-dd）转换为中文大写日期格式
     */
    private fun formatChineseDate(dateString: String): String {
        return try {
            // Expects yyyy-MM-dd. A parse failure is caught, and the raw string is returned as the
            // title.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString)
            val calendar = Calendar.getInstance()
            calendar.time = date

            val year = calendar.get(Calendar.YEAR)
            // Calendar months are zero-based, so 1 is added to index chineseMonths.
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            // Each year digit is converted separately, so the digits 2,0 become 二〇 rather than a
            // number read out as a value.
            val yearChinese = year.toString().map { c ->
                chineseDigits[c.toString().toInt()]
            }.joinToString("")

            val monthChinese = chineseMonths[month]
            // Days are built like this: 5 → 五, 10 → 十, 13 → 十三, 20 → 二十, 25 → 二十五, 31 → 三十一.
            val dayChinese = when {
                day < 10 -> chineseDigits[day]
                day < 20 -> "十" + if (day == 10) "" else chineseDigits[day % 10]
                day % 10 == 0 -> chineseTens[day / 10]
                else -> chineseTens[day / 10] + chineseDigits[day % 10]
            }

            "${yearChinese}年${monthChinese}月${dayChinese}日"
        } catch (e: Exception) {
            Log.e("PdfExportManager", "Failed to format Chinese date: $dateString", e)
            dateString
        }
    }

    /**
     * 检查日记内容是否为空
     */
    private fun isDiaryContentEmpty(diary: DiaryEntity): Boolean {
        // An entry is non-empty once any image segment or any text segment with non-whitespace
        // content is found. Untyped segments are ignored.
        return try {
            val contentJson = JsonParser.parseString(diary.content).asJsonObject
            val segments = contentJson.getAsJsonArray("segments")

            if (segments == null || segments.size() == 0) return true

            for (i in 0 until segments.size()) {
                val segment = segments[i].asJsonObject
                val type = segment.get("type")?.asString ?: continue

                when (type) {
                    "text" -> {
                        val content = segment.get("content")?.asString ?: ""
                        if (content.trim().isNotEmpty()) return false
                    }
                    "image" -> return false
                }
            }

            true
        } catch (e: Exception) {
            Log.e("PdfExportManager", "Failed to check diary content", e)
            // Content that cannot be parsed counts as non-empty, so the export still goes ahead.
            false
        }
    }

    /**
     * 加载字体
     */
    private fun loadFont(): BaseFont {
        // The fallback order is: the user's current font, then the default font type, then a
        // built-in non-embedded CJK font from iText.
        val currentFontFileName = FontManager.getCurrentFontFileName(context)

        return try {
            createEmbeddedBaseFont(currentFontFileName)
        } catch (e: Exception) {
            e.printStackTrace()
            val defaultFontFileName = FontManager.getDefaultFontType().fileName
            try {
                createEmbeddedBaseFont(defaultFontFileName)
            } catch (t: Exception) {
                t.printStackTrace()
                // This last step runs only when both embedded fonts fail. An exception here
                // reaches the export's catch and fails the export.
                BaseFont.createFont(
                    "STSong-Light",
                    "UniGB-UCS2-H",
                    BaseFont.NOT_EMBEDDED
                )
            }
        }
    }

    private fun createEmbeddedBaseFont(fontName: String): BaseFont {
        val downloadedFile = FontDownloadManager.getFontFilePath(context, fontName)
        // A downloaded font file is used only if it exists and is non-empty. Otherwise the font is
        // copied from the bundled assets, and a missing asset throws, which moves loadFont to its
        // next fallback.
        val fontPath = if (downloadedFile.exists() && downloadedFile.length() > 0) {
            downloadedFile.absolutePath
        } else {
            copyAssetFontToCache(fontName)
        }
        // 以 Identity-H 编码嵌入字体
        return BaseFont.createFont(
            fontPath,
            BaseFont.IDENTITY_H,
            BaseFont.EMBEDDED
        )
    }

    private fun copyAssetFontToCache(fontName: String): String {
        // The cached copy is rewritten on every call, so a stale or partial copy from an earlier
        // run gets replaced.
        val destFile = File(context.cacheDir, fontName)
        context.assets.open("fonts/$fontName").use { input ->
            FileOutputStream(destFile).use { output ->
                input.copyTo(output)
            }
        }
        return destFile.absolutePath
    }

    private fun cleanupTempImages() {
        try {
            val cacheDir = File(context.cacheDir, "pdf_export_images")
            if (cacheDir.exists()) {
                // The whole directory is removed, including downloads from the run that just
                // finished.
                cacheDir.deleteRecursively()
                Log.d("PdfExportManager", "Cleaned up temp images")
            }
        } catch (e: Exception) {
            Log.e("PdfExportManager", "Failed to cleanup temp images", e)
        }
    }

    /**
     * 分享 PDF 文件
     */
    fun sharePdfFile(filePath: String) {
        try {
            val file = File(filePath)
            if (!file.exists()) return

            // The authority must match the app's declared FileProvider, and the exports directory
            // must be in its configured paths. Otherwise this throws, and the error is only
            // printed.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this flag the receiving app could not open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // A chooser is always shown, so the user picks the target app.
            context.startActivity(Intent.createChooser(shareIntent, "分享日记"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
