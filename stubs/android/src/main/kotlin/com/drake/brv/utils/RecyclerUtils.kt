// Stand-in for BRV (com.drake.brv, not served by any registry here): RecyclerView extensions that set a layout
// manager, install a BindingAdapter and read/replace its models.
package com.drake.brv.utils

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter

fun RecyclerView.linear(
    @RecyclerView.Orientation orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false,
): RecyclerView {
    layoutManager = LinearLayoutManager(context, orientation, reverseLayout)
    return this
}

/** Builds a BindingAdapter with [block] and installs it (with a vertical linear layout if none is set). */
fun RecyclerView.setup(block: BindingAdapter.(RecyclerView) -> Unit): BindingAdapter {
    val adapter = BindingAdapter()
    adapter.block(this)
    if (layoutManager == null) linear()
    this.adapter = adapter
    return adapter
}

/** The installed BindingAdapter; fails if setup was not called. */
val RecyclerView.bindingAdapter: BindingAdapter
    get() = adapter as? BindingAdapter ?: error("RecyclerView has no BindingAdapter: call setup first")

/** Models of the installed BindingAdapter (null when there is none); assigning replaces them. */
var RecyclerView.models: List<Any?>?
    get() = (adapter as? BindingAdapter)?.models
    @JvmName("assignModels") set(value) {
        bindingAdapter.models = value
    }

fun RecyclerView.setModels(models: List<Any?>?) {
    bindingAdapter.models = models
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
inline fun <reified M> BindingAdapter.addType(@LayoutRes layout: Int) = addType<M>(layout)
