/*
 * Forwards a delete-button tap to HomeActivity, which shows a confirmation dialog for that diary
 * row.
 */
package com.valrebex.suji.ui.home

import com.valrebex.suji.data.model.DiaryItem
import com.drake.brv.BindingAdapter

internal class DeleteClickHandler(private val activity: HomeActivity) :
    (BindingAdapter.BindingViewHolder, Int) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        val item = holder.getModel<DiaryItem>()
        // modelPosition is the item's index among the adapter's models.
        activity.showDeleteConfirmDialog(item, holder.modelPosition)
    }
}
