package com.callalin.core_ktx.core.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

import com.callalin.core_ktx.core.log.ToyLog

object NXPActivityUtil {

    /**
     * launcher activity 를 가져온다.
     * @param context
     * @return launcher activity 명
     */
    fun getLauncherActivityName(context: Context): String? {
        // Stays null when the package has no launch intent, the intent has no component, or the
        // lookup throws.
        var launcherActivityName: String? = null
        try {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            intent?.component?.let {
                launcherActivityName = it.className
            }
        } catch (e: Exception) {
            ToyLog.d("In getLauncherActivityName, exception:$e")
        }
        return launcherActivityName
    }


    private var mainHandler: Handler? = null
    /**
     * Created on first call and reused afterwards; bound to the main looper, so posted work runs
     * on the UI thread.
     */
    @JvmStatic
    fun getMainHandler(): Handler {
        if (mainHandler == null) {
            synchronized(NXPActivityUtil::class.java) {
                mainHandler = Handler(Looper.getMainLooper())
            }
        }
        return mainHandler!!
    }

    fun getTopActivity(context: Context): String {

        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for at most one task, the one in front; index 0 is that task.
        val runningTaskInfo: List<ActivityManager.RunningTaskInfo> = manager.getRunningTasks(1)
        // Returns an empty string when the front task has no top activity.
        val componentInfo: ComponentName = runningTaskInfo[0].topActivity ?: return ""

        return componentInfo.className ?: ""
    }

    fun getTopActivityPackageName(context: Context): String {

        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfo: List<ActivityManager.RunningTaskInfo> = manager.getRunningTasks(1)
        val componentInfo: ComponentName = runningTaskInfo[0].topActivity ?: return ""

        return componentInfo.packageName ?: ""
    }

    fun isIntentAvailable(context: Context, intent: Intent): Boolean {
        val packageManager = context.packageManager
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can resolve.
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return (list.size > 0)
    }
    /**
     * Activity 가 살아있지 않은지 체크한다.
     *
     * @param activity 체크할 액티비티
     * @return true 액티비티가 살아있지 않은 상태이며, false 액티비티가 살아있는 상태이다.
     */
    fun isNotRunningActivity(activity: Activity?): Boolean {
        return !isRunningActivity(activity)
    }
    /**
     * Activity 가 살아있는지 체크한다.
     *
     * @param activity 체크할 액티비티
     * @return true 액티비티가 살아있는 상태이며, false 액티비티가 살아있지 않은 상태이다.
     */
    fun isRunningActivity(activity: Activity?): Boolean {
        // A null, finishing or destroyed activity all count as not running.
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * 메인 쓰레드에서 바로 수행되는 함수를 호출한다.
     * @param action 수행될 함수
     */
    fun runOnUiThread(action: Runnable) {
        // On the main thread the action runs synchronously before this returns; otherwise it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else getMainHandler().post(action)
    }

}
