package com.valrebex.suji.utils

/**
 * 会话失效事件的原子"认领门"。
 *
 * 多个调用方可能同时观测到"会话已失效"，此门确保每次失效事件只有第一个调用方被放行。
 * 调用 [reset] 之后，下一次失效事件可以再次被认领。
 */
class SessionInvalidationGate {

    private var claimed = false

    /**
     * 尝试认领当前的失效事件。尚未被认领时返回 true，调用者应继续处理该失效；
     * 已被认领时返回 false。
     */
    @Synchronized
    fun tryClaim(): Boolean {
        if (claimed) return false
        claimed = true
        return true
    }

    /** 在新的登录会话开始时调用，以便下一次失效可以再次触发。 */
    @Synchronized
    fun reset() {
        claimed = false
    }
}
