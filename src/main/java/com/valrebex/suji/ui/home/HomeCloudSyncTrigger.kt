package com.valrebex.suji.ui.home

/**
 * 홈 복귀 시 동기화 트리거.
 * - 로그인 상태일 때만 동기화를 요청한다.
 */
class HomeCloudSyncTrigger(
    private val isLoggedIn: () -> Boolean,
    private val requestSync: (reason: String) -> Unit
) {
    fun onHomeResumed() {
        // Logged out means no sync request, so requestSync never runs here.
        if (!isLoggedIn()) return
        requestSync("home_resumed")
    }
}
