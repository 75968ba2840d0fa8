/*
 * Runs each OBD step (setup, build and resource checks, download, validation and housekeeping)
 * through one object that delegates to NUIObd and keeps the shared NUIObdStateMachine in step. A
 * guarded call first writes a plex log entry and asks the state machine to begin its step. On a
 * non-success code it reports that error and stops; otherwise it forwards to NUIObd and turns the
 * callback values into NPObd result objects. Each callback moves the state machine with success,
 * rollback or reset, and listeners are posted with MainScope().launch, so they run on the main
 * dispatcher rather than on NUIObd's callback thread. The state each step hands to begin matches
 * one an earlier step records: initialize leaves Initialize, checkBuildVersion records
 * CheckBuildVersion, checkResource records CheckResource, and downloadResource records
 * CheckBuildVersion again.
 */
package kr.co.callalin.npaccount.obd

import android.content.Context
import android.content.Intent

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.NUIObdErrorCode
import com.callalin.platform.ui.obd.NUIObdStateMachine
import com.callalin.platform.ui.obd.log.NUIObdPlexLog

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.obd.listener.NPObdCheckBuildVersionResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceProgressListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceVersionResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceDownloadedListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceProgressListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdGetExecutionInfoResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdValidateResourceProgressListener
import kr.co.callalin.npaccount.obd.result.NPObdCheckBuildVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdDownloadResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdGetExecutionInfoResult
import kr.co.callalin.npaccount.obd.result.model.NPObdBuildVersionStatus
import kr.co.callalin.npaccount.obd.result.model.NPObdCheckResourceProgress
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadInformation
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceDownloaded
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceProgress
import kr.co.callalin.npaccount.obd.result.model.NPObdResourceStatus
import kr.co.callalin.npaccount.obd.result.model.NPObdValidateResourceProgress
import kr.co.callalin.toy.listener.NPListener

/**
 * Keeps no fields of its own; every guarded method reads and updates the step tracking held by
 * NUIObdStateMachine, so calls made from anywhere share that one state.
 */
object NPObd {
    /**
     * checkBuildVersion 빌드 버전 체크를 시작합니다.
     *
     * @param applicationContext  빌드 버전를 체크할 애플리케이션 컨텍스트
     * @param listener 호출 결과 처리 리스너
     */
    fun checkBuildVersion(applicationContext: Context, listener: NPObdCheckBuildVersionResultListener) {
        // Logged before the state check, so a rejected call still appears in the plex log,
        // followed by the error entry written below.
        NUIObd.functionCallPlexLog(NUIObdPlexLog.PlexLogFunction.CheckBuildVersion)

        // Passes Initialize, the state initialize's callback sets on success; any code other than
        // Success ends the call here.
        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.CHECK_BUILD_VERSION, NUIObdStateMachine.State.Initialize)
        // Only the code is compared; error.detail goes to the debug log, while the listener gets
        // code and message with no result set.
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            NUIObd.functionResultErrorPlexLog(NUIObdPlexLog.PlexLogFunction.CheckBuildVersion, error)
            // Even a rejection is delivered through a launched coroutine on the main dispatcher,
            // so the listener never runs inside this call's own stack.
            MainScope().launch {
                listener.onResult(
                    NPObdCheckBuildVersionResult(
                        errorCode = error.code,
                        errorText = error.message
                    )
                )
            }
            return
        }

        NUIObd.checkBuildVersion(
            applicationContext,
            callback = { status, message ->

                if (status == NPObdBuildVersionStatus.Error.status) {
                    // An Error status clears the state machine, yet the listener below still
                    // receives a result set carrying that status and message rather than an error
                    // code.
                    NUIObdStateMachine.reset()
                } else {
                    // Records CheckBuildVersion, the state that checkResource passes to begin.
                    // Unlike checkResource, this transition runs on the callback thread, before
                    // the listener coroutine is posted.
                    NUIObdStateMachine.success(NUIObdStateMachine.Step.CHECK_BUILD_VERSION, NUIObdStateMachine.State.CheckBuildVersion)
                }

                MainScope().launch {
                    listener.onResult(
                        NPObdCheckBuildVersionResult(
                            result = NPObdCheckBuildVersionResult.ResultSet(
                                buildVersionStatus = NPObdBuildVersionStatus.valueOrDefault(status),
                                message = message
                            )
                        )
                    )
                }
            }
        )
    }

    /**
     * checkResource 리소스 파일에 대한 확인을 수행합니다.
     * 리소스의 상태 및 다운로드 정보를 반환합니다.
     *
     * @param applicationContext 리소스를 확인할 애플리케이션 컨텍스트
     * @param groups 확인할 리소스 그룹 배열 (기본값: 빈 배열)
     * @param progressListener 리소스 확인 진행 상황 리스너 (선택)
     * @param resultListener 호출 결과 처리 리스너
     */
    fun checkResource(
        applicationContext: Context,
        groups: Array<String> = arrayOf(),
        progressListener: NPObdCheckResourceProgressListener?,
        resultListener: NPObdCheckResourceResultListener
    ) {
        // groups is logged and forwarded as given; with the default empty array it is logged and
        // forwarded empty.
        NUIObd.functionCallPlexLog(NUIObdPlexLog.PlexLogFunction.CheckResource, groups = groups)

        // Passes CheckBuildVersion, the state recorded by a successful checkBuildVersion or by a
        // finished downloadResource.
        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.CHECK_RESOURCE, NUIObdStateMachine.State.CheckBuildVersion)
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            NUIObd.functionResultErrorPlexLog(NUIObdPlexLog.PlexLogFunction.CheckResource, error)
            MainScope().launch {
                resultListener.onResult(
                    NPObdCheckResourceResult(
                        errorCode = error.code,
                        errorText = error.message
                    )
                )
            }
            return
        }

        // progressListener is optional; with null, each progress update is still posted but does
        // nothing. Counts pass through unchanged: a callback of (3, 10) reaches the listener as
        // verifiedCount 3 and totalCount 10.
        NUIObd.checkResource(
            applicationContext,
            groups = groups,
            progressCallback = { verifiedCount: Int, totalCount: Int ->
                MainScope().launch {
                    progressListener?.onProgress(
                        NPObdCheckResourceProgress(verifiedCount = verifiedCount, totalCount = totalCount)
                    )
                }
            },
            callback = { status, downloadInfo, code, message ->
                MainScope().launch {

                    // Here the returned code, not the status value, decides the transition, and it
                    // runs inside the launched coroutine. Success records CheckResource, the state
                    // downloadResource passes to begin.
                    if (code == NUIObdErrorCode.Success.code) {
                        NUIObdStateMachine.success(NUIObdStateMachine.Step.CHECK_RESOURCE, NUIObdStateMachine.State.CheckResource)
                    } else {
                        NUIObdStateMachine.reset()
                    }

                    // On failure the result set is null, so the listener must read errorCode and
                    // errorText; on success errorCode carries the Success code too. If
                    // downloadInfo does not convert into NPObdDownloadInformation, an empty
                    // default instance is used instead of null.
                    val resultSet =
                        if(code == NUIObdErrorCode.Success.code) {
                            NPObdCheckResourceResult.ResultSet(
                            resourceStatus = NPObdResourceStatus.valueOrDefault(status),
                            downloadInformation = NXPJsonUtil.fromObject<NPObdDownloadInformation>(downloadInfo) ?: NPObdDownloadInformation())
                        } else {
                            null
                        }

                    resultListener.onResult(
                        NPObdCheckResourceResult(
                            errorCode = code,
                            errorText = message,
                            result = resultSet
                        )
                    )
                }
            }
        )
    }

    /**
     * checkResourceVersion 리소스 버전 확인을 수행합니다.
     *
     * @param applicationContext 버전을 확인할 애플리케이션 컨텍스트
     * @param groups 확인할 리소스 그룹 배열 (기본값: 빈 배열)
     * @param listener 호출 결과 처리 리스너
     */
    fun checkResourceVersion(
        applicationContext: Context,
        groups: Array<String> = arrayOf(),
        listener: NPObdCheckResourceVersionResultListener
    ) {
        NUIObd.functionCallPlexLog(NUIObdPlexLog.PlexLogFunction.CheckResourceVersion, groups = groups)

        // Passes Initialize rather than a state recorded by the build or resource checks.
        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.CHECK_RESOURCE_VERSION, NUIObdStateMachine.State.Initialize)
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            NUIObd.functionResultErrorPlexLog(NUIObdPlexLog.PlexLogFunction.CheckResourceVersion, error)
            MainScope().launch {
                listener.onResult(
                    NPObdCheckResourceVersionResult(
                        errorCode = error.code,
                        errorText = error.message
                    )
                )
            }
            return
        }


        NUIObd.checkResourceVersion(applicationContext, groups) { status: Int, code: Int, message: String ->
            MainScope().launch {

                val resultSet =
                    if (code == NUIObdErrorCode.Success.code) {
                        // Success calls rollback instead of success, so this step records no state
                        // of its own; failure resets the machine and leaves the result set null.
                        NUIObdStateMachine.rollback()
                        NPObdCheckResourceVersionResult.ResultSet(
                            resourceStatus = NPObdResourceStatus.valueOrDefault(status)
                        )
                    } else {
                        NUIObdStateMachine.reset()

                        null
                    }
                // errorCode and errorText are always the callback's code and message, whether or
                // not a result set is present.
                listener.onResult(
                    NPObdCheckResourceVersionResult(
                        errorCode = code,
                        errorText = message,
                        result = resultSet
                    )
                )
            }
        }
    }

    /**
     * downloadResource 리소스 다운로드를 시작합니다.
     * 필요한 리소스 파일들을 다운로드합니다.
     *
     * @param applicationContext 리소스를 다운로드할 애플리케이션 컨텍스트
     * @param progressListener 리소스 다운로드 진행 상황 리스너
     * @param downloadedListener 리소스 다운로드 완료 리스너
     * @param resultListener 호출 결과 처리 리스너
     */
    fun downloadResource(
        applicationContext: Context,
        progressListener: NPObdDownloadResourceProgressListener?,
        downloadedListener: NPObdDownloadResourceDownloadedListener?,
        resultListener: NPObdDownloadResourceResultListener
    ) {
        NUIObd.functionCallPlexLog(NUIObdPlexLog.PlexLogFunction.DownloadResource)

        // Passes CheckResource, the state a successful checkResource records.
        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.DOWNLOAD_RESOURCE, NUIObdStateMachine.State.CheckResource)
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            NUIObd.functionResultErrorPlexLog(NUIObdPlexLog.PlexLogFunction.DownloadResource, error)
            MainScope().launch {
                resultListener.onResult(
                    NPObdDownloadResourceResult(
                        errorCode = error.code,
                        errorText = error.message
                    )
                )
            }
            return
        }

        // Only doneCallback and errorCallback touch the state machine and the result listener; the
        // progress and downloaded callbacks just forward to their optional listeners.
        NUIObd.downloadResource(applicationContext,
            progressCallback = { progress: String ->
                MainScope().launch {
                    // The progress string is converted by NXPJsonUtil.fromObject into
                    // NPObdDownloadInformation, falling back to an empty instance when that yields
                    // null.
                    progressListener?.onProgress(
                        NPObdDownloadResourceProgress(
                            downloadInformation = NXPJsonUtil.fromObject<NPObdDownloadInformation>(progress) ?: NPObdDownloadInformation()
                        )
                    )
                }
            },
            downloadedCallback = { file: String, path: String ->
                MainScope().launch {
                    // Each downloaded file is reported as its name and path exactly as the
                    // callback gives them.
                    downloadedListener?.onDownloaded(
                        NPObdDownloadResourceDownloaded(
                            fileName = file,
                            filePath = path
                        )
                    )
                }
            },
            doneCallback = { files: Map<String, String>, version: String ->
                MainScope().launch {

                    // Records CheckBuildVersion rather than a download state. That is the same
                    // state checkBuildVersion records and the one checkResource passes to begin.
                    NUIObdStateMachine.success(NUIObdStateMachine.Step.DOWNLOAD_RESOURCE, NUIObdStateMachine.State.CheckBuildVersion)

                    resultListener.onResult(
                        NPObdDownloadResourceResult(
                            result = NPObdDownloadResourceResult.ResultSet(
                                files = files,
                                version = version
                            )
                        )
                    )
                }
            },
            errorCallback = { nuiError: NUIError ->
                MainScope().launch {
                    // Any download error clears the state machine; the listener then gets only
                    // code and text, with no files or version.
                    NUIObdStateMachine.reset()

                    resultListener.onResult(
                        NPObdDownloadResourceResult(
                            errorCode = nuiError.code,
                            errorText = nuiError.message
                        )
                    )
                }
            }
        )
    }

    /**
     * getExecutionInfo OBD 실행 정보를 가져옵니다.
     *
     * @param applicationContext 정보를 가져올 애플리케이션 컨텍스트
     * @param listener 호출 결과 처리 리스너
     */
    fun getExecutionInfo(applicationContext: Context, listener: NPObdGetExecutionInfoResultListener) {
        // No plex log entries are written for this call, unlike most others here; only the state
        // check and the debug line run.
        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.GET_EXECUTION_INFO, NUIObdStateMachine.State.Initialize)
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            MainScope().launch {
                listener.onResult(
                    NPObdGetExecutionInfoResult(
                        errorCode = error.code,
                        errorText = error.message
                    )
                )
            }
            return
        }

        // On success the executionInfo string is delivered unchanged inside the result set; on
        // failure the result set is null.
        NUIObd.getExecutionInfo(applicationContext) { code: Int, message: String, executionInfo: String ->

            MainScope().launch {

                val resultSet =
                    if(code == NUIObdErrorCode.Success.code) {
                        // Rolls back on success and resets on failure, the same pattern
                        // checkResourceVersion uses.
                        NUIObdStateMachine.rollback()
                        NPObdGetExecutionInfoResult.ResultSet(executionInfo = executionInfo)
                    } else {
                        NUIObdStateMachine.reset()
                        null
                    }

                listener.onResult(
                    NPObdGetExecutionInfoResult(
                        errorCode = code,
                        errorText = message,
                        result = resultSet
                    )
                )
            }
        }
    }

    /**
     * getResourcePath 다운로드된 리소스 파일의 경로를 반환합니다.
     *
     * @param applicationContext 경로를 조회할 애플리케이션 컨텍스트
     * @param fileName 조회할 파일의 이름
     * @return 파일의 전체 경로 문자열
     */
    fun getResourcePath(applicationContext: Context, fileName: String): String {
        // Bypasses the state machine and logging; a null path from NUIObd comes back as an empty
        // string, so the return value is never null.
        return NUIObd.getResourcePath(applicationContext, fileName).orEmpty()
    }

    /**
     * initialize OBD SDK를 초기화합니다.
     * SDK 사용 전 반드시 호출되어야 하며, 애플리케이션 ID를 설정합니다.
     *
     * @param applicationContext SDK를 초기화할 애플리케이션 컨텍스트
     * @param applicationId 초기화에 사용할 애플리케이션 식별자
     * @param listener 호출 결과 처리 리스너
     */
    fun initialize(applicationContext: Context, applicationId: String, listener: NPListener) {
        NUIObd.functionCallPlexLog(NUIObdPlexLog.PlexLogFunction.InitializeObd, applicationID = applicationId)

        // begin gets only the step here, with no state argument, unlike the checks that follow.
        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.INITIALIZE)
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            NUIObd.functionResultErrorPlexLog(NUIObdPlexLog.PlexLogFunction.InitializeObd, error, applicationID = applicationId)
            MainScope().launch {
                listener.onResult(
                    NXToyResult(
                        error.code,
                        error.message,
                        error.detail
                    )
                )
            }
            return
        }

        // The reset runs on NUIObd's callback thread before the listener is posted, so the state
        // is already Initialize (New on failure) when the listener runs. Code, message and detail
        // are passed on as given.
        NUIObd.initialize(applicationContext, applicationId) { code: Int, message: String, detail: String ->
            NUIObdStateMachine.reset(if(code == NUIObdErrorCode.Success.code) NUIObdStateMachine.State.Initialize else NUIObdStateMachine.State.New)

            MainScope().launch {
                listener.onResult(
                    NXToyResult(code, message, detail)
                )
            }
        }
    }

    /**
     * onNewIntent 새로운 인텐트를 처리합니다.
     *
     * @param intent 처리할 인텐트 객체
     */
    fun onNewIntent(intent: Intent?) {
        // Passed straight through with no state check or logging; intent may be null.
        NUIObd.onNewIntent(intent)
    }

    /**
     * openStore 외부 스토어를 엽니다.
     * 애플리케이션의 스토어 페이지로 연결합니다.
     *
     * @param applicationContext 스토어 페이지를 열 애플리케이션 컨텍스트
     */
    fun openStore(applicationContext: Context) {
        // A rejection is silent to the caller: only a debug line is written, with no plex log
        // entry and no callback.
        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.OPEN_STORE)
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            return
        }

        NUIObd.openStore(applicationContext)

        // rollback follows openStore directly in the same call, so this step records no state.
        NUIObdStateMachine.rollback()
    }

    /**
     * registerForWiFiConnectedNotification WiFi 연결 시 알림을 등록합니다.
     *
     * @param applicationContext 알림을 등록할 애플리케이션 컨텍스트
     * @param message 알림에 표시할 메시지
     * @param initialDelay 알림 전 초기 지연 시간
     */
    fun registerForWiFiConnectedNotification(applicationContext: Context, message: String, initialDelay: Long) {
        NUIObd.functionCallPlexLog(NUIObdPlexLog.PlexLogFunction.RegisterForWiFiConnectedNotification)

        // A rejected call logs and returns without telling the caller, since this method has no
        // listener or return value.
        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.WIFI_CONNECTED_NOTIFICATION)
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            NUIObd.functionResultErrorPlexLog(NUIObdPlexLog.PlexLogFunction.RegisterForWiFiConnectedNotification, error)
            return
        }

        NUIObd.registerForWiFiConnectedNotification(applicationContext, message, initialDelay)
        // As with openStore, the rollback runs in the same call right after the registration is
        // handed to NUIObd.
        NUIObdStateMachine.rollback()
    }

    /**
     * removeAllResource 모든 리소스를 삭제합니다.
     * 다운로드된 모든 리소스 파일을 제거합니다.
     *
     * @param applicationContext 리소스를 삭제할 애플리케이션 컨텍스트
     * @return 삭제 성공 시 true, 실패 시 false
     */
    fun removeAllResource(applicationContext: Context): Boolean {
        NUIObd.functionCallPlexLog(NUIObdPlexLog.PlexLogFunction.RemoveAllResource)

        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.REMOVE_ALL_RESOURCE)
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            NUIObd.functionResultErrorPlexLog(NUIObdPlexLog.PlexLogFunction.RemoveAllResource, error)
            // false is returned both when begin rejects the call and when NUIObd reports a failed
            // removal, so the value alone does not tell the two apart.
            return false
        }
        val result = NUIObd.removeAllResource(applicationContext)

        // reset runs whether or not removal succeeded, unlike the rollback used after the other
        // housekeeping calls.
        NUIObdStateMachine.reset()

        return result
    }
    /**
     * validateResource 리소스 파일 정합성 확인을 수행합니다.
     *
     * @param applicationContext 리소스 정합성을 확인할 애플리케이션 컨텍스트
     * @param groups 확인할 리소스 그룹 배열 (기본값: 빈 배열)
     * @param progressListener 정합성 확인 진행 상황 리스너 (선택)
     * @param resultListener 호출 결과 처리 리스너
     */
    fun validateResource(
        applicationContext: Context,
        groups: Array<String> = arrayOf(),
        progressListener: NPObdValidateResourceProgressListener?,
        resultListener: NPListener
    ) {
        NUIObd.functionCallPlexLog(NUIObdPlexLog.PlexLogFunction.ValidateResource, groups = groups)

        // Passes Initialize. The result listener is the generic NPListener, so the outcome arrives
        // as an NXToyResult rather than an NPObd result type.
        val error = NUIObdStateMachine.begin(NUIObdStateMachine.Step.VALIDATE_RESOURCE, NUIObdStateMachine.State.Initialize)
        if(error.code != NUIObdErrorCode.Success.code) {
            ToyLog.d(OBD.OBD, "OBD State Error : ${error.detail}")
            NUIObd.functionResultErrorPlexLog(NUIObdPlexLog.PlexLogFunction.ValidateResource, error)
            MainScope().launch {
                resultListener.onResult(
                    NXToyResult(
                        error.code,
                        error.message,
                        error.detail
                    )
                )
            }
            return
        }

        // Progress is forwarded unchanged to the optional listener, for example (7, 20) becomes
        // verifiedCount 7 and totalCount 20.
        NUIObd.validateResource(applicationContext, groups, progressCallback = { verifiedCount: Int, totalCount: Int ->
            MainScope().launch {
                progressListener?.onProgress(
                    NPObdValidateResourceProgress(
                        verifiedCount = verifiedCount,
                        totalCount = totalCount
                    )
                )
            }
        }, callback = { code: Int, message: String ->
            MainScope().launch {

                // Success rolls back and failure resets, matching checkResourceVersion and
                // getExecutionInfo.
                if(code == NUIObdErrorCode.Success.code) {
                    NUIObdStateMachine.rollback()
                } else {
                    NUIObdStateMachine.reset()
                }

                // detail is always an empty string here because this callback supplies only code
                // and message.
                resultListener.onResult(
                    NXToyResult(
                        code,
                        message,
                        ""
                    )
                )
            }
        })
    }
}
