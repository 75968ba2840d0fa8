package kr.co.callalin.npaccount.sns

/**
 * The game's options for the Kakao connection: whether the connect and disconnect confirmations
 * show, and their title and message (the SDK's own texts when blank).
 */
class NXPKakaoOptions {
    var connectPopupOptions = PopupOptions()
    var disconnectPopupOptions = PopupOptions()

    class PopupOptions {
        var isEnabled: Boolean = true
        var title: String? = null
        var message: String? = null
    }
}
