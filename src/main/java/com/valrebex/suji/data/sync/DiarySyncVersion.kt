/*
 * Allows marking a diary as synced only when the uploaded timestamp exactly equals the current
 * one.
 */
package com.valrebex.suji.data.sync

object DiarySyncVersion {
    fun canMarkSynced(uploadedModifiedAt: Long, currentModifiedAt: Long): Boolean =
        uploadedModifiedAt == currentModifiedAt
}
