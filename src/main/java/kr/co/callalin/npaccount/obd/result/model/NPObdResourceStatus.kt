package kr.co.callalin.npaccount.obd.result.model

import com.google.gson.annotations.SerializedName

enum class NPObdResourceStatus(
    val status: Int
) {
    @SerializedName("-1") Error(status = -1),
    @SerializedName("0") Latest(status = 0),
    @SerializedName("1") UpdateNeeded(status = 1),
    /**
     * Code 2 means Downloading here, unlike UpdateAvailable in NPObdBuildVersionStatus.
     */
    @SerializedName("2") Downloading(status = 2);

    companion object {
        /**
         * Returns the corresponding enum value for the given status integer,
         * or `Error` if the status integer is not found.
         */
        fun valueOrDefault(status: Int): NPObdResourceStatus {
            // Unmatched codes fall back to Error, never null.
            return entries.firstOrNull { it.status == status } ?: Error
        }
    }

}
