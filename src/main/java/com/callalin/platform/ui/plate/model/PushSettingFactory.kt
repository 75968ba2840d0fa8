/*
 * Builds a PushSetting recipe from four button labels in meta, one each for push, SMS, night push
 * and email.
 */
package com.callalin.platform.ui.plate.model

internal object PushSettingFactory {

    /**
     * meta 정보를 기반으로 NUIRecipe.PushSetting 객체 생성합니다.
     */
    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.PushSetting {
        // Each missing or null key gives an empty label rather than failing, so partial meta still
        // builds a recipe.
        val pushButtonName = meta["push_button_name"]?.toString().orEmpty()
        val smsButtonName = meta["sms_button_name"]?.toString().orEmpty()
        val nightPushButtonName = meta["night_push_button_name"]?.toString().orEmpty()
        val emailButtonName = meta["email_button_name"]?.toString().orEmpty()
        
        return NUIRecipe.PushSetting(title, pushButtonName, smsButtonName, nightPushButtonName, emailButtonName, code)
    }
}
