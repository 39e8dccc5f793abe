/*
 * Holds a user profile as plain strings plus the raw response text, and picks one avatar URL.
 */
package com.valrebex.suji.utils

data class QQUserInfo(
    val nickname: String,
    val figureUrl: String,
    val figureUrl1: String,
    val figureUrl2: String,
    val figureUrlQQ1: String,
    val figureUrlQQ2: String,
    val gender: String,
    val province: String,
    val city: String,
    val year: String,
    val rawResponse: String
) {
    /**
     * Returns the first non-empty of figureUrlQQ2, figureUrl2, figureUrlQQ1 and figureUrl1, and
     * otherwise figureUrl, even when it is empty.
     */
    fun getAvatarUrl(): String {
        return figureUrlQQ2.ifEmpty {
            figureUrl2.ifEmpty {
                figureUrlQQ1.ifEmpty {
                    figureUrl1.ifEmpty { figureUrl }
                }
            }
        }
    }
}
