/*
 * The remote copy wins only when it is strictly newer, so equal timestamps keep the local copy.
 */
package com.valrebex.suji.data.sync

object DiaryMergePolicy {
    fun shouldUseRemote(remoteModifiedAt: Long, localModifiedAt: Long): Boolean =
        remoteModifiedAt > localModifiedAt
}
