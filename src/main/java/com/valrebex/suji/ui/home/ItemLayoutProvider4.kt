/*
 * Layout callback for class-type PendingDateItem; always returns its stored layout.
 */
package com.valrebex.suji.ui.home

class ItemLayoutProvider4(private val layout: Int) : (Any, Int) -> Int {
    override fun invoke(model: Any, position: Int): Int = layout
}
