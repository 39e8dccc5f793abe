/*
 * Gives each grid item left and right offsets chosen from its column, and a top or bottom offset
 * from whether it sits in the first row, so that all gaps come out equal.
 */
package com.valrebex.suji.ui.picker

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格等间距：列间与行间留 [spacing] 像素；[includeEdge] 为 true 时四周也留同样的间距。
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // The column is taken from the position alone, so every item is treated as filling one
        // span.
        val column = position % spanCount
        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: the columns get left/right 30/10, 20/20 and
            // 10/30, so the outer edges are 30 and each inner gap is 10+20 = 30; integer division
            // truncates when spacing is not a multiple of spanCount.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // The same three columns get 0/20, 10/10 and 20/0, which keeps the inner gaps at 30
            // and leaves the outer sides empty.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
