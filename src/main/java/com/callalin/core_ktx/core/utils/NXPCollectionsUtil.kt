/*
 * Null-safe helpers that turn a missing list or collection into an empty one, or test for null or
 * empty; getOrEmptySet also drops duplicates.
 */
package com.callalin.core_ktx.core.utils

/**
 * Collection 관련 Util
 */
object NXPCollectionsUtil {

    @JvmStatic
    fun <T> getOrEmptyList(list: List<T>?): List<T> {
        return list ?: emptyList()
    }

    fun <T : Collection<*>> isNullOrEmpty(collection: T?): Boolean {
        return collection == null || collection.isEmpty()
    }

    fun <T> getOrEmptySet(collection: Collection<T>?): Set<T> {
        return collection?.toSet() ?: emptySet()
    }
}
