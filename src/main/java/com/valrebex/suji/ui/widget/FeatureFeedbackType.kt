/*
 * Pairs each feature topic with the title and message string resources that FeatureFeedbackDialog
 * shows.
 */
package com.valrebex.suji.ui.widget

import androidx.annotation.StringRes

import com.valrebex.suji.R

enum class FeatureFeedbackType(
    @param:StringRes val titleRes: Int,
    @param:StringRes val messageRes: Int,
) {
    PAPER(
        titleRes = R.string.more_paper_title,
        messageRes = R.string.more_paper_message
    ),
    FONT(
        titleRes = R.string.more_font_title,
        messageRes = R.string.more_font_message
    )
}
