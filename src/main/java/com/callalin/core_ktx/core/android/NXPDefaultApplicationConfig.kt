/*
 * A concrete config that uses every manifest meta-data read unchanged.
 */
package com.callalin.core_ktx.core.android

open class NXPDefaultApplicationConfig (contextInterface: NXPContextInterface) :
    NXPApplicationConfig(contextInterface) {
}
