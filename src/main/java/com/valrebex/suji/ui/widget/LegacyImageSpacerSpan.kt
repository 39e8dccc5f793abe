package com.valrebex.suji.ui.widget

/**
 * Marks the spacer character that older versions put after an image block; no state.
 */
internal class LegacyImageSpacerSpan
