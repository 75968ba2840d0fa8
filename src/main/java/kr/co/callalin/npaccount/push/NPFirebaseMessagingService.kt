package kr.co.callalin.npaccount.push

import com.callalin.platform.ui.push.NUIBaseFcmMessagingServiceImpl
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * The app's messaging service (declared in the manifest): FCM hands it each push and each new
 * token, and it passes them to the push layer.
 */
class NPFirebaseMessagingService : FirebaseMessagingService() {
    private val impl = NUIBaseFcmMessagingServiceImpl()

    override fun onMessageReceived(remoteMessage: RemoteMessage) = impl.onMessageReceived(this, remoteMessage)

    override fun onNewToken(token: String) = impl.onNewToken(this, token)
}
