package com.valrebex.suji.data.model

import android.view.View

/**
 * 设置项
 */
data class SettingEntry(
    val id: String,
    val iconRes: Int,
    val title: String,
    val subtitle: String? = null,
    val tag: String? = null,
    val showArrow: Boolean = false,
    val hasSwitch: Boolean = false,
    val switchOn: Boolean = false,
    val isEnabled: Boolean = true,
    val showVipBadge: Boolean = false,
    val showTipsIcon: Boolean = false,
    val onClick: (() -> Unit)? = null,
    val onSwitchChange: ((Boolean) -> Unit)? = null,
    val onTipsClick: ((View) -> Unit)? = null,
    val onSubtitleClick: (() -> Unit)? = null
) : SettingItem()
