package app.cloud

import kotlin.coroutines.cancellation.CancellationException

object KmmRemoteAppTestNetwork {
    /**
     * Never throws to callers except on cancellation; any other failure only prints a log line.
     */
    suspend fun ping(payload: String) {
        try {
            retryWithAttempts(2) {
                RemoteAppTestDataHand.PingRequest(
                    payload
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // 发ping出错时只打印日志，不向外抛出
            println("send ping failed")
        }
    }
}
