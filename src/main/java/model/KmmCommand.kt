/*
 * Serializable command pairing a filter with an action; getValidJob tests an NxLogModel against
 * the filter and returns a KmmJob built from the command's fields only on a match, else null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommand")
data class KmmCommand(
    val commandID: String,
    val filter: CommandFilter,
    val action: KmmCommandAction,
    val isOneTimeTrigger: Boolean = ActionDefaults.oneTimeTriggerFor(action.type),
    val authToken: String = "",
) {
    val actionType: CommandActionType get() = action.type;

    private fun isSatisfiedBy( nxLog: NxLogModel): Boolean {
        return filter.isSatisfied(nxLog)
    }

    fun getValidJob(nxLog: NxLogModel): KmmJob?  {
        if(isSatisfiedBy(nxLog)) {
            return KmmJob(commandID, isOneTimeTrigger, action, authToken )
        }
        return null
    }
    fun isTypeInNXLog(nxLog: String): Boolean {
        return (this.filter.isTypeInNXLog(nxLog))
    }
}
