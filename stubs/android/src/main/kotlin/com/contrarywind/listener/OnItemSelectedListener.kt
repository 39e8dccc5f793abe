// Stand-in for the contrarywind wheelview (com.contrarywind, not served by any registry here): told the index a
// WheelView settles on after the user scrolls or flings it.
package com.contrarywind.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
