/*
 * Names the two safety prompts, and each one has its own counter in DiarySafetyPromptTracker.
 */
package com.valrebex.suji.utils

enum class DiarySafetyPromptType {
    MEMBERSHIP,
    CLOUD_SYNC
}
