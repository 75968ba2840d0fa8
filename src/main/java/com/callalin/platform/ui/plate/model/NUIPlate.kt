/*
 * Holds a plate title and the recipes left after mapping and host filtering.
 */
package com.callalin.platform.ui.plate.model

data class NUIPlate(val title: String, val recipes: List<NUIRecipe>)
