package example

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager

/**
 * The example's SNS job, for the Nexon account the example signs in on the stand-in server.
 */
class ExampleSns(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account
    private val activity = host.activity

    /** signs player@example.com in: a token the stand-in issues, set on the session */
    fun signIn() {
        val npsn = host.server.auth.accounts["${NXToyLoginType.LoginTypeNXCom.value}:player@example.com"]!!.npsn
        NXToySessionManager.getInstance().onUpdateUser(NXToySession(npsn, host.server.issueToken(npsn), NXToyLoginType.LoginTypeNXCom.value))
    }

    /**
     * Connects LINE: the LINE app's sign-in opens, and [user] signs in on it.
     */
    fun connectLine(user: String): NXToyResult? =
        ExampleAuth(host, print).lineLogin(user) { listener -> account.snsConnect(activity, NXToyLoginType.LoginTypeLine.value) { listener(it) } }

    /**
     * The user connects LINE as [user], with [friend] a LINE player of the game; lists friends,
     * connects again (refused), disconnects LINE, then tries to disconnect the account's own provider.
     */
    fun run(user: String, friend: String) {
        signIn()
        host.server.auth.addAccount(NXToyLoginType.LoginTypeLine.value, friend, name = friend)
        val line = NXToyLoginType.LoginTypeLine.value
        print("getSnsConnectionStatus", host.await<NXToyResult> { done -> account.getSnsConnectionStatus(activity) { done(it) } })
        print("snsConnect", connectLine(user))
        print("getSnsConnectionStatus", host.await<NXToyResult> { done -> account.getSnsConnectionStatus(activity) { done(it) } })
        print("getSnsTokenList", host.await<NXToyResult> { done -> account.getSnsTokenList(activity) { done(it) } })
        print("getFriends", host.await<NXToyResult> { done -> account.getFriends(10, "") { done(it) } })
        print("snsConnect", host.await<NXToyResult> { done -> account.snsConnect(activity, line) { done(it) } })
        print("snsDisconnect", host.await<NXToyResult> { done -> account.snsDisconnect(activity, line) { done(it) } })
        print("getSnsConnectionStatus", host.await<NXToyResult> { done -> account.getSnsConnectionStatus(activity) { done(it) } })
        print("snsDisconnect", host.await<NXToyResult> { done -> account.snsDisconnect(activity, NXToyLoginType.LoginTypeNXCom.value) { done(it) } })
    }
}
