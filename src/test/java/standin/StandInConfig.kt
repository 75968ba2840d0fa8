package standin

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.android.NXPDefaultApplicationConfig

/**
 * The manifest's configuration with every server pointed at the stand-in server; the log servers
 * take their posts at their own paths.
 */
open class StandInConfig(private val serverUrl: String) : NXPDefaultApplicationConfig(NXPApplicationManager) {
    override fun getServerURL(type: NXPApplicationConfigInterface.ServerType): String = when (type) {
        NXPApplicationConfigInterface.ServerType.NXLog -> "$serverUrl/nxlog"
        NXPApplicationConfigInterface.ServerType.Plex -> "$serverUrl/plex"
        NXPApplicationConfigInterface.ServerType.Lorralor -> "$serverUrl/lorralor"
        else -> serverUrl
    }
}
