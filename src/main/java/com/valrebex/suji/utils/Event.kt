package com.valrebex.suji.utils

/**
 * The handler runs only when contentIfNotHandled is non-null.
 */
inline fun <T> Event<T>.handle(handler: (T) -> Unit) {
    contentIfNotHandled?.let(handler)
}
