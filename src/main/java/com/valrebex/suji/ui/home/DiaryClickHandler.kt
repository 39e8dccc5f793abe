/*
 * Opens DiaryEditorActivity when a diary row's content is tapped, passing that row's DiaryItem id
 * as an extra.
 */
package com.valrebex.suji.ui.home

import android.content.Intent
import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.ui.editor.DiaryEditorActivity
import com.drake.brv.BindingAdapter

internal class DiaryClickHandler(private val activity: HomeActivity) :
    (BindingAdapter.BindingViewHolder, Int) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        val item = holder.getModel<DiaryItem>()
        val intent = Intent(activity, DiaryEditorActivity::class.java)
        // The key must match what DiaryEditorActivity reads; ShareClickHandler sends the same key
        // to ShareActivity.
        intent.putExtra("diary_id", item.id)
        activity.startActivity(intent)
    }
}
