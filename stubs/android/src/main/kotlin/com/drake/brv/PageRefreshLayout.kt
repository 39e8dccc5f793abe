// Stand-in for BRV (com.drake.brv, not served by any registry here): a SmartRefreshLayout with block-style
// refresh / load-more callbacks, a page index and early ("preload") load-more for a RecyclerView inside it.
package com.drake.brv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

open class PageRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SmartRefreshLayout(context, attrs) {

    /** Page number: reset to [startIndex] by a refresh, increased by each load-more. */
    var index = 1
    var startIndex = 1
    private var preloadIndex = 3
    private var refreshBlock: (PageRefreshLayout.() -> Unit)? = null
    private var loadMoreBlock: (PageRefreshLayout.() -> Unit)? = null

    fun setPreloadIndex(index: Int) {
        preloadIndex = index
    }

    fun getPreloadIndex(): Int = preloadIndex

    fun onRefresh(block: PageRefreshLayout.() -> Unit): PageRefreshLayout {
        refreshBlock = block
        setOnRefreshListener {
            index = startIndex
            refreshBlock?.invoke(this)
        }
        return this
    }

    fun onLoadMore(block: PageRefreshLayout.() -> Unit): PageRefreshLayout {
        loadMoreBlock = block
        setOnLoadMoreListener {
            index++
            loadMoreBlock?.invoke(this)
        }
        return this
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findRecycler(this)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy <= 0 || preloadIndex <= 0 || !mEnableLoadMore || !mEnableAutoLoadMore) return
                if (state != RefreshState.None || loadMoreBlock == null) return
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val count = recyclerView.adapter?.itemCount ?: return
                if (count > 0 && lm.findLastVisibleItemPosition() >= count - 1 - preloadIndex) autoLoadMore()
            }
        })
    }

    private fun findRecycler(v: View): RecyclerView? {
        if (v is RecyclerView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findRecycler(v.getChildAt(i))?.let { return it }
        return null
    }
}
