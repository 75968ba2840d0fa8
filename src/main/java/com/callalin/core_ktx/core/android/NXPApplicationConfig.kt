package com.callalin.core_ktx.core.android

abstract class NXPApplicationConfig(
    @Transient private val contextInterface: NXPContextInterface
) :
    NXPApplicationConfigInterface {

    fun getContextInterface(): NXPContextInterface {
        return contextInterface
    }
}
