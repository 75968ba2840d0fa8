/*
 * Turns a request's permission map into parallel arrays of names and grant results, both in the
 * map's insertion order, so index i in one matches index i in the other.
 */
@file:JvmName("NUIRequestPermissionInfoKt")

package com.callalin.platform.ui.policy.permission

fun NUIRequestPermissionInfo.toArrayRequestPermissions(): Array<String> {
    if (requestPermissionsHashMap.isEmpty()) return arrayOf()

    return requestPermissionsHashMap.keys.toTypedArray()
}

fun NUIRequestPermissionInfo.toArrayRequestPermissionResults(): IntArray {
    if (requestPermissionsHashMap.isEmpty()) return intArrayOf()

    val grantResults = IntArray(requestPermissionsHashMap.size)

    var index = 0
    requestPermissionsHashMap.values.forEach {
        grantResults[index++] = it.grantResult
    }

    return grantResults
}
