/*
 * Deletes one day's diary through the activity's ViewModel, then patches the visible list
 * according to the page filter mode and reports the outcome with a toast.
 */
package com.valrebex.suji.ui.home

import com.valrebex.suji.R
import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.data.model.PendingDateItem
import com.drake.brv.utils.models
import java.util.Locale

// 删除该日期的日记并更新列表
internal fun deleteDiaryEntry(
    item: DiaryItem,
    activity: HomeActivity,
    position: Int,
) {
    try {
        // 格式化 date
        val date = String.format(Locale.US, "%04d-%02d-%02d", item.year, item.month, item.day)

        // 调用 ViewModel 删除
        activity.viewModel.deleteDiary(item.id, date)

        // 更新 UI
        when (activity.currentFilterMode) {
            // In fold mode the row is removed outright, so later rows shift up by one.
            HomeActivity.PageFilterMode.FOLD -> {
                val adapter = activity.binding.recyclerView.adapter
                if (adapter != null) {
                    val models = activity.binding.recyclerView.models as? MutableList<Any> ?: return
                    // An out-of-range position, such as -1, leaves the list untouched even though
                    // the delete was already requested.
                    if (position >= 0 && position < models.size) {
                        models.removeAt(position)
                        adapter.notifyItemRemoved(position)
                    }
                }
            }
            // In these modes the row is kept and swapped for a pending placeholder with the same
            // day fields, so positions do not shift.
            HomeActivity.PageFilterMode.NUMBER,
            HomeActivity.PageFilterMode.PENDING,
            -> {
                val adapter = activity.binding.recyclerView.adapter
                if (adapter != null) {
                    val models = activity.binding.recyclerView.models as? MutableList<Any> ?: return
                    if (position >= 0 && position < models.size) {
                        val pendingItem =
                            PendingDateItem(
                                id = "pending_${item.year}_${item.month}_${item.day}",
                                dayNumber = item.dayNumber,
                                weekday = item.weekday,
                                isWeekend = item.isWeekend,
                                year = item.year,
                                month = item.month,
                                day = item.day,
                            )
                        models[position] = pendingItem
                        adapter.notifyItemChanged(position)
                    }
                }
            }
            else -> Unit
        }

        val message = activity.getString(R.string.home_delete_success)
        activity.showToast(message)
    } catch (e: Exception) {
        // Any failure from formatting, the ViewModel call or the adapter lands here and shows its
        // message instead of the success text.
        e.printStackTrace()
        activity.showToast("删除失败：${e.message}")
    }
}
