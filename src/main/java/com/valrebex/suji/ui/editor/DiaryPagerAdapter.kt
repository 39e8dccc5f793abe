/*
 * Feeds ViewPager2 one DiaryPageFragment per position, showing a single page even when the diary
 * count is zero. setItemCount reports only the tail range that was added or removed.
 */
package com.valrebex.suji.ui.editor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class DiaryPagerAdapter(
    activity: FragmentActivity,
    private var diaryCount: Int
) : FragmentStateAdapter(activity) {

    // 일기가 없어도 최소 한 페이지는 보여줌
    override fun getItemCount(): Int = diaryCount.coerceAtLeast(1)

    /**
     * 只通知增减的页：FragmentStateAdapter 不允许已挂载的页被整体重绑（notifyDataSetChanged 会触发）。
     */
    fun setItemCount(count: Int) {
        // Compares clamped counts: going from 0 to 3 diaries means 1 to 3 pages, so 2 pages are
        // inserted at 1; going from 3 to 0 removes positions 1 and 2.
        val oldCount = itemCount
        diaryCount = count
        if (itemCount > oldCount) notifyItemRangeInserted(oldCount, itemCount - oldCount)
        else if (itemCount < oldCount) notifyItemRangeRemoved(itemCount, oldCount - itemCount)
    }

    override fun createFragment(position: Int): Fragment {
        // Only the position is passed; the fragment loads its own content.
        return DiaryPageFragment.newInstance(position)
    }
}
