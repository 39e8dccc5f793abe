/*
 * Opens DiaryEditorActivity when a pending date label is tapped, passing the row's date as
 * separate year, month and day extras.
 */
package com.valrebex.suji.ui.home

import android.content.Intent
import com.valrebex.suji.data.model.PendingDateItem
import com.valrebex.suji.ui.editor.DiaryEditorActivity
import com.drake.brv.BindingAdapter

internal class PendingClickHandler(private val activity: HomeActivity) :
    (BindingAdapter.BindingViewHolder, Int) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        val item = holder.getModel<PendingDateItem>()
        val intent = Intent(activity, DiaryEditorActivity::class.java)
        // No "diary_id" is set, so the editor receives only the date, unlike with
        // DiaryClickHandler.
        intent.putExtra("year", item.year)
        intent.putExtra("month", item.month)
        intent.putExtra("day", item.day)
        activity.startActivity(intent)
    }
}
