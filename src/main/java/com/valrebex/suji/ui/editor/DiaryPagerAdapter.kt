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

    fun setItemCount(count: Int) {
        diaryCount = count
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        // When diaryCount is 0, page 0 is still created for an index with no diary.
        return DiaryPageFragment.newInstance(position)
    }
}
