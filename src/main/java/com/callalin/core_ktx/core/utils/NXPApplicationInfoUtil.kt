package com.callalin.core_ktx.core.utils

object NXPApplicationInfoUtil {

    /**
     * Positions of the dot-separated fields, e.g. "2003.NDg1MaY5dDUz.toy" gives 2003 at 0.
     */
    const val INDEX_OF_SERVICE_ID = 0
    const val INDEX_OF_CLIENT_ID = 1
    const val INDEX_OF_GAME_ID = 2
    const val INDEX_OF_ANALYTICS_SERVICE_ID = 3

    /**
     *
     * @param manifestServiceKey : service key (com.callalin.platform.ServiceKey) value from AndroidManifest.xml
     * @param index : index of serviceKey
     * @throws IllegalArgumentException
     */
    @Throws(IllegalArgumentException::class)
    fun getValueOfServiceKeyAtIndex(manifestServiceKey: String, index: Int): String {
        // Trailing empty fields are dropped, so "a.b.c." splits into three fields.
        val serviceKeyArray = manifestServiceKey.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()

        if (serviceKeyArray.size < 3)
            throw IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy")

        // Rejects an empty field at the requested position, e.g. index 1 of "a..c".
        if (serviceKeyArray[index].isEmpty() || serviceKeyArray[index].isEmpty())
            throw IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy")

        return serviceKeyArray[index]
    }

}
