/*
 * Declares a private singleton with no members, visible only inside this file.
 */
package com.valrebex.suji.ui.settings

private object MoreFontEntry
