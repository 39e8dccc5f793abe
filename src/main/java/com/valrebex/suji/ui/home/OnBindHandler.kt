/*
 * Binds each recycler row according to the runtime type of its model. DiaryItem rows are delegated
 * to HomeActivity.bindDiaryItem, while PendingDateItem and TomorrowItem rows are styled here. A
 * pending row's label depends on HomeActivity.currentFilterMode as read at bind time.
 */
package com.valrebex.suji.ui.home

import android.widget.TextView
import com.valrebex.suji.R
import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.data.model.PendingDateItem
import com.valrebex.suji.data.model.TomorrowItem
import com.valrebex.suji.utils.FontManager
import com.drake.brv.BindingAdapter

internal class OnBindHandler(private val activity: HomeActivity) :
    (BindingAdapter.BindingViewHolder) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        val item = holder.getModel<Any>()
        // Models of any other type fall through without any binding.
        when (item) {
            is DiaryItem -> {
                activity.bindDiaryItem(item, holder.itemView)
            }
            is PendingDateItem -> {
                val tvPending = holder.itemView.findViewById<TextView>(R.id.tvPending)
                // This when has no else branch, so adding a PageFilterMode value will not compile
                // until a branch is added here; FOLD mode leaves the label blank.
                tvPending.text = when (activity.currentFilterMode) {
                    HomeActivity.PageFilterMode.NUMBER -> item.dayNumber
                    HomeActivity.PageFilterMode.FOLD -> ""
                    HomeActivity.PageFilterMode.PENDING -> activity.getString(R.string.home_pending)
                }
                // Fonts are reapplied on every bind because the row's view may have been recycled
                // from another row.
                FontManager.applyFontToView(activity, tvPending)
                FontManager.applyHelperFont(activity, tvPending, FontManager.HelperFontType.MINGCHAO)

                // 周末高亮
                if (item.isWeekend)
                    // Both branches set a color, because a recycled view would otherwise keep the
                    // color of whichever row it showed before.
                    tvPending.setTextColor(activity.resources.getColor(R.color.home_pending_highlight, activity.theme))
                else
                    tvPending.setTextColor(activity.resources.getColor(R.color.home_pending_normal, activity.theme))
            }
            is TomorrowItem -> {
                // Tomorrow rows get only their fonts; their text is not touched here.
                val tvTomorrow = holder.itemView.findViewById<TextView>(R.id.tvTomorrow)
                FontManager.applyFontToView(activity, tvTomorrow)
                FontManager.applyHelperFont(activity, tvTomorrow, FontManager.HelperFontType.MINGCHAO)
            }
        }
    }
}
