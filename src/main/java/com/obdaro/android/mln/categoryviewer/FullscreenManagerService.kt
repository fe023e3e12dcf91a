package com.obdaro.android.mln.categoryviewer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.WindowManager
import com.google.android.exoplayer2.Player

/**
 * Puts one view of the screen into fullscreen and back, for the client that asks by its id. The
 * activity provides it through getSystemService(SERVICE_NAME).
 */
interface FullscreenManagerService {

    /** The current Configuration orientation of the screen. */
    val orientation: Int

    val isFullscreen: Boolean

    fun setFullscreenUiFlags(clientId: String, fullscreen: Boolean)

    /** Moves the view out of its parent to cover the whole window. */
    fun pinViewToDecor(clientId: String, view: View)

    /** Puts the view pinned by the client back where it was. */
    fun clearPinnedDecorView(clientId: String)

    /** Lets the device's rotation choose the orientation, if the screen's clients allow it. */
    fun useRotationSensors(clientId: String)

    /** Holds portrait until the device itself is turned to portrait, then follows rotation again. */
    fun forcePortraitTillRotate(clientId: String)

    interface Client {
        fun isRotationAllowed(): Boolean
    }

    object Util {

        @JvmStatic
        fun getService(context: Context): FullscreenManagerService? =
            context.getSystemService(SERVICE_NAME) as? FullscreenManagerService

        /**
         * Keeps the screen of the context's activity on while the player plays.
         */
        @JvmStatic
        fun getWakeScreenOnPlayListener(context: Context, clientId: String): Player.EventListener {
            var activityContext: Context? = context
            while (activityContext !is Activity && activityContext is ContextWrapper) {
                activityContext = activityContext.baseContext
            }
            val window = (activityContext as? Activity)?.window
            return object : Player.EventListener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) {
                        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            }
        }
    }

    companion object {
        const val SERVICE_NAME = "com.obdaro.android.mln.categoryviewer.FullscreenManagerService"
    }
}
