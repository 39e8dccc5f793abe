/*
 * Opens ShareActivity when a diary row's share button is tapped, passing that row's DiaryItem id.
 */
package com.valrebex.suji.ui.home

import android.content.Intent
import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.ui.share.ShareActivity
import com.drake.brv.BindingAdapter

internal class ShareClickHandler(private val activity: HomeActivity) :
    (BindingAdapter.BindingViewHolder, Int) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        val item = holder.getModel<DiaryItem>()
        val intent = Intent(activity, ShareActivity::class.java)
        // Uses the same "diary_id" key that DiaryClickHandler passes to the editor.
        intent.putExtra("diary_id", item.id)
        activity.startActivity(intent)
    }
}
