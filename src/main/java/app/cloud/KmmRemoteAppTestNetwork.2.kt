package app.cloud

object KmmRemoteAppTestNetwork {
    /**
     * Never throws to callers; any failure only prints a log line.
     */
    suspend fun ping(payload: String) {
        try {
            retryWithAttempts(2) {
                RemoteAppTestDataHand.PingRequest(
                    payload
                )
            }
        } catch (e: Throwable) {
            // 发ping出错时只打印日志，不向外抛出
            println("send ping failed")
        }
    }
}
