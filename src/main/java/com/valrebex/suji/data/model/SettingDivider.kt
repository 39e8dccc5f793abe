package com.valrebex.suji.data.model

/**
 * 分割线
 */
object SettingDivider : SettingItem()
