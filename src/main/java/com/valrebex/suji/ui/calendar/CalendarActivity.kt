/*
 * Shows a scrolling list of months grouped under year headers, marks the days that have diary
 * entries, and opens the home screen at a tapped month. Loading runs on the IO dispatcher: the
 * base items from MonthItem.generateGroupedCalendarItems(2010) are copied with per-year statistics
 * and per-month diary-day sets. Back on the main thread, the list receives the models and then
 * scrolls, once layout has had a chance to run. The insets listener adds the system-bar sizes to
 * the list and bottom-view padding, so the content is not drawn under the bars.
 */
package com.valrebex.suji.ui.calendar

import android.content.Context
import android.content.Intent
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.data.model.CalendarItem
import com.valrebex.suji.data.model.MonthItem
import com.valrebex.suji.data.model.MonthRow
import com.valrebex.suji.data.model.YearHeader
import com.valrebex.suji.databinding.ActivityCalendarBinding
import com.valrebex.suji.databinding.ItemMonthRowBinding
import com.valrebex.suji.databinding.ItemYearHeaderBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.utils.DiaryYearStatsCalculator
import com.valrebex.suji.utils.FontManager
import com.drake.brv.utils.addType
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarActivity : BaseActivity<ActivityCalendarBinding>() {

    /**
     * Set to the top system-bar inset each time insets are applied.
     */
    private var statusBarHeight = 0

    override fun createBinding() = ActivityCalendarBinding.inflate(layoutInflater)

    override fun setupWindowInsets() {
        // Returning CONSUMED stops the insets from reaching child views, so only the padding set
        // here accounts for the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            statusBarHeight = systemBars.top

            binding.viewBottom.setPadding(0, 0, 0, systemBars.bottom)

            // The top padding is the status-bar height plus calendar_top_padding; the horizontal
            // and bottom padding are kept as they are.
            binding.recyclerViewMonths.setPadding(
                binding.recyclerViewMonths.paddingLeft,
                systemBars.top + resources.getDimensionPixelSize(R.dimen.calendar_top_padding),
                binding.recyclerViewMonths.paddingRight,
                binding.recyclerViewMonths.paddingBottom
            )

            WindowInsetsCompat.CONSUMED
        }
    }

    override fun initView() {
        setupRecyclerView()
        setupClickListeners()
        adjustBottomButtonMargin(binding.btnBack)
    }

    override fun initData() {
        loadCalendarData()
    }

    private fun setupRecyclerView() {
        // Each model class is registered with its own layout, and onBind picks the binding by the
        // model's runtime type.
        binding.recyclerViewMonths.setup {
            addType<YearHeader>(R.layout.item_year_header)
            addType<MonthRow>(R.layout.item_month_row)

            onBind {
                when (val item = getModel<CalendarItem>()) {
                    is YearHeader -> {
                        val b = getBinding<ItemYearHeaderBinding>()
                        b.tvYearTitle.text = item.getYearName()
                        // Only the article and word counts are shown, even though the year header
                        // also carries an image count.
                        b.tvYearStatistics.text = getString(
                            R.string.calendar_year_statistics_format,
                            item.articleCount,
                            item.wordCount
                        )

                        FontManager.applyHelperFont(
                            this@CalendarActivity,
                            b.tvYearTitle,
                            FontManager.HelperFontType.KANGXI
                        )
                        FontManager.applyHelperFont(
                            this@CalendarActivity,
                            b.tvYearStatistics,
                            FontManager.HelperFontType.MINGCHAO
                        )
                    }

                    is MonthRow -> {
                        val b = getBinding<ItemMonthRowBinding>()
                        FontManager.applyFontToView(this@CalendarActivity, itemView)

                        val left = item.leftMonth
                        // Row views are recycled, so both branches must set visibility, and the
                        // click listener is replaced on every bind so it captures this row's
                        // month.
                        if (left != null) {
                            b.monthViewLeft.visibility = android.view.View.VISIBLE
                            b.monthViewLeft.setData(left.year, left.month, left.selectedDay, left.diaryDays)
                            b.monthViewLeft.setOnMonthClickListener { onMonthClicked(left) }
                        } else {
                            // INVISIBLE rather than GONE keeps the empty slot's space, so a single
                            // month in a row stays in its own column.
                            b.monthViewLeft.visibility = android.view.View.INVISIBLE
                        }

                        val right = item.rightMonth
                        if (right != null) {
                            b.monthViewRight.visibility = android.view.View.VISIBLE
                            b.monthViewRight.setData(right.year, right.month, right.selectedDay, right.diaryDays)
                            b.monthViewRight.setOnMonthClickListener { onMonthClicked(right) }
                        } else {
                            b.monthViewRight.visibility = android.view.View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener { finish() }
    }

    private fun loadCalendarData() {
        lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) {
                val baseItems = MonthItem.generateGroupedCalendarItems(2010)

                // Reads every diary synchronously, which is why this whole block runs on the IO
                // dispatcher.
                val allDiaries = DependencyProvider.diaryRepository.getAllDiariesSync()
                val yearStatsMap = DiaryYearStatsCalculator.calculate(allDiaries)
                // Days with a diary entry, keyed by "year_month"
                val diaryDaysMap = mutableMapOf<String, MutableSet<Int>>()
                // Deleted diaries are skipped. A date such as "2023-04-07" splits into three parts
                // and gives the key "2023_4" with day 7, because toIntOrNull drops the leading
                // zeros. Dates without exactly three numeric parts are ignored.
                allDiaries.filterNot { it.isDeleted }.forEach { diary ->
                    val parts = diary.date.split("-")
                    if (parts.size != 3) return@forEach
                    val year = parts[0].toIntOrNull() ?: return@forEach
                    val month = parts[1].toIntOrNull() ?: return@forEach
                    val day = parts[2].toIntOrNull() ?: return@forEach
                    // A set is used so that several diaries on the same day mark that day only
                    // once.
                    diaryDaysMap.getOrPut("${year}_${month}") { mutableSetOf() }.add(day)
                }

                baseItems.map { item ->
                    when (item) {
                        is YearHeader -> {
                            // Years with no statistics entry show zero for every count.
                            val stats = yearStatsMap[item.year]
                            item.copy(
                                articleCount = stats?.articleCount ?: 0,
                                wordCount = stats?.wordCount ?: 0,
                                imageCount = stats?.imageCount ?: 0
                            )
                        }
                        is MonthRow -> {
                            val left = item.leftMonth?.let { monthItem ->
                                monthItem.copy(diaryDays = diaryDaysMap["${monthItem.year}_${monthItem.month}"] ?: emptySet())
                            }
                            val right = item.rightMonth?.let { monthItem ->
                                monthItem.copy(diaryDays = diaryDaysMap["${monthItem.year}_${monthItem.month}"] ?: emptySet())
                            }
                            item.copy(leftMonth = left, rightMonth = right)
                        }
                    }
                }
            }

            // This runs on the main thread once withContext returns, so the adapter is updated off
            // the IO thread.
            binding.recyclerViewMonths.models = items

            // Posting the scroll delays it until after the new models have been handed to the
            // RecyclerView.
            binding.recyclerViewMonths.post {
                if (items.isNotEmpty()) {
                    // With no "year" extra, year is null and no header matches. In that case, as
                    // with an unknown year, index is -1 and the list scrolls to its last item.
                    val year = if (intent.hasExtra("year")) intent.getIntExtra("year", 0) else null
                    val index = items.indexOfFirst { it is YearHeader && it.year == year }
                    binding.recyclerViewMonths.scrollToPosition(if (index >= 0) index else items.size - 1)
                }
            }
        }
    }

    private fun onMonthClicked(monthItem: MonthItem) {
        // The calendar is finished after HomeActivity starts, so Back does not return to it.
        HomeActivity.start(this, monthItem.year, monthItem.month)
        finish()
    }

    companion object {
        /**
         * Passing a null year adds no extra, so the calendar opens scrolled to the end of the
         * list.
         */
        fun start(context: Context, year: Int? = null) {
            val intent = Intent(context, CalendarActivity::class.java).apply {
                year?.let { putExtra("year", it) }
            }
            context.startActivity(intent)
        }
    }
}
