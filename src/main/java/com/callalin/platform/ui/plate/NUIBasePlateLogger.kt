/*
 * Builds JSON logs for base plate events and hands them to a subclass's send(). init() must run
 * first: it fills baseMap with a hashed session id, the group and the plate title. Each event
 * method copies that map, adds its action (and recipe fields on click), serializes it and sends
 * it.
 */
package com.callalin.platform.ui.plate

import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.plate.model.NUIPlate
import com.callalin.platform.ui.plate.model.NUIRecipe

/**
 *  BasePlate 동작에 대해 로깅하기 위한 클래스 입니다.
 *
 *  표시, 닫힘, 레시피 클릭 시 JSON 문자열로 만든 로그를 send() 메소드로 전달합니다.
 *
 *  앱에서는 이 클래스를 사용해 사용자 정의 로거를 추가할 수 있습니다.
 */
abstract class NUIBasePlateLogger {
    companion object {
        private const val KEY_SESSION_ID = "contentsessionid"
        private const val KEY_PLATE_GROUP = "group"
        private const val KEY_PLATE_TITLE = "title"
        private const val KEY_PLATE_ACTION = "action"
        private const val VALUE_ACTION_DISPLAY = "baseplateopened"
        private const val VALUE_ACTION_DISMISS = "baseplateclosed"
        private const val KEY_RECIPE_TITLE = "recipename"
        private const val KEY_RECIPE_CODE = "recipe"
        private const val VALUE_ACTION_CLICK = "recipe"
    }

    /**
     * Base fields shared by every event; since it is lateinit, using it before init() throws.
     */
    private lateinit var baseMap: MutableMap<String, String>

    internal fun init(group: Int, plate: NUIPlate) {
        val sessionId: String? = NXToySessionManager.getInstance().session.userId
        baseMap = mutableMapOf()
        // Hashes the user id (empty when null) joined with the current millis, so each init() call
        // gives a new session value.
        val hash = NXCrypto.sha512(((sessionId ?: "") + System.currentTimeMillis()).toByteArray())
        baseMap[KEY_SESSION_ID] = hash
        baseMap[KEY_PLATE_GROUP] = group.toString()
        baseMap[KEY_PLATE_TITLE] = plate.title
    }

    protected abstract fun send(log: String)

    internal fun onDismiss() {
        // Copying keeps event-specific keys from leaking into later events.
        val event = baseMap.toMutableMap()
        event[KEY_PLATE_ACTION] = VALUE_ACTION_DISMISS

        // When serialization returns null, no log is sent.
        NXPJsonUtil.toJsonString(event)?.let {
            send(it)
        }
    }

    internal fun onDisplay() {
        val event = baseMap.toMutableMap()
        event[KEY_PLATE_ACTION] = VALUE_ACTION_DISPLAY

        NXPJsonUtil.toJsonString(event)?.let {
            send(it)
        }
    }

    fun onRecipeClick(recipe: NUIRecipe) {
        val event = baseMap.toMutableMap()
        event[KEY_RECIPE_CODE] = recipe.code
        event[KEY_RECIPE_TITLE] = recipe.title
        event[KEY_PLATE_ACTION] = VALUE_ACTION_CLICK

        NXPJsonUtil.toJsonString(event)?.let {
            send(it)
        }
    }
}
