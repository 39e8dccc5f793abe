/*
 * Declares an internal class with no body, members or supertype.
 */
package com.valrebex.suji.ui.widget

internal class LayoutOnlySeparatorSpan
