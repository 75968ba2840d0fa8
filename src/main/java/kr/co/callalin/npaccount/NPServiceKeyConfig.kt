package kr.co.callalin.npaccount

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.android.NXPDefaultApplicationConfig
import com.callalin.core_ktx.core.utils.NXPApplicationInfoUtil

/**
 * The manifest's configuration with the service key the game set in place of the manifest's; the
 * server URLs stay those of the configuration it replaces.
 */
internal class NPServiceKeyConfig(override val serviceKey: String) : NXPDefaultApplicationConfig(NXPApplicationManager) {
    private val serverURLs = NXPApplicationConfigInterface.ServerType.values()
        .associate { it.name to NXPApplicationConfigManager.getInstance().getServerURL(it) }

    override fun getServerURL(type: NXPApplicationConfigInterface.ServerType): String = serverURLs[type.name].orEmpty()

    override val serviceId get() = NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, NXPApplicationInfoUtil.INDEX_OF_SERVICE_ID)
    override val clientId get() = NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, NXPApplicationInfoUtil.INDEX_OF_CLIENT_ID)
    override val gameId get() = NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, NXPApplicationInfoUtil.INDEX_OF_GAME_ID)
}
