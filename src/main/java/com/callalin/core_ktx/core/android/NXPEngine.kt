/*
 * Finds out at runtime whether Unreal or Unity game activity classes are present, loading them by
 * name without running their static initializers, and classifies a given Activity as belonging to
 * either engine. The three class lookups are lazy and cached. isEngine is set when the object
 * initializes, so the Unreal and Unity activity lookups run at that moment. Unity detection tries
 * subclassing first, then falls back to a reflective field scan whose results are cached per class
 * name.
 */
package com.callalin.core_ktx.core.android

import android.app.Activity
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory

object NXPEngine {
    private const val UE_GAME_ACTIVITY_CLASS_NAME = "com.epicgames.unreal.GameActivity"
    private const val UE4_GAME_ACTIVITY_CLASS_NAME = "com.epicgames.ue4.GameActivity"
    private const val UNITY_MAIN_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity"
    private const val UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer"

    val unrealClass: Class<*>? by lazy {
        // The newer Unreal package name is tried first, then the UE4 one.
        loadClassOrNull(UE_GAME_ACTIVITY_CLASS_NAME)
            ?: loadClassOrNull(UE4_GAME_ACTIVITY_CLASS_NAME)
    }

    val unityClass: Class<*>? by lazy {
        loadClassOrNull(UNITY_MAIN_ACTIVITY_CLASS_NAME)
    }

    val unityPlayerClass: Class<*>? by lazy {
        loadClassOrNull(UNITY_PLAYER_CLASS_NAME)
    }

    /**
     * Infix or does not short-circuit, so both lookups always run here.
     */
    val isEngine: Boolean = (unrealClass != null) or (unityClass != null)

    private fun loadClassOrNull(className: String): Class<*>? {
        return runCatching {
            Class.forName(className, false, NXPEngine::class.java.classLoader)
        }.getOrNull()
    }

    // Checks whether the class, or any Activity superclass, declares a field of the given type.
    private fun hasMember(cls: Class<out Activity>?, memberTypeName: String): Boolean {
        // Walks up the hierarchy and stops at Activity itself, which yields false, as does a null
        // class.
        if (cls == null || Activity::class.java.name == cls.name) {
            return false
        }
        return runCatching {
            for (field in cls.declaredFields) {
                if (memberTypeName == field.type.name) {
                    return true
                }
            }
            val superclass = cls.superclass
            if (superclass != null && Activity::class.java.isAssignableFrom(superclass)) {
                return hasMember(superclass.asSubclass(Activity::class.java), memberTypeName)
            }
            false
        }.onFailure {
            ToyLog.e(DefaultCategory.COMMON, "isUnityClass exception: $it")
        }.getOrDefault(false)
    }

    private val unityActivityCheckedMap = mutableMapOf<String, Boolean>()

    fun isUnityActivity(activity: Activity): Boolean {
        unityClass?.run {
            if (isAssignableFrom(activity.javaClass)) {
                return true
            }
            val activityClass = activity.javaClass
            // Example: the first call for a plain Activity subclass scans its fields and stores
            // false, and later calls for that class name return the stored false without
            // reflection.
            return unityActivityCheckedMap[activityClass.name] ?: run {
                hasMember(activityClass, UNITY_PLAYER_CLASS_NAME).also {
                    unityActivityCheckedMap[activityClass.name] = it
                }
            }
        }
        return false
    }

    fun isUnrealActivity(activity: Activity): Boolean {
        return unrealClass?.isAssignableFrom(activity.javaClass) ?: false
    }
}
