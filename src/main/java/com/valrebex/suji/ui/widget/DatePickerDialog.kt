/*
 * Shows a centered popup with three cyclic wheels for year, month and day, and reports the
 * confirmed date through a callback. Callers chain setDate and setOnDateSelectedListener before
 * display. onCreate then binds the layout, builds the wheels from the stored initial values and
 * wires the buttons. Moving the year or month wheel updates currentYear or currentMonth and
 * rebuilds the day wheel so its length matches that month. On confirm, each wheel's current index
 * is read back from the same list that fed its adapter, so the years, months and days lists must
 * stay in step with the wheels.
 */
package com.valrebex.suji.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.valrebex.suji.R
import com.valrebex.suji.databinding.DialogDatePickerBinding
import com.valrebex.suji.utils.FontManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import java.util.Calendar

/**
 * Custom Date Picker Dialog using XPopup and WheelView
 * Supports year, month, and day selection
 */
@SuppressLint("ViewConstructor")
class DatePickerDialog(context: Context) : CenterPopupView(context) {

    /**
     * Non-null only between onCreate and onDestroy; each method that uses it returns early when it
     * is null.
     */
    private var binding: DialogDatePickerBinding? = null

    // Callback for date selection
    private var onDateSelectedListener: ((year: Int, month: Int, day: Int) -> Unit)? = null

    // Initial date values
    private var initialYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * The month is kept 1-based (January is 1), while Calendar.MONTH is zero-based, hence the plus
     * one.
     */
    private var initialMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
    private var initialDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    // Data lists
    private val years = (1900..2100).toList()
    private val months = (1..12).toList()
    /**
     * Reassigned by updateDaysList to the actual length of the selected month; the day wheel's
     * adapter is built from this list's values, so both must be replaced together.
     */
    private var days = (1..31).toList()

    // Current selections
    private var currentYear = initialYear
    /**
     * The live wheel selections are kept apart from the initial values so the day count can be
     * recomputed whenever either wheel moves.
     */
    private var currentMonth = initialMonth

    override fun getImplLayoutId(): Int = R.layout.dialog_date_picker

    override fun onCreate() {
        super.onCreate()
        // popupImplView is the layout inflated from getImplLayoutId, so binding happens here,
        // before the wheels and buttons are touched.
        binding = DialogDatePickerBinding.bind(popupImplView)
        binding?.root?.let { root ->
            FontManager.applyFontToActivity(context, root)
        }

        initWheelViews()
        setupClickListeners()
    }

    private fun initWheelViews() {
        val binding = binding ?: return

        // Theme-aware colors
        val nightModeFlags = context.resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK
        // This method and updateDaysWheelView each derive the same three colors from the
        // night-mode bits of the current configuration.
        val isDarkMode = nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES

        val textColorNormal = if (isDarkMode) Color.parseColor("#8E8E93") else Color.parseColor("#A9A8AF")
        val textColorCenter = if (isDarkMode) Color.parseColor("#FFFFFF") else Color.parseColor("#1B1A1F")
        val dividerColor = if (isDarkMode) Color.parseColor("#4A4A4C") else Color.parseColor("#DDDDDB")

        // Initialize days based on current month/year
        updateDaysList(initialYear, initialMonth)

        // Year wheel
        setupWheelView(
            wheelView = binding.wheelYear,
            data = years.map { it.toString() },
            initialPosition = years.indexOf(initialYear),
            textColorNormal = textColorNormal,
            textColorCenter = textColorCenter,
            dividerColor = dividerColor
        )

        // Month wheel
        setupWheelView(
            wheelView = binding.wheelMonth,
            data = months.map { it.toString() },
            initialPosition = initialMonth - 1,
            textColorNormal = textColorNormal,
            textColorCenter = textColorCenter,
            dividerColor = dividerColor
        )

        // Day wheel
        setupWheelView(
            wheelView = binding.wheelDay,
            data = days.map { it.toString() },
            initialPosition = initialDay - 1,
            textColorNormal = textColorNormal,
            textColorCenter = textColorCenter,
            dividerColor = dividerColor
        )

        // Listen to year changes to update days
        binding.wheelYear.setOnItemSelectedListener(object : OnItemSelectedListener {
            // index is a position in years because the wheel's adapter was built from that list,
            // e.g. index 124 maps to 2024.
            override fun onItemSelected(index: Int) {
                currentYear = years[index]
                updateDaysWheelView()
            }
        })

        // Listen to month changes to update days
        binding.wheelMonth.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                currentMonth = months[index]
                updateDaysWheelView()
            }
        })
    }

    /**
     * Calendar months are zero-based, so month 2 becomes 1. Fixing the day at 1 keeps the date
     * inside the chosen month before asking for its length, e.g. (2024, 2) gives 29 days and
     * (2023, 2) gives 28.
     */
    private fun updateDaysList(year: Int, month: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, month - 1, 1)
        val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        days = (1..maxDays).toList()
    }

    private fun updateDaysWheelView() {
        val binding = binding ?: return
        // The day is read before the list changes, since setupWheelView replaces the adapter and
        // resets currentItem.
        val currentDayIndex = binding.wheelDay.currentItem
        val currentDay = currentDayIndex + 1

        updateDaysList(currentYear, currentMonth)

        val nightModeFlags = context.resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK
        val isDarkMode = nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES

        val textColorNormal = if (isDarkMode) Color.parseColor("#8E8E93") else Color.parseColor("#A9A8AF")
        val textColorCenter = if (isDarkMode) Color.parseColor("#FFFFFF") else Color.parseColor("#1B1A1F")
        val dividerColor = if (isDarkMode) Color.parseColor("#4A4A4C") else Color.parseColor("#DDDDDB")

        // Adjust current day if it exceeds the new month's max days
        val newDay = if (currentDay > days.size) days.size else currentDay

        // The day wheel gets a fresh adapter. A day past the new month's end is clamped, e.g. day
        // 31 becomes 30 when switching to April, so index 29 is selected.
        setupWheelView(
            wheelView = binding.wheelDay,
            data = days.map { it.toString() },
            initialPosition = newDay - 1,
            textColorNormal = textColorNormal,
            textColorCenter = textColorCenter,
            dividerColor = dividerColor
        )
    }

    /**
     * Replaces the wheel's adapter with one backed by data and applies the shared styling. It is
     * called once per wheel at creation and again for the day wheel on each year or month change.
     */
    private fun setupWheelView(
        wheelView: WheelView,
        data: List<String>,
        initialPosition: Int,
        textColorNormal: Int,
        textColorCenter: Int,
        dividerColor: Int
    ) {
        wheelView.apply {
            adapter = object : WheelAdapter<String> {
                override fun getItemsCount(): Int = data.size
                override fun getItem(index: Int): String = data[index]
                override fun indexOf(o: String): Int = data.indexOf(o)
            }
            // Clamps the start index into the list, so an out-of-range position lands on the first
            // or last item.
            currentItem = initialPosition.coerceIn(0, data.size - 1)
            // Cyclic wheels wrap around, so scrolling past the last item continues at the first.
            setCyclic(true)

            // Theme-aware colors
            setTextColorOut(textColorNormal)
            setTextColorCenter(textColorCenter)

            // Line styling
            setDividerColor(dividerColor)
            setDividerType(WheelView.DividerType.WRAP)
            setLineSpacingMultiplier(2.5f)

            // Text size
            setTextSize(17f)

            // Visible items
            setItemsVisibleCount(5)
        }
    }

    private fun setupClickListeners() {
        val binding = binding ?: return

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        binding.btnConfirm.setOnClickListener {
            // currentItem indexes into the same lists used for the adapters. days was replaced
            // together with the day wheel, so its index stays within range.
            val selectedYear = years[binding.wheelYear.currentItem]
            val selectedMonth = months[binding.wheelMonth.currentItem]
            val selectedDay = days[binding.wheelDay.currentItem]

            // The listener receives a 1-based month. Nothing is delivered if no listener was set,
            // and the dialog closes either way.
            onDateSelectedListener?.invoke(selectedYear, selectedMonth, selectedDay)
            dismiss()
        }

        FontManager.applyHelperFont(context, binding.btnCancel, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(context, binding.btnConfirm, FontManager.HelperFontType.MINGCHAO)
    }

    /**
     * Set the initial date to be displayed in the picker
     */
    fun setDate(year: Int, month: Int, day: Int): DatePickerDialog {
        // Clamped to the same bounds as the years and months lists so the year and month wheels
        // get valid start positions.
        this.initialYear = year.coerceIn(1900, 2100)
        this.initialMonth = month.coerceIn(1, 12)

        val calendar = Calendar.getInstance()
        calendar.set(initialYear, initialMonth - 1, 1)
        val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // The day is clamped against the real length of the chosen month, e.g. setDate(2023, 2,
        // 31) stores day 28.
        this.initialDay = day.coerceIn(1, maxDays)

        // Update current selections to match initial values
        currentYear = initialYear
        currentMonth = initialMonth

        // These values are read when onCreate builds the wheels, so this must be called before
        // display to take effect.
        return this
    }

    /**
     * Set callback for when a date is selected
     */
    fun setOnDateSelectedListener(listener: (year: Int, month: Int, day: Int) -> Unit): DatePickerDialog {
        this.onDateSelectedListener = listener
        return this
    }

    /**
     * Show the date picker dialog
     */
    fun display(): DatePickerDialog {
        // isDestroyOnDismiss lets the popup be destroyed after dismissal, which runs onDestroy and
        // clears the binding.
        XPopup.Builder(context)
            .hasShadowBg(true)
            .isDestroyOnDismiss(true)
            .asCustom(this)
            .show()
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the view binding so no view references outlive the popup.
        binding = null
    }
}
