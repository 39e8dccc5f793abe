/*
 * Acts on the server reply to turning cloud sync off, either updating the local user or showing
 * the error.
 */
package com.valrebex.suji.ui.settings

import com.valrebex.suji.R
import com.valrebex.suji.data.model.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

suspend fun SettingsActivity.handleCloudSyncResponse(response: Response<BaseResponse<Any>>) {
    // Needs both HTTP success and a true body flag; a null body counts as failure.
    if (response.isSuccessful && response.body()?.isSuccess == true) {
        withContext(Dispatchers.IO) {
            disableCloudSyncLocally()
        }
        showToast(getString(R.string.settings_cloud_sync) + ": 已关闭")
    } else {
        showToast(response.body()?.errorMessage ?: "设置失败")
        loadSettings()
    }
}
