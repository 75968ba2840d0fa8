package com.callalin.platform.ui.obd

/**
 * Error codes reported by the OBD API.
 *
 * The error code will be presented with base 10.
 */
public enum class NUIObdErrorCode(public val code: Int) {
    /**
     * Only Success is zero. Validation attaches an error entry for any other code.
     */
    Success(0),
    Uninitialized(500001),
    LiveManifestFailed(500002),
    MissingCFBuildVersion(500003),
    BuildUpdateNeeded(500004),
    ApiAlreadyRunning(500005),
    DownloadManifestFailed(500006),
    NotEnoughStorage(500007),
    DownloadFailed(500008),
    DownloadTimeout(500009),
    DownloadDecompressedFailed(500010),
    DownloadDiffFailed(500011),
    DownloadNetworkError(500012),
    DownloadServerError(500013),
    ValidateResourceFailed(500014),
    MigrationFailure(500015),
    NetworkFailed(500016),
    CheckBuildVersionNotCalled(500017),
    CheckResourceNotCalled(500018),
    FileUrlFailed(500019),
    Unknown(500999),

    /**
     * Server Error Code
     */
    UnAuthorizedUser(500204),
    DownloadNotFound(500404),
}
