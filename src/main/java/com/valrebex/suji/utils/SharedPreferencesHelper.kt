/*
 * Thin wrappers over one private SharedPreferences file: each getter returns its default when the
 * key is absent, and each writer commits with apply.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 工具，所有键存于 [Constants.PREF_NAME]。
 */
object SharedPreferencesHelper {

    /**
     * Uses the application context, so the same file is used whichever activity or service passes
     * its context.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean =
        prefs(context).getBoolean(key, defaultValue)

    /**
     * The ?: turns the platform's nullable result into a non-null String.
     */
    fun getString(context: Context, key: String, defaultValue: String): String =
        prefs(context).getString(key, defaultValue) ?: defaultValue

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun getInt(context: Context, key: String, defaultValue: Int): Int = prefs(context).getInt(key, defaultValue)

    fun getLong(context: Context, key: String, defaultValue: Long): Long = prefs(context).getLong(key, defaultValue)

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after it sees the new value.
     */
    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    fun contains(context: Context, key: String): Boolean = prefs(context).contains(key)

    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()

    /**
     * Removes every key in the file, including the privacy agreement flag and the pending session
     * prompt.
     */
    fun clear(context: Context) = prefs(context).edit().clear().apply()
}
