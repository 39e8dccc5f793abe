/*
 * View helpers toggle between VISIBLE and GONE, never INVISIBLE, so hidden views give up their
 * layout space.
 */
package com.valrebex.suji.utils

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * 显示视图
 */
fun View.show() {
    visibility = View.VISIBLE
}

/**
 * 隐藏视图
 */
fun View.hide() {
    visibility = View.GONE
}

/**
 * 设置视图可见性
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * 观察者只触发一次
 */
fun <T> LiveData<T>.observeOnce(
    owner: LifecycleOwner,
    observer: Observer<T>
) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            observer.onChanged(value)
            // Unregisters after the first delivered value, which may be the current value
            // delivered on subscribing.
            removeObserver(this)
        }
    })
}
