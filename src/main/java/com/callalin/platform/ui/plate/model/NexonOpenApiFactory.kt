/*
 * Builds the open API policy recipe, taking the button label from nx_open_api_button_name, or an
 * empty string when it is absent.
 */
package com.callalin.platform.ui.plate.model

internal object NexonOpenApiFactory {

    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.NexonOpenAPIPolicy {
        val buttonName = meta["nx_open_api_button_name"]?.toString().orEmpty()
        return NUIRecipe.NexonOpenAPIPolicy(title, buttonName, code)
    }
}
