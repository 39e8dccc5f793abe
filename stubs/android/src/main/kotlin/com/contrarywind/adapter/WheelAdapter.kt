// Stand-in for the contrarywind wheelview (com.contrarywind, not served by any registry here): the data source
// of a WheelView.
package com.contrarywind.adapter

interface WheelAdapter<T> {
    fun getItemsCount(): Int
    fun getItem(index: Int): T
    fun indexOf(o: T): Int
}
