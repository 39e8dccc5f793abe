/*
 * Only the first read of contentIfNotHandled returns the wrapped value, and later reads get null;
 * handle runs its callback on that first read only.
 */
package com.valrebex.suji.utils

/**
 * 一次性事件：内容只交给第一个读取 [contentIfNotHandled] 的观察者。
 */
open class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }
}

inline fun <T> Event<T>.handle(handler: (T) -> Unit) {
    contentIfNotHandled?.let(handler)
}
