/*
 * Runs a diary search screen that searches on every edit of the query field and lists the matches.
 * A trimmed, non-empty query goes to performSearch, which cancels the previous job, runs
 * searchFromDatabase on the IO dispatcher, then shows either the list or the empty view on the
 * main thread. searchFromDatabase turns each diary's dash-separated date into a Chinese-numeral
 * date with weekday, and extractPlainText reduces its rich-text JSON to plain text. searchJob is
 * the shared state: each new search and clearResults cancel it, so an older query's results are
 * not applied.
 */
package com.valrebex.suji.ui.search

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.data.model.SearchResult
import com.valrebex.suji.databinding.ActivitySearchBinding
import com.valrebex.suji.databinding.ItemSearchResultBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.editor.DiaryEditorActivity
import com.valrebex.suji.utils.ChineseNumberUtil
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.RichTextJsonUtils
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SearchActivity : BaseActivity<ActivitySearchBinding>() {

    /**
     * Replaced with the latest matches on each completed search and emptied by clearResults.
     */
    private val searchResults = mutableListOf<SearchResult>()

    /**
     * Coroutine of the search in flight, if any, kept so the next search or a clear can cancel it.
     */
    private var searchJob: Job? = null

    override fun createBinding(): ActivitySearchBinding {
        return ActivitySearchBinding.inflate(layoutInflater)
    }

    override fun initView() {
        setupSearchBar()
        setupRecyclerView()
    }

    /**
     * Focuses the search field when the screen opens.
     */
    override fun initData() {
        binding.etSearch.requestFocus()
    }

    private fun setupSearchBar() {
        // Setup search text watcher
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as an empty query, which hides the clear button and
                // clears the results.
                val query = s?.toString()?.trim() ?: ""
                binding.btnClear.visibility = if (query.isNotEmpty()) View.VISIBLE else View.GONE
                
                if (query.isNotEmpty()) {
                    // Searches on every keystroke; older searches are cancelled inside
                    // performSearch.
                    performSearch(query)
                } else {
                    clearResults()
                }
            }
        })

        // Setup keyboard search action
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyboard's search action reruns the current query; an empty query does
                // nothing.
                val query = binding.etSearch.text?.toString()?.trim() ?: ""
                if (query.isNotEmpty()) {
                    performSearch(query)
                }
                // The search action is consumed even when the query is empty; other actions pass
                // through.
                true
            } else {
                false
            }
        }

        // Setup clear button
        binding.btnClear.setOnClickListener {
            // Clearing the text also fires the watcher with an empty query.
            binding.etSearch.text?.clear()
            clearResults()
        }
    }

    private fun setupRecyclerView() {
        // First adapter setup; each row shows a result's date and content. Tapping a row opens
        // DiaryEditorActivity with the diary id under the "diary_id" extra.
        binding.recyclerView.linear().setup {
            addType<SearchResult>(R.layout.item_search_result)

            onBind {
                val item = getModel<SearchResult>()
                val itemBinding = ItemSearchResultBinding.bind(itemView)
                itemBinding.tvDate.text = item.date
                itemBinding.tvContent.text = item.content

                // Apply the helper font to the date text
                FontManager.applyHelperFont(
                    this@SearchActivity,
                    itemBinding.tvDate,
                    FontManager.HelperFontType.MINGCHAO
                )
            }

            onClick(R.id.layoutItem) {
                val item = getModel<SearchResult>()
                val intent = Intent(this@SearchActivity, DiaryEditorActivity::class.java).apply {
                    putExtra("diary_id", item.id)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Each call cancels the previous search and launches its own coroutine on the lifecycle scope.
     * The query runs on the IO dispatcher, and the views are updated back on the main thread after
     * withContext returns.
     */
    private fun performSearch(query: String) {
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            // Leaving withContext checks for cancellation, so a cancelled search stops here and
            // never touches the views.
            val localMatches = withContext(Dispatchers.IO) {
                searchFromDatabase(query)
            }

            searchResults.clear()
            searchResults.addAll(localMatches)

            // With no matches the list is hidden and the empty-state view is shown instead.
            if (localMatches.isEmpty()) {
                binding.recyclerView.visibility = View.GONE
                binding.tvEmpty.visibility = View.VISIBLE
            } else {
                binding.recyclerView.visibility = View.VISIBLE
                binding.tvEmpty.visibility = View.GONE
                // Update RecyclerView adapter
                val adapter = binding.recyclerView.adapter
                if (adapter != null) {
                    adapter.notifyDataSetChanged()
                }
                // Sets the adapter up again and supplies localMatches as its models. This bind
                // applies FontManager.applyFontToView to the whole row rather than the helper font
                // on the date.
                binding.recyclerView.linear().setup {
                    addType<SearchResult>(R.layout.item_search_result)

                    onBind {
                        // Apply font to the whole item
                        FontManager.applyFontToView(this@SearchActivity, itemView)

                        val item = getModel<SearchResult>()
                        val itemBinding = ItemSearchResultBinding.bind(itemView)
                        itemBinding.tvDate.text = item.date
                        itemBinding.tvContent.text = item.content
                    }

                    onClick(R.id.layoutItem) {
                        val item = getModel<SearchResult>()
                        val intent = Intent(this@SearchActivity, DiaryEditorActivity::class.java).apply {
                            putExtra("diary_id", item.id)
                        }
                        startActivity(intent)
                    }
                }.setModels(localMatches)
            }
        }
    }

    /**
     * Fetches matching diaries from the repository and maps each one to a SearchResult with
     * display text and numeric year, month and day.
     */
    private suspend fun searchFromDatabase(query: String): List<SearchResult> {
        val repository = DependencyProvider.diaryRepository
        return repository.searchDiaries(query).map { diary ->
            val (year, month, day) = diary.date.split("-").let {
                // Each missing or non-numeric part of the date becomes 0; a date string with no
                // dashes, such as "abc", gives year 0, month 0 and day 0.
                Triple(
                    it.getOrNull(0)?.toIntOrNull() ?: 0,
                    it.getOrNull(1)?.toIntOrNull() ?: 0,
                    it.getOrNull(2)?.toIntOrNull() ?: 0
                )
            }
            // Calendar months are zero-based, hence month - 1; only the weekday is read from it
            // afterwards.
            val calendar = Calendar.getInstance().apply {
                set(year, month - 1, day)
            }
            // Maps Calendar's weekday constant to a single-character weekday label, with an empty
            // label for any other value.
            val weekDay = when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> "日"
                Calendar.MONDAY -> "一"
                Calendar.TUESDAY -> "二"
                Calendar.WEDNESDAY -> "三"
                Calendar.THURSDAY -> "四"
                Calendar.FRIDAY -> "五"
                Calendar.SATURDAY -> "六"
                else -> ""
            }
            // The year goes through yearToChinese, while month and day go through toChinese.
            val dateText = ChineseNumberUtil.yearToChinese(year) + "年" +
                ChineseNumberUtil.toChinese(month) + "月" +
                ChineseNumberUtil.toChinese(day) + "日 星期" + weekDay
            val content = extractPlainText(diary.content)
            SearchResult(diary.id, dateText, content, year, month, day)
        }
    }

    /**
     * Parses content as a JSON object with a "segments" array. It joins every "text" segment's
     * value with no separator and notes whether any "image" segment exists.
     */
    private fun extractPlainText(jsonContent: String): String {
        return try {
            val json = JSONObject(jsonContent)
            val segments = json.optJSONArray("segments")
            val plainText = StringBuilder()
            var hasImage = false

            // A missing or non-array "segments" leaves the text empty, so the result is "" unless
            // an image was flagged.
            segments?.let {
                for (i in 0 until it.length()) {
                    val segment = it.getJSONObject(i)
                    when (segment.optString("type")) {
                        "text" -> plainText.append(RichTextJsonUtils.getTextValue(segment))
                        "image" -> hasImage = true
                    }
                }
            }

            val text = plainText.toString().trim()
            when {
                text.isNotEmpty() -> text
                // Content with images but no non-blank text gets a fixed placeholder, so the row
                // is not blank.
                hasImage -> "图 |"
                else -> ""
            }
        } catch (e: Exception) {
            // Input that is not valid JSON, or any error while reading it, is returned unchanged
            // as the display text.
            jsonContent
        }
    }

    /**
     * Cancels a pending search so its results cannot reappear after the field is emptied. It hides
     * both the list and the empty view, so a blank query shows neither.
     */
    private fun clearResults() {
        searchJob?.cancel()
        searchResults.clear()
        binding.recyclerView.visibility = View.GONE
        binding.tvEmpty.visibility = View.GONE
    }
}
