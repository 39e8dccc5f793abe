/*
 * Returns the same layout id for every model and position.
 */
package com.valrebex.suji.ui.settings

/**
 * Adapter 布局映射。
 */
private class SettingsLayoutType3(private val layout: Int) : (Any, Int) -> Int {
    override fun invoke(model: Any, position: Int): Int = layout
}
