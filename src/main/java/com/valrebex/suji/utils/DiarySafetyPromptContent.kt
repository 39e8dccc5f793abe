package com.valrebex.suji.utils

/**
 * Holds the title, message and button texts for the diary safety dialog. membership builds the
 * subscribe prompt and puts the user's total diary count into its message. cloudSync builds the
 * fixed prompt for a subscriber whose automatic sync is off.
 */
data class DiarySafetyPromptContent(
    val title: String,
    val message: String,
    val cancelText: String,
    val confirmText: String
) {
    companion object {
        fun membership(totalDiaryCount: Int): DiarySafetyPromptContent {
            return DiarySafetyPromptContent(
                title = "让日记更安心地保存",
                message = "你已经写下 ${totalDiaryCount}篇日记了。\n" +
                    "开启自动同步后，日记会自动备份，换设备或重新安装App时可轻松恢复。订阅会员即可开启自动同步。",
                cancelText = "暂不",
                confirmText = "开启自动同步"
            )
        }

        fun cloudSync(): DiarySafetyPromptContent {
            return DiarySafetyPromptContent(
                title = "自动同步还未开启",
                message = "你已拥有自动同步功能，但当前还没有开启。\n" +
                    "开启后，日记会自动备份，换设备或重新安装 App 时也能更轻松地恢复。",
                cancelText = "暂不",
                confirmText = "立即开启"
            )
        }
    }
}
