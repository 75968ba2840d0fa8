/*
 * Shows the image file whose path comes in the launching intent, decoded into a black-backed
 * ImageView that fills the activity and closes it on a tap; open builds and starts that intent.
 */
package io.lorralor.sdk.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView

/**
 * Shows one photo of the device's files full screen; a tap closes it.
 */
class MTKImageActivity : Activity() {
    companion object {
        private const val EXTRA_PATH = "path"

        fun open(context: Context, path: String) {
            // A context that is not an Activity has no task to join, so the intent gets
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(Intent(context, MTKImageActivity::class.java).putExtra(EXTRA_PATH, path)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(this).apply {
            setBackgroundColor(Color.BLACK)
            setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra(EXTRA_PATH)))
            setOnClickListener { finish() }
        })
    }
}
