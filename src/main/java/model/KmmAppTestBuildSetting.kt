/*
 * Holds a campaign's serializable test-build settings and decides whether the build can be
 * downloaded on the running platform. appDownloadable requires the download flag, a listing for
 * Platform.system, a non-blank installation URL from installationFileReady, and, when session info
 * exists, an unexpired session end time.
 */
package model

import io.lorralor.sharedmodule.Platform
import kotlinx.datetime.Clock
import kotlinx.serialization.Serializable

@Serializable
data class KmmAppTestBuildSetting(
    val campaign: KmmCampaign? = null,
    val downloadAvailable: Boolean = false,
    val testURL: String? = null,
    val appTypes: List<String>? = null,
    val appSize: Map<String, String>? = null,
    val requiredSessionInfo: RequiredSessionInfo? = null,
    val appIconURL: String? = null,
    val aosAppIconURL: String? = null,
    val customName: String? = null,
    val originalAppName: String? = null,
    val customNameAndroid: String? = null,
    val originalAppNameAndroid: String? = null,
    val installationFileURL: InstallationFileUrl? = null,
    val options: BuildSettingOptions? = null,
): ParseObject() {
    // The end time of the required session is in milliseconds
    fun appDownloadable(): Boolean {
        if (downloadAvailable != true) return false
        // A null appTypes fails the same way as a list that omits the current platform.
        if (appTypes?.contains(Platform.system) != true) return false
        if (!installationFileReady()) return false
        if (requiredSessionInfo != null) {
            // endTime is in milliseconds, so it is divided down to seconds first; for example,
            // 1_700_000_000_000 becomes 1_700_000_000. When session info is present, this result
            // is returned directly.
            return requiredSessionInfo.endTime > 0 && Clock.System.now().epochSeconds < requiredSessionInfo.endTime / 1000
        }
        if (Platform.system == "android") {
            if (installationFileURL?.android.isNullOrEmpty()) return false
        }
        return true
    }

    fun installationFileReady(): Boolean {
        return if (Platform.system == "ios") {
            !installationFileURL?.ios.isNullOrBlank()
        } else if (Platform.system == "android") {
            !installationFileURL?.android.isNullOrBlank()
        } else {
            // Any platform other than ios or android never has a ready installation file.
            false
        }
    }
}
