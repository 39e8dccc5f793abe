/*
 * Configures a BRV BindingAdapter for the home list. It registers a layout for each of the three
 * row model types, installs the shared bind callback, and wires four child-view ids to their click
 * handlers. The diary layout is supplied by the caller, while the pending and tomorrow layouts are
 * fixed resources. Every handler receives the same HomeActivity.
 */
package com.valrebex.suji.ui.home

import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.data.model.PendingDateItem
import com.valrebex.suji.data.model.TomorrowItem
import com.drake.brv.BindingAdapter

internal class RecyclerSetup(
    private val diaryLayoutId: Int,
    private val activity: HomeActivity,
) : (BindingAdapter, androidx.recyclerview.widget.RecyclerView) -> Unit {
    override fun invoke(adapter: BindingAdapter, recyclerView: androidx.recyclerview.widget.RecyclerView) {
        // Modifier.isInterface reads the Java class flags. An interface model goes into
        // interfacePool and a class into typePool, each keyed by its Kotlin type. For example, if
        // DiaryItem is a class, the else branch registers ItemLayoutProvider2 with diaryLayoutId.
        if (java.lang.reflect.Modifier.isInterface(DiaryItem::class.java.modifiers))
            adapter.interfacePool.put(kotlin.reflect.typeOf<DiaryItem>(), ItemLayoutProvider1(diaryLayoutId))
        else
            adapter.typePool.put(kotlin.reflect.typeOf<DiaryItem>(), ItemLayoutProvider2(diaryLayoutId))

        val pendingLayoutId = com.valrebex.suji.R.layout.item_pending
        if (java.lang.reflect.Modifier.isInterface(PendingDateItem::class.java.modifiers))
            adapter.interfacePool.put(kotlin.reflect.typeOf<PendingDateItem>(), ItemLayoutProvider3(pendingLayoutId))
        else
            adapter.typePool.put(kotlin.reflect.typeOf<PendingDateItem>(), ItemLayoutProvider4(pendingLayoutId))

        val tomorrowLayoutId = com.valrebex.suji.R.layout.item_tomorrow
        if (java.lang.reflect.Modifier.isInterface(TomorrowItem::class.java.modifiers))
            adapter.interfacePool.put(kotlin.reflect.typeOf<TomorrowItem>(), ItemLayoutProvider5(tomorrowLayoutId))
        else
            adapter.typePool.put(kotlin.reflect.typeOf<TomorrowItem>(), ItemLayoutProvider6(tomorrowLayoutId))

        // A single bind callback covers all three types and switches on the model type itself.
        adapter.onBind(OnBindHandler(activity))
        // layoutContent opens the editor, tvPending opens the editor for a date, btnShare opens
        // sharing, and btnDelete shows the confirm dialog. Each handler reads the row's model as
        // one specific type, so each id must only appear in layouts whose model is that type.
        adapter.onClick(com.valrebex.suji.R.id.layoutContent, block = DiaryClickHandler(activity))
        adapter.onClick(com.valrebex.suji.R.id.tvPending, block = PendingClickHandler(activity))
        adapter.onClick(com.valrebex.suji.R.id.btnShare, block = ShareClickHandler(activity))
        adapter.onClick(com.valrebex.suji.R.id.btnDelete, block = DeleteClickHandler(activity))
    }
}
