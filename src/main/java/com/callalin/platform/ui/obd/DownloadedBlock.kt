package com.callalin.platform.ui.obd

import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow

/**
 * 다운로드 결과를 전달(결과에 따른 신고로그 X)
 */
internal suspend fun collectDownloaded(onDownloaded: (String, String) -> Unit) {
    // collect delivers every result in order. None is dropped for a newer one.
    NUIObdDownloadSharedFlow.onDownloaded.collect {
        onDownloaded(it.first, it.second)
    }
}
