package com.callalin.platform.ui.obd.worker

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.model.NUIObdDownloadInformation
import com.callalin.platform.ui.obd.model.NUIObdDownloadResult
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 다운로드 데이터를 전송하는 sharedFlow
 */
@ExcludeFromDocs
internal object NUIObdDownloadSharedFlow {

    // 다운로드된 Worker에서 emit 하는 데이터
    private val _onProgress = MutableSharedFlow<NUIObdDownloadInformation>(replay = 0, extraBufferCapacity = 1)
    /**
     * Zero replay plus one buffer slot means tryEmit never suspends. With no collector the value
     * is discarded, and if a collector has not taken the previous value, tryEmit returns false and
     * the new one is lost.
     */
    private val _onDownloaded = MutableSharedFlow<Pair<String, String>>(replay = 0, extraBufferCapacity = 1)
    private val _onResult = MutableSharedFlow<NUIObdDownloadResult>(replay = 0, extraBufferCapacity = 1)

    // 다운로드 상태 데이터 sharedFlow
    // 다운로드된 Worker에서 emit 하지 않는다.
    // 외부에서 접근 가능하다.
    val onProgress: SharedFlow<NUIObdDownloadInformation> = _onProgress.asSharedFlow()
    val onDownloaded: SharedFlow<Pair<String, String>> = _onDownloaded.asSharedFlow()
    val onResult: SharedFlow<NUIObdDownloadResult> = _onResult.asSharedFlow()

    // 다운로드 진행 시 다운로드 된 용량을 계산하기 위한 변수
    val downloadedBytes = AtomicLong(0)
    val downloadedFileCount = AtomicInteger(0)

    // OnProgress Emit 허용 여부
    // 다운로드 완료, 실패, 설치 전 실패에 의해 다운로드가 완료 되었을 때 emit 금지하기 위함
    private val isEmitAllowed = AtomicBoolean(true)

    /**
     * 다운로드 상태 정보 emit
     */
    fun emitDownloaded(fileName: String, path: String) {
        if (isEmitAllowed.get()) {
            _onDownloaded.tryEmit(Pair(fileName, path))
        }
    }

    /**
     * 다운로드 상태 정보 emit
     */
    fun emitProgress(size: Long, incrementFileCount: Boolean) {

        if (isEmitAllowed.get()) {
            _onProgress.tryEmit(
                NUIObdDownloadInformation(
                    downloadedBytes = downloadedBytes.addAndGet(size),
                    totalBytes = NUIObd.downloadInformation.totalBytes,
                    downloadedFileCount = run {
                        if (incrementFileCount) downloadedFileCount.incrementAndGet()
                        else downloadedFileCount.get()
                    },
                    totalFileCount = NUIObd.downloadInformation.totalFileCount,
                )
            )
        }
    }

    /**
     * 다운로드 결과가 emit 될 때는 다운로드 진행 상태에 대한 emit을 금지시킨다.
     */
    fun emitResult(downloadResult: NUIObdDownloadResult) {
        // Cleared before the result goes out, so progress and downloaded events are dropped from
        // here on. It stays false until initialize() runs again.
        isEmitAllowed.set(false)

        _onProgress.resetReplayCache()
        _onDownloaded.resetReplayCache()

        _onResult.tryEmit(downloadResult)
    }

    /**
     * obd 다운로드를 최초 시작할 때 defaultData 설정
     */
    fun initialize() {
        // Must run before each new download, or counts carry over and emits stay blocked after the
        // previous result.
        downloadedBytes.set(0)
        downloadedFileCount.set(0)
        isEmitAllowed.set(true)
    }
}
