package kr.co.callalin.npaccount.obd.result.model

import com.google.gson.annotations.SerializedName

/**
 * Enum class representing the status of an OBD build version.
 *
 * @property status The integer value associated with the status.
 */
enum class NPObdBuildVersionStatus(
    val status: Int
) {
    /**
     * Gson matches these names against JSON values, so each name must equal its status code;
     * change both together.
     */
    @SerializedName("-1") Error(status = -1),
    @SerializedName("0") Latest(status = 0),
    @SerializedName("1") UpdateNeeded(status = 1),
    @SerializedName("2") UpdateAvailable(status = 2);

    companion object {
        /**
         * Returns the corresponding enum value for the given status integer,
         * or `Error` if the status integer is not found.
         */
        fun valueOrDefault(status: Int): NPObdBuildVersionStatus {
            // An unknown code, such as 7, maps to Error instead of throwing.
            return entries.firstOrNull { it.status == status } ?: Error
        }
    }

}
