/*
 * Gives Gson a do-nothing lambda for each Kotlin function type of zero to four parameters
 * returning Unit. A creator takes effect only once it is registered with a GsonBuilder for its
 * type.
 */
package com.callalin.core_ktx.core.utils

import com.google.gson.InstanceCreator
import java.lang.reflect.Type

/**
 * Gson cannot create Kotlin function types; a parsed object gets a callback that does nothing in
 * their place.
 */
internal class Function0InstanceCreator : InstanceCreator<Function0<Unit>> {
    /**
     * The requested type is ignored, so every Function0<Unit> field gets a lambda that does
     * nothing.
     */
    override fun createInstance(type: Type): Function0<Unit> = {}
}

internal class Function1InstanceCreator : InstanceCreator<Function1<Any?, Unit>> {
    override fun createInstance(type: Type): Function1<Any?, Unit> = {}
}

internal class Function2InstanceCreator : InstanceCreator<Function2<Any?, Any?, Unit>> {
    override fun createInstance(type: Type): Function2<Any?, Any?, Unit> = { _, _ -> }
}

internal class Function3InstanceCreator : InstanceCreator<Function3<Any?, Any?, Any?, Unit>> {
    override fun createInstance(type: Type): Function3<Any?, Any?, Any?, Unit> = { _, _, _ -> }
}

internal class Function4InstanceCreator : InstanceCreator<Function4<Any?, Any?, Any?, Any?, Unit>> {
    override fun createInstance(type: Type): Function4<Any?, Any?, Any?, Any?, Unit> = { _, _, _, _ -> }
}
