/*
 * Records a changed user entity, which may be null, on the activity and then reloads settings from
 * it.
 */
package com.valrebex.suji.ui.settings

import android.util.Log
import com.valrebex.suji.data.local.entity.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SettingsActivity.applyUserEntity(entity: UserEntity?) {
    Log.d(
        "SettingsActivity",
        "[监听] 用户状态变化: cloudSync=${entity?.cloudSync}, subscribeStatus=${entity?.subscribeStatus}"
    )
    currentUser = entity
    // The reload runs on the main dispatcher, whatever thread the caller is on.
    withContext(Dispatchers.Main) {
        reloadSettingsOnUserChange()
    }
}
