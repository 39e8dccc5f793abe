package com.valrebex.suji.data.model

import android.view.View

/**
 * 设置项
 */
data class SettingEntry(
    val id: String,
    val iconRes: Int,
    val label: String,
    val statusText: String? = null,
    val rightAreaText: String? = null,
    val arrowDraw: Boolean = false,
    val showSwitch: Boolean = false,
    val isOn: Boolean = false,
    val switchEnabled: Boolean = true,
    val showPremiumBadge: Boolean = false,
    val showActionButton: Boolean = false,
    val onClick: (() -> Unit)? = null,
    val onSwitchChange: ((Boolean) -> Unit)? = null,
    val onActionClick: ((View) -> Unit)? = null,
    val onStatusClick: (() -> Unit)? = null
) : SettingItem()
