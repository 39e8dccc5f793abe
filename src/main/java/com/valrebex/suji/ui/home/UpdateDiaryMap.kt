/*
 * Rebuilds the activity's day-keyed diary map from a list of entities, then refreshes the list.
 */
package com.valrebex.suji.ui.home

import com.valrebex.suji.data.local.entity.DiaryEntity

// 更新日记数据并刷新UI
internal fun updateDiaryMap(
    diaries: List<DiaryEntity>,
    activity: HomeActivity,
) {
    // 将日记列表转换为以日为 key 的 Map（日从日期中提取，无法解析时为 0）
    val map =
        diaries
            .associateBy { diary ->
                val dayStr = diary.date.split("-").getOrNull(2)
                // When two diaries share a day number, the later one in the list wins.
                dayStr?.toIntOrNull() ?: 0
            }
    activity.diaryMap = map
    // 刷新列表显示
    activity.refreshListData()
}
