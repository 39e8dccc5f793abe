/*
 * Opens DiaryEditorActivity with no extras, unlike the row handlers, which pass a diary id or a
 * date.
 */
package com.valrebex.suji.ui.home

import android.content.Intent
import com.valrebex.suji.ui.editor.DiaryEditorActivity

internal class NewDiaryPopupAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, DiaryEditorActivity::class.java))
    }
}
