package com.valrebex.suji.data.model

/**
 * 间距
 */
data class SettingSpacer(val heightDp: Int = 24) : SettingItem()
