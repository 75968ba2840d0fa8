/*
 * Decides whether the locally stored resources are current for the requested groups and reports
 * the outcome once through onResult. It fetches game information, loads the local manifest and
 * downloads the remote manifest. It then compares the root manifest, and each requested sub-group
 * present remotely, against the local copy. When the files match but the names differ, the local
 * manifest name or sub-group version is rewritten and saved, so later checks skip the file
 * comparison. Every result goes to the plex log before onResult receives the status, code and
 * text.
 */
package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.core_ktx.core.networking.rpcs.obd.response.toJsonObject
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import com.callalin.platform.ui.obd.manifest.NUIObdManifestInfo

internal suspend fun checkResourceVersion(groups: Array<String>, applicationContext: Context, onResult: (Int, Int, String) -> Unit) {
    // Set only once game information arrives; the plex log reads it for success codes alone, and
    // those are reported only after this assignment.
    lateinit var gameInfo: NXPGetGameInformationResponse
    ToyLog.dd("[CheckResourceVersion] Group information : ${groups.contentToString()}")

    fun resultCallbackWithPlexLog(resourceStatus: NUIObd.ResourceStatus, code: Int, errorText: String) {
        NUIObd.functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.CheckResourceVersion) { json -> with(json) {
            if (code == NUIObdErrorCode.Success.code) {
                put("resource_status", resourceStatus.toString())
                put("local_resource_version", NUIObd.localManifest.convertSubGroupMapToList())
                put("game_info", gameInfo.toJsonObject())
            } else {
                put("error", NUIObdPlexLog.Error(code, errorText).toJsonObject())
            }
        } }

        onResult(resourceStatus.status, code, errorText)
    }

    ToyLog.dd("[CheckResourceVersion] Request ${NUIObd.applicationId} game information.")

    NUIObd.getGameInformation(applicationContext, NUIObd.applicationId, NUIObd.environment, NUIObd.webToken).let {
        val exception = it.exceptionOrNull()
        if (exception == null) {
            // 게임 인포 정보가 성공적으로 왔음(매니패스트 주소)
            val getGameInformationResponse = it.getOrThrow()
            gameInfo = getGameInformationResponse
            // The local manifest is loaded before the remote one because every comparison below
            // reads NUIObd.localManifest.
            NUIObd.getLocalManifest(applicationContext)
            NUIObd.getManifest(
                applicationContext,
                getGameInformationResponse.setupFileUrl,
                getGameInformationResponse.manifestName
            )
        } else {
            // Wrapping the failure keeps the next let on one Result type, so a game-information
            // error and a manifest error take the same failure path.
            Result.failure<NUIObdManifestInfo>(exception)
        }
    }.let {
        if (it.isSuccess) {
            // 매니페스트를 성공적으로 받아왔음
            val fetchedManifestInfo = it.getOrThrow()
            val fetchedGroupName = gameInfo.manifestName
            // Example: local name "A", fetched "B". If the root files match, the name becomes "B"
            // and is saved before the sub-groups are checked. Otherwise UpdateNeeded is reported
            // and the sub-groups are skipped.
            val localManifestName = NUIObd.localManifest.manifestName

            // 현재 로컬 매니패스트명과 다운로드 받은 매니패스트명이 다른 경우의 체크 시작
            if (localManifestName != fetchedGroupName) {
                // 1-1 : 루트 매니패스트. 기준 파일에 업데이트가 필요하다면 업데이트필요를 반환

                if (NUIObd.isResourceUpdateNeeded(fetchedManifestInfo.files, NUIObd.localManifest.files)) {
                    resultCallbackWithPlexLog(NUIObd.ResourceStatus.UpdateNeeded, NUIObdErrorCode.Success.code, "")
                    // 업데이트 필요해서 app한테 needUpdate result callbacl
                    return
                } else {
                    // 1-2 : 루트 매니패스트. 기준 파일들이 다 같으므로 로컬 매니페스트의 매니패스트명만 최신으로 갱신
                    NUIObd.localManifest.manifestName = fetchedGroupName
                    NUIObd.localManifest.save(applicationContext)
                }
            }

            /**
             * 서브 그룹 체크
             * 받아온 매니패스트에 있는 서브 그룹만 확인
             */
            groups.forEach { groupName ->
                if (fetchedManifestInfo.getSubGroupsKeys().contains(groupName)) {
                    // Requested groups absent from the fetched manifest are ignored. For the rest,
                    // the stored sub-group version is the manifest name it was last confirmed
                    // against.
                    NUIObd.localManifest.getSubGroupVersion(groupName).let {
                        if (it == null) {
                            // 로컬 매니패스트에 서브그룹이 쌓여있지 않으므로 업데이트 필요
                            resultCallbackWithPlexLog(NUIObd.ResourceStatus.UpdateNeeded, NUIObdErrorCode.Success.code, "")
                            // forEach is inline, so this return leaves checkResourceVersion
                            // itself, stopping at the first group that needs an update.
                            return
                        } else {
                            // A group whose stored version already equals the fetched manifest
                            // name counts as current without a file comparison.
                            if (fetchedGroupName != it) {
                                // 현재 로컬서브매니패스트명과 다운로드 받은 매니패스트명이 다른 경우
                                if (NUIObd.isResourceUpdateNeeded(
                                        fetchedManifestInfo.subGroups?.get(groupName),
                                        NUIObd.localManifest.subGroups?.get(groupName)
                                    )
                                ) {
                                    // app한테 needUpdate result callback. 업데이트 필요해서
                                    resultCallbackWithPlexLog(NUIObd.ResourceStatus.UpdateNeeded, NUIObdErrorCode.Success.code, "")
                                    return
                                } else {
                                    // 파일은 최신이므로 로컬 서브 매니페스트에 버전만 갱신
                                    NUIObd.localManifest.setSubGroupVersion(groupName, fetchedGroupName)
                                    // Saving per group keeps versions already confirmed even if a
                                    // later group reports UpdateNeeded.
                                    NUIObd.localManifest.save(applicationContext)
                                }
                            }
                        }
                    }
                }
            }

            /**
             * 여기까지 왔다는뜻은 업데이트가 필요하지 않다는것이므로
             */
            resultCallbackWithPlexLog(NUIObd.ResourceStatus.Latest, NUIObdErrorCode.Success.code, "")
            return
        }
        it.onFailure { exception ->
            val error = exception as NXPError
            // A missing error text is passed on as an empty string.
            resultCallbackWithPlexLog(NUIObd.ResourceStatus.ERROR, error.errorCode, error.errorText ?: "")
        }
    }
}
