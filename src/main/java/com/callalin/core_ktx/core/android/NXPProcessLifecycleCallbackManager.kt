/*
 * Relays app foreground and background transitions to registered NXPProcessLifecycleObserver
 * instances as onResume and onPause calls. When the object initializes, it probes by reflection
 * for the Unity and Unreal activity classes. If either class loads, resume and pause of matching
 * activities drive the observers through NXPActivityLifecycleCallbackManager; otherwise the
 * ON_START and ON_STOP events of ProcessLifecycleOwner do. Observers live in a copy-on-write list,
 * so adding or removing one during dispatch does not disturb the loop in progress. Unity detection
 * also falls back to scanning an activity's fields for a UnityPlayer-typed member and caches the
 * answer per class name.
 */
package com.callalin.core_ktx.core.android

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.callalin.core_ktx.core.log.ToyLog
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * android [ProcessLifecycleOwner] 를 기반으로 어플의 생명주기를 관찰하고 그것을 전달하기 위한 클래스입니다.
 * [NXPProcessLifecycleObserver] 를 등록하면, Android 기기의 생명 주기에 맞추어 호출됩니다.
 * UnityActivity 나 UnrealActivity가 있을 경우에는 ProcessLifecycle 대신 해당 Activity 의
 * 생명 주기(resume / pause)에 맞추어 호출됩니다.
 */
object NXPProcessLifecycleCallbackManager {

    /**
     * Lets Java callers reach the singleton through getInstance().
     */
    @JvmStatic
    fun getInstance(): NXPProcessLifecycleCallbackManager = this

    internal val gameActivityLifecycleCallbackList: MutableList<NXPProcessLifecycleObserver> = CopyOnWriteArrayList()

    private var unityClass: Class<*>? = null
    private var unrealClass: Class<*>? = null

    /**
     * Caches the field-scan result of isUnityActivity, keyed by activity class name.
     */
    private lateinit var unityActivityCheckedMap: MutableMap<String, Boolean>

    init {
        try {
            unityClass = Class.forName(UNITY_MAIN_ACTIVITY_CLASS_NAME)
        } catch (exception: ClassNotFoundException) {
            unityClass = null
        }

        try {
            unrealClass = Class.forName(UNREAL_MAIN_ACTIVITY_CLASS_NAME)
        } catch (exception: ClassNotFoundException) {
            unrealClass = null
        }

        unityActivityCheckedMap = HashMap()

        // Loading this object also subscribes it to application-created notifications, whose
        // handler only logs.
        NXPApplicationLifeCycleManager.addApplicationLifecycleCallbacks(::onApplicationCreated)

        addLifecycleCallback()
    }

    private fun addLifecycleCallback() {
        // The choice is made once, at initialization; if either game class is present,
        // ProcessLifecycleOwner is never observed at all.
        if (unityClass != null || unrealClass != null) {
            NXPActivityLifecycleCallbackManager.addActivityLifecycleCallbacks(object : NXPActivityLifecycleCallbackAdapter() {
                override fun onActivityResumed(activity: Activity) {
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (processLifecycleObserver in gameActivityLifecycleCallbackList) {
                            processLifecycleObserver.onResume()
                        }
                    }
                    super.onActivityResumed(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (processLifecycleObserver in gameActivityLifecycleCallbackList) {
                            processLifecycleObserver.onPause()
                        }
                    }
                    super.onActivityPaused(activity)
                }
            })
        } else {
            val lifecycleObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    // START and STOP are used rather than RESUME and PAUSE, so observers hear
                    // onResume when the app becomes visible and onPause when it is no longer
                    // visible.
                    Lifecycle.Event.ON_START -> {
                        for (observer in gameActivityLifecycleCallbackList) {
                            observer.onResume()
                        }
                    }

                    Lifecycle.Event.ON_STOP -> {
                        for (observer in gameActivityLifecycleCallbackList) {
                            observer.onPause()
                        }
                    }

                    else -> {}
                }
            }

            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }
    }

    private fun hasMember(classType: Class<out Activity>?, memberTypeName: String): Boolean {
        if (classType == null) {
            return false
        }
        // Reaching Activity itself ends the superclass walk with false.
        if (Activity::class.java.name == classType.name) {
            return false
        }

        return try {
            var hasMember = false

            // Only fields declared on this exact class are checked, and inherited ones are reached
            // by recursing into the superclass. For example, a subclass of an activity holding a
            // UnityPlayer field finds nothing on its own class, recurses one level and returns
            // true.
            for (field in classType.declaredFields) {
                if (field.type.name == memberTypeName) {
                    hasMember = true
                    break
                }
            }

            if (hasMember) {
                true
            } else {
                // A null superclass yields null here, which ends the recursion with false.
                val superClassType = classType.superclass as? Class<out Activity>
                hasMember(superClassType, memberTypeName)
            }
        } catch (exception: Exception) {
            ToyLog.e("isUnityClass exception :$exception")
            false
        }
    }

    internal fun isUnityActivity(activity: Activity): Boolean {
        if (unityClass == null) {
            ToyLog.dd("unityClass is null")
            return false
        }

        // Subclasses of UnityPlayerActivity match at once, without using the cache.
        if (unityClass!!.isAssignableFrom(activity.javaClass)) {
            return true
        }

        val activityType = activity.javaClass
        // Both true and false results are cached, so each activity class name is scanned at most
        // once.
        val hasMember = unityActivityCheckedMap[activityType.name]
        return if (hasMember != null) {
            hasMember
        } else {
            val result = hasMember(activityType, UNITY_PLAYER_CLASS_NAME)
            unityActivityCheckedMap[activityType.name] = result
            result
        }
    }

    internal fun isUnrealActivity(activity: Activity): Boolean {
        // Unreal activities are matched only by subclassing GameActivity, with no field scan.
        return if (unrealClass != null) {
            unrealClass!!.isAssignableFrom(activity.javaClass)
        } else false
    }

    private fun onApplicationCreated(application: Application) {
        ToyLog.dd("NXPProcessLifecycleCallbackManager.onApplicationCreated, application:$application")
    }

    /**
     * Application Lifecycle 에 대한 콜백을 다룹니다.
     *
     * @param callback 어플의 생명주기와 함께 호출되기를 원하는 콜백입니다.
     */
    fun addProcessLifecycleObserver(callback: NXPProcessLifecycleObserver) {
        // Duplicates are ignored, so an observer added twice still receives each event once, with
        // equality decided by the observer's equals.
        if (gameActivityLifecycleCallbackList.contains(callback)) {
            return
        }

        gameActivityLifecycleCallbackList.add(callback)
    }

    /**
     * Application Lifecycle 콜백을 제거합니다.
     *
     * @param callback addProcessLifecycleObserver 로 등록된 Callback 객체
     */
    fun removeProcessLifecycleObserver(callback: NXPProcessLifecycleObserver) {
        // Removing an observer that was never added has no effect.
        gameActivityLifecycleCallbackList.remove(callback)
    }

    private const val UNITY_MAIN_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity"
    private const val UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer"
    private const val UNREAL_MAIN_ACTIVITY_CLASS_NAME = "com.epicgames.ue4.GameActivity"
}
