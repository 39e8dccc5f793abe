/*
 * Text alignment keyed by an integer id, with a lookup from id and a cyclic next().
 */
package com.valrebex.suji.data.model

/**
 * 文本对齐方式枚举
 */
enum class TextAlignment(val id: Int) {
    LEFT(0),
    CENTER(1),
    RIGHT(2);
    
    companion object {
        fun fromId(id: Int): TextAlignment {
            // Unknown ids, for example 7, map to LEFT instead of throwing.
            return values().find { it.id == id } ?: LEFT
        }
    }
    
    /**
     * 获取下一个对齐方式（循环）
     */
    fun next(): TextAlignment {
        return when (this) {
            LEFT -> CENTER
            CENTER -> RIGHT
            RIGHT -> LEFT
        }
    }
}
