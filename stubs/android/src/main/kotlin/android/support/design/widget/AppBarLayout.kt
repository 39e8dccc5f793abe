// Stand-in for the old support design library's AppBarLayout (not served by any registry here).
// refresh-layout-kernel only checks whether its content is one, to follow its offset; the app has none.
package android.support.design.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class AppBarLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnOffsetChangedListener {
        fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int)
    }

    private val listeners = mutableListOf<OnOffsetChangedListener>()

    fun addOnOffsetChangedListener(listener: OnOffsetChangedListener) {
        listeners += listener
    }
}
