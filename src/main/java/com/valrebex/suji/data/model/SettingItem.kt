package com.valrebex.suji.data.model

/**
 * 设置页面的基类
 */
sealed class SettingItem
