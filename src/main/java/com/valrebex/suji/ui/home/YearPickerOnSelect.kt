package com.valrebex.suji.ui.home

/**
 * 연 선택 콜백.
 * - 올해를 선택하면 이번 달을 넘는 월은 이번 달로 보정한다.
 * - 보정 후 연월 표시와 월 데이터를 다시 반영한다.
 */
internal class YearPickerOnSelect(private val year: Int, private val currentYear: Int, private val activity: HomeActivity, private val currentMonth: Int) : () -> Unit {
    override fun invoke() {
        // Clamp before setting the year so display and load both use it, e.g. month 9 becomes 6
        // when currentMonth is 6.
        if (year == currentYear && (activity.selectedMonth != null && activity.selectedMonth!! > currentMonth)) {
            activity.selectedMonth = currentMonth
        }
        activity.selectedYear = year
        activity.updateYearMonthDisplay()
        activity.loadMonthDataAndRefreshPlaceholders()
    }
}
