package http

import io.lorralor.sharedmodule.Platform

/**
 * Reading [marker] loads the QA SDK's HTTP side, so a missing SDK shows at start.
 */
object HttpClientHandle {
    val marker: Any = Platform
}
