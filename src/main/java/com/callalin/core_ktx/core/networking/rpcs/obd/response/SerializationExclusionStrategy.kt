package com.callalin.core_ktx.core.networking.rpcs.obd.response

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Leaves out the fields a response inherits from Throwable (message, stack trace, cause).
 */
class SerializationExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean = f.declaringClass == Throwable::class.java

    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
}
