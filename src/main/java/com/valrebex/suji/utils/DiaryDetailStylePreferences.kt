package com.valrebex.suji.utils

import android.content.Context
import com.valrebex.suji.data.model.ShareStyle

/**
 * Stores the chosen diary detail style as its styleId and defaults to STYLE_EDITOR when nothing is
 * stored. Only STYLE_EDITOR is usable without the subscription_active flag, and getAvailable falls
 * back to it for any locked choice. A stored premium style therefore stays saved but unused until
 * that flag is true. reset clears the key, which restores the default.
 */
object DiaryDetailStylePreferences {
    private const val KEY = "diary_detail_style"

    val styles = listOf(
        ShareStyle.STYLE_EDITOR,
        ShareStyle.STYLE_CALENDAR,
        ShareStyle.STYLE_QUOTE,
        ShareStyle.STYLE_SIMPLE_LINES,
        ShareStyle.STYLE_CLASSIC_HORIZONTAL
    )

    fun get(context: Context): ShareStyle {
        return ShareStyle.fromId(
            SharedPreferencesHelper.getInt(context, KEY, ShareStyle.STYLE_EDITOR.styleId)
        )
    }

    fun canUse(context: Context, style: ShareStyle): Boolean {
        return style == ShareStyle.STYLE_EDITOR ||
            SharedPreferencesHelper.getBoolean(context, "subscription_active", false)
    }

    fun getAvailable(context: Context): ShareStyle {
        val style = get(context)
        return if (canUse(context, style)) style else ShareStyle.STYLE_EDITOR
    }

    fun set(context: Context, style: ShareStyle) {
        SharedPreferencesHelper.putInt(context, KEY, style.styleId)
    }

    fun reset(context: Context) {
        SharedPreferencesHelper.remove(context, KEY)
    }
}
