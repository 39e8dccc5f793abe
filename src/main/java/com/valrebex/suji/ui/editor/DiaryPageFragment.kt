/*
 * Runs one diary page: a rich text editor with a date header, paper or tiled background image, and
 * text alignment, driven by the host activity through public setters, getters and image-insert
 * calls. Settings come from the fragment arguments in onCreate. onViewCreated then builds the
 * cursor controller, wires the editor listeners, loads any JSON from the arguments, and finally
 * observes the shared view model, so a loaded diary entity can replace that JSON. The image click
 * listener is stored and bound again after every content load. Most public methods go through
 * binding, so they work only while the view exists.
 */
package com.valrebex.suji.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.valrebex.suji.R
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiaryBackground
import com.valrebex.suji.data.model.DiaryPaper
import com.valrebex.suji.data.model.TextAlignment
import com.valrebex.suji.databinding.FragmentDiaryPageBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.viewmodel.DiaryViewModel
import com.valrebex.suji.ui.widget.DiaryRichEditor
import com.valrebex.suji.utils.DiaryDetailStylePreferences
import com.valrebex.suji.utils.HapticUtils
import com.valrebex.suji.utils.TileTransformation
import java.io.File
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class DiaryPageFragment : Fragment() {

    /**
     * Scoped to the activity, so every page fragment and the activity share one DiaryViewModel and
     * see the same currentDiary flow.
     */
    private val viewModel: DiaryViewModel by activityViewModels {
        DependencyProvider.provideViewModelFactory()
    }

    private var _binding: FragmentDiaryPageBinding? = null
    /**
     * Throws when called before onCreateView or after onDestroyView; code that can run in those
     * gaps reads _binding directly instead.
     */
    private val binding get() = _binding!!

    private var position: Int = 0

    private var currentPaper: DiaryPaper = DiaryPaper.WHITE
    private var currentBackgroundId: Int? = null
    private var currentAlignment: TextAlignment = TextAlignment.LEFT
    private var diaryId: String? = null
    /**
     * Serves as the baseline for hasContentChanged; loadDiaryEntity replaces it with the entity's
     * content or with the editor's serialization of an empty page.
     */
    private var contentJson: String? = null
    
    /**
     * Kept so the listener can be bound to the editor again each time content is loaded or
     * reloaded.
     */
    private var onImageClickListener: ((imagePath: String, allImagePaths: List<String>, currentIndex: Int) -> Unit)? = null

    private var cursorVisibilityController: CursorVisibilityController? = null

    /**
     * A fragment field, not a view field, so once the first non-null diary is loaded, later
     * emissions and recreated views do not reload it over the user's edits.
     */
    private var isContentLoaded: Boolean = false

    private var currentDate: String? = null

    companion object {
        private const val ARG_POSITION = "position"
        private const val ARG_DIARY_ID = "diary_id"
        private const val ARG_CONTENT_JSON = "content_json"

        /**
         * A null diaryId is kept as null, and setupEditor then builds the image directory path
         * from it until loadDiaryEntity sets a real id.
         */
        fun newInstance(position: Int, diaryId: String? = null, contentJson: String? = null): DiaryPageFragment {
            return DiaryPageFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_POSITION, position)
                    putString(ARG_DIARY_ID, diaryId)
                    putString(ARG_CONTENT_JSON, contentJson)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = arguments?.getInt(ARG_POSITION, 0) ?: 0
        diaryId = arguments?.getString(ARG_DIARY_ID)
        contentJson = arguments?.getString(ARG_CONTENT_JSON)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDiaryPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller must exist before setupEditor's listeners call schedule, and loadContent
        // runs before observeCurrentDiary so that a diary from the view model overrides the
        // argument JSON.
        setupCursorVisibilityController()
        setupEditor()
        loadContent()
        observeCurrentDiary()
    }

    private fun setupCursorVisibilityController() {
        // Converts 16dp to pixels; for example, a density of 2.75 gives 44 px of padding kept
        // around the cursor.
        val padding = (16 * resources.displayMetrics.density).toInt()
        // The bottom container is looked up in the host activity and may be null if that layout
        // lacks it.
        cursorVisibilityController = CursorVisibilityController(
            binding.scrollView,
            binding.layoutContent,
            binding.richEditor,
            activity?.findViewById(R.id.layoutBottomContainer),
            padding
        )
    }

    fun updateDateDisplay(dateStr: String) {
        currentDate = dateStr
        applyDetailStyle()
    }

    private fun applyDetailStyle() {
        if (_binding == null) return
        val context = requireContext()
        val enabled = DiaryDetailStylePreferences.getAvailable(context)
        // Shows an empty string until updateDateDisplay or loadDiaryEntity provides a date.
        val display = currentDate ?: ""
        binding.styleHeader.bind(enabled, display)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume, so a font chosen on another screen takes effect when the user
        // returns.
        binding.richEditor.applyGlobalFont()
        applyDetailStyle()
        // Scrolls the cursor into view when the editor has focus, or when the host activity still
        // reports the keyboard open, since resizing may have hidden the cursor.
        if (binding.richEditor.hasFocus()) {
            requestScrollToCursorAfterLayout()
        } else if ((activity as? DiaryEditorActivity)?.isKeyboardOpen() == true) {
            // 编辑器无焦点但键盘仍显示时，同样把光标滚动到可见位置
            requestScrollToCursorAfterLayout()
        }
    }

    private fun observeCurrentDiary() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle, so it stops at onDestroyView and starts
            // again with a new view, but isContentLoaded still blocks a second load.
            viewModel.currentDiary.collectLatest { diary ->
                if (diary != null && !isContentLoaded) {
                    loadDiaryEntity(diary)
                    isContentLoaded = true
                }
            }
        }
    }

    private fun setupEditor() {
        Log.d("DiaryPageFragment", "setupEditor called")
        
        context?.let {
            // Images live under filesDir in a folder named after the diary id; loadDiaryEntity
            // resets this once the real id is known.
            val diaryImageDir = File(it.filesDir, "diary_images/$diaryId")
            binding.richEditor.setImageDirectory(diaryImageDir)
        }
        
        binding.richEditor.applyGlobalFont()
        binding.richEditor.setOnContentLoadedListener {
            Log.d("DiaryPageFragment", "onContentLoadedListener triggered, onImageClickListener=${onImageClickListener != null}")
            // The callback can fire after the view is gone, so it returns early rather than
            // touching binding.
            val b = _binding ?: return@setOnContentLoadedListener
            onImageClickListener?.let { listener ->
                Log.d("DiaryPageFragment", "Re-binding image click listener in onContentLoadedListener")
                // Binds the stored image listener again whenever the editor finishes loading
                // content, so clicks on freshly built image nodes reach the host.
                b.richEditor.setOnImageClickListener { _, imagePath, allImagePaths, currentIndex ->
                    listener(imagePath, allImagePaths, currentIndex)
                }
            }
            // Runs after every content load, so the cursor position is checked again against the
            // new layout.
            cursorVisibilityController?.schedule()
        }
        binding.richEditor.setOnSelectionChangedListener { selStart, selEnd ->
            Log.d("DiaryPageFragment", "onSelectionChanged: selStart=$selStart, selEnd=$selEnd")
            requestScrollToCursorAfterLayout()
        }
        binding.richEditor.setOnFocusChangeListener { _, hasFocus ->
            Log.d("DiaryPageFragment", "onFocusChanged: hasFocus=$hasFocus")
            requestScrollToCursorAfterLayout()
        }
        setupClickToFocus()
    }

    /** 通过 [CursorVisibilityController] 安排滚动，使光标保持可见。 */
    fun requestScrollToCursorAfterLayout() {
        cursorVisibilityController?.schedule()
    }

    private fun setupClickToFocus() {
        binding.layoutRoot.setOnClickListener {
            // The cast throws if the fragment is not attached; all three click targets give the
            // same haptic tap and focus behavior.
            HapticUtils.performClick(activity as Context)
            focusAndShowKeyboard()
        }
        
        binding.scrollView.setOnClickListener {
            HapticUtils.performClick(activity as Context)
            focusAndShowKeyboard()
        }
        
        binding.layoutContent.setOnClickListener {
            HapticUtils.performClick(activity as Context)
            focusAndShowKeyboard()
        }
    }
    
    fun focusAndShowKeyboard() {
        binding.richEditor.requestFocus()
        // Places the cursor at the end of the text; an empty or null text gives position 0.
        binding.richEditor.setSelection(binding.richEditor.text?.length ?: 0)
        
        context?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_FORCED asks the input method to show the keyboard even though no explicit user
            // tap happened on the editor itself.
            imm.showSoftInput(binding.richEditor, InputMethodManager.SHOW_FORCED)
        }
    }

    fun setOnImageClickListener(listener: (imagePath: String, allImagePaths: List<String>, currentIndex: Int) -> Unit) {
        Log.d("DiaryPageFragment", "setOnImageClickListener called")
        onImageClickListener = listener
        // Binds at once through binding, so calling this before onCreateView throws; the stored
        // copy covers later reloads.
        binding.richEditor.setOnImageClickListener { _, imagePath, allImagePaths, currentIndex ->
            Log.d("DiaryPageFragment", "Image clicked in richEditor, invoking parent listener")
            listener(imagePath, allImagePaths, currentIndex)
        }
    }

    private fun loadContent() {
        // With no argument JSON, the editor keeps its default content until a diary entity
        // arrives.
        contentJson?.let { json ->
            binding.richEditor.setContentFromJson(json)
            onImageClickListener?.let { listener ->
                binding.richEditor.setOnImageClickListener { _, imagePath, allImagePaths, currentIndex ->
                    listener(imagePath, allImagePaths, currentIndex)
                }
            }
        }
    }
    
    fun getEditText(): EditText = binding.richEditor
    
    fun getRichEditor(): DiaryRichEditor = binding.richEditor

    fun getPaper(): DiaryPaper = currentPaper

    fun setPaper(paper: DiaryPaper) {
        currentPaper = paper
        context?.let {
            // Skipped while detached, but currentPaper is still updated so getPaper reflects the
            // request.
            binding.layoutRoot.setBackgroundColor(ContextCompat.getColor(it, paper.colorResId))
        }
    }

    fun setBackground(backgroundId: Int?) {
        currentBackgroundId = backgroundId
        context?.let { ctx ->
            val isDefaultBackground = backgroundId == null || backgroundId == 1
            // Masks uiMode down to its night bits; only UI_MODE_NIGHT_YES counts as night, so an
            // undefined mode gives the light path.
            val isNight = (ctx.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES

            if (isDefaultBackground) {
                binding.ivBackground.isVisible = false

                if (isNight) {
                    binding.layoutRoot.setBackgroundColor(ContextCompat.getColor(ctx, R.color.color_background))
                    applyTextColors(true, ctx)
                } else {
                    binding.layoutRoot.setBackgroundColor(android.graphics.Color.WHITE)
                    applyTextColors(false, ctx)
                }
            } else {
                val background = DiaryBackground.fromId(ctx, backgroundId)
                if (background != null) {
                    android.util.Log.d("DiaryPageFragment", "=== 设置背景图片 ===")
                    android.util.Log.d("DiaryPageFragment", "背景ID: $backgroundId")
                    android.util.Log.d("DiaryPageFragment", "ImageView尺寸: ${binding.ivBackground.width} x ${binding.ivBackground.height}")
                    android.util.Log.d("DiaryPageFragment", "LayoutRoot尺寸: ${binding.layoutRoot.width} x ${binding.layoutRoot.height}")
                    
                    // Glide is bound to this fragment's lifecycle, and TileTransformation is
                    // applied to the drawable before it is shown in ivBackground.
                    Glide.with(this)
                        .load(background.drawableRes)
                        .transform(TileTransformation())
                        .into(binding.ivBackground)
                    binding.ivBackground.isVisible = true
                    // The root is made transparent so the image view behind the content shows
                    // through.
                    binding.layoutRoot.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                } else {
                    binding.ivBackground.isVisible = false
                    binding.layoutRoot.setBackgroundColor(android.graphics.Color.WHITE)
                }
                // Background images always use dark text, in night mode too, as does an unknown id
                // that fell back to white.
                applyTextColors(false, ctx)
            }
        }
    }

    /**
     * 设置文字颜色。
     * 浅色文字时为白色文字 + 浅色日期行，否则文字与日期行均为黑色。
     */
    private fun applyTextColors(useLightText: Boolean, ctx: android.content.Context) {
        // Light text gives a white body and header with the editor_date_line color for the date
        // line; dark text makes both black.
        val topColor = if (useLightText) android.graphics.Color.WHITE else android.graphics.Color.BLACK
        val dateLineColor = if (useLightText) {
            ContextCompat.getColor(ctx, R.color.editor_date_line)
        } else {
            android.graphics.Color.BLACK
        }
        binding.styleHeader.applyColors(topColor, dateLineColor)
        binding.richEditor.setTextColor(topColor)
    }

    fun getBackgroundId(): Int? = currentBackgroundId

    fun getAlignment(): TextAlignment = currentAlignment

    fun setAlignment(alignment: TextAlignment) {
        currentAlignment = alignment
        binding.richEditor.setTextAlignment(alignment)
    }
    
    fun insertImage(bitmap: Bitmap): String {
        return binding.richEditor.insertImage(bitmap)
    }

    fun insertImageFromUri(uri: Uri): String? {
        return binding.richEditor.insertImageFromUri(uri)
    }
    
    fun insertImageFromPath(filePath: String): String? {
        return binding.richEditor.insertImageFromPath(filePath)
    }

    /** 按云端图片地址插入图片。 */
    fun insertImageFromUrl(cloudUrl: String, width: Int, height: Int): String {
        return binding.richEditor.insertImageFromUrl(cloudUrl, width, height)
    }

    /** 按图片本地路径移除图片节点。 */
    fun removeImageByPath(imagePath: String) {
        binding.richEditor.removeImageByPath(imagePath)
    }

    fun getContentJson(): String {
        return binding.richEditor.getContentAsJson()
    }

    fun getPlainText(): String {
        return binding.richEditor.getPlainText()
    }
    
    fun hasContentChanged(): Boolean {
        val currentJson = binding.richEditor.getContentAsJson()
        // With no baseline JSON, the current content is compared with "{}"; for example, a new
        // page whose editor serializes to "{}" reports no change.
        return currentJson != (contentJson ?: "{}")
    }

    fun loadDiaryEntity(diary: DiaryEntity) {
        diaryId = diary.id
        contentJson = diary.content
        updateDateDisplay(diary.date)
        setBackground(diary.backgroundId)
        
        context?.let {
            val diaryImageDir = File(it.filesDir, "diary_images/${diary.id}")
            binding.richEditor.setImageDirectory(diaryImageDir)
        }
        
        // Empty content or "[]" counts as an empty diary; the baseline then becomes the editor's
        // own serialization, so hasContentChanged stays false until the user edits.
        if (diary.content.isNotEmpty() && diary.content != "[]") {
            binding.richEditor.setContentFromJson(diary.content)
        } else {
            contentJson = binding.richEditor.getContentAsJson()
        }
        
        // Content was just replaced, so the stored image listener is bound again to the new image
        // nodes.
        onImageClickListener?.let { listener ->
            binding.richEditor.setOnImageClickListener { _, imagePath, allImagePaths, currentIndex ->
                listener(imagePath, allImagePaths, currentIndex)
            }
        }
        
        // Only the exact strings "center" and "right" are mapped; any other value, including an
        // empty one, becomes LEFT.
        setAlignment(
            when (diary.alignment) {
                "center" -> TextAlignment.CENTER
                "right" -> TextAlignment.RIGHT
                else -> TextAlignment.LEFT
            }
        )
    }

    override fun onDestroyView() {
        val b = _binding
        // 先释放控制器，再清空 binding
        cursorVisibilityController?.dispose()
        cursorVisibilityController = null
        // Clears every editor callback so the editor no longer holds lambdas that capture this
        // fragment after its view is gone.
        b?.richEditor?.setOnContentLoadedListener(null)
        b?.richEditor?.setOnImageClickListener(null)
        b?.richEditor?.setOnSelectionChangedListener(null)
        b?.richEditor?.setOnFocusChangeListener(null)
        super.onDestroyView()
        // Cleared after super so code that runs during super.onDestroyView can still reach the
        // binding.
        _binding = null
    }
}
