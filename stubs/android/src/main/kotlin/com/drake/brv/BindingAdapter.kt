// Stand-in for BRV (com.drake.brv, not served by any registry here): a RecyclerView adapter that maps each model's
// type to an item layout (addType), inflates it, runs onBind and dispatches clicks on registered view ids.
package com.drake.brv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {

    /** Exact-class registrations: the model's class must equal the type's class. */
    val typePool: MutableMap<KType, Any.(Int) -> Int> = LinkedHashMap()

    /** Interface registrations: any model implementing the interface matches. */
    val interfacePool: MutableMap<KType, Any.(Int) -> Int> = LinkedHashMap()

    var rv: RecyclerView? = null
        private set

    private var bindBlock: (BindingViewHolder.() -> Unit)? = null
    private val clickBlocks = LinkedHashMap<Int, BindingViewHolder.(Int) -> Unit>()
    private val longClickBlocks = LinkedHashMap<Int, BindingViewHolder.(Int) -> Unit>()
    private var data: MutableList<Any?> = ArrayList()

    /** The adapter's own (mutable) copy of the list it shows; assigning replaces it and refreshes the list. */
    var models: List<Any?>?
        get() = data
        @JvmName("assignModels") set(value) {
            data = if (value == null) ArrayList() else ArrayList(value)
            notifyDataSetChanged()
        }

    /** Same as assigning [models]. */
    fun setModels(models: List<Any?>?) {
        this.models = models
    }

    val modelCount: Int get() = data.size

    fun <M> getModel(position: Int): M {
        @Suppress("UNCHECKED_CAST")
        return data[position] as M
    }

    inline fun <reified M> addType(@LayoutRes layout: Int) {
        addType<M> { layout }
    }

    inline fun <reified M> addType(noinline block: Any.(Int) -> Int) {
        val type = typeOf<M>()
        val cls = (type.classifier as? KClass<*>)?.java
        if (cls != null && cls.isInterface) interfacePool[type] = block else typePool[type] = block
    }

    fun onBind(block: BindingViewHolder.() -> Unit) {
        bindBlock = block
    }

    fun onClick(@IdRes vararg id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        for (i in id) clickBlocks[i] = block
    }

    fun onLongClick(@IdRes vararg id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        for (i in id) longClickBlocks[i] = block
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        val model = data[position] ?: error("BindingAdapter: null model at position $position")
        val cls = model.javaClass
        typePool.entries.firstOrNull { (it.key.classifier as? KClass<*>)?.java == cls }
            ?.let { return it.value.invoke(model, position) }
        interfacePool.entries.firstOrNull { (it.key.classifier as? KClass<*>)?.java?.isInstance(model) == true }
            ?.let { return it.value.invoke(model, position) }
        error("BindingAdapter: no layout registered for ${cls.name} (call addType)")
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        rv = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (rv === recyclerView) rv = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return BindingViewHolder(view).also { attachListeners(it) }
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder._data = data[position]
        bindBlock?.invoke(holder)
        // onClick may be registered from inside onBind: hook up ids this holder has not seen yet.
        attachListeners(holder)
    }

    private fun attachListeners(holder: BindingViewHolder) {
        for (id in clickBlocks.keys.toList()) {
            if (!holder.clickIds.add(id)) continue
            holder.itemView.findViewById<View>(id)?.setOnClickListener {
                clickBlocks[id]?.invoke(holder, id)
            }
        }
        for (id in longClickBlocks.keys.toList()) {
            if (!holder.longClickIds.add(id)) continue
            holder.itemView.findViewById<View>(id)?.setOnLongClickListener {
                val block = longClickBlocks[id] ?: return@setOnLongClickListener false
                block.invoke(holder, id)
                true
            }
        }
    }

    inner class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** The model bound to this row. */
        var _data: Any? = null
        internal val clickIds = HashSet<Int>()
        internal val longClickIds = HashSet<Int>()
        private var binding: ViewBinding? = null

        val adapter: BindingAdapter get() = this@BindingAdapter
        val model: Any? @JvmName("model") get() = _data

        /** Position of the model in [models]. */
        val modelPosition: Int
            get() = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: layoutPosition

        fun <M> getModel(): M {
            @Suppress("UNCHECKED_CAST")
            return _data as M
        }

        fun <M> getModelOrNull(): M? {
            @Suppress("UNCHECKED_CAST")
            return _data as? M
        }

        inline fun <reified VB : ViewBinding> getBinding(): VB = getBinding(VB::class.java)

        /** Binds [itemView] through the binding class's static bind(View), once per holder and class. */
        fun <VB : ViewBinding> getBinding(type: Class<VB>): VB {
            binding?.let { if (type.isInstance(it)) return type.cast(it)!! }
            val created = type.getMethod("bind", View::class.java).invoke(null, itemView)
            return type.cast(created)!!.also { binding = it }
        }
    }
}
