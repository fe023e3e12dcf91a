/*
 * Holds at most one pinned view per activity. pinViewToDecor saves the view's parent, index and
 * layout params, then adds the view to the decor at full size. clearPinnedDecorView puts the view
 * back only for the client that pinned it. forcePortraitTillRotate locks portrait and watches the
 * sensor. Once the device is near upright, it hands over to useRotationSensors, which drops the
 * watcher and follows the sensor only if some fragment client allows rotation. isFullscreen
 * reflects the last flags set.
 */
package com.obdaro.android.mln.categoryviewer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity

/**
 * The fullscreen service of one activity: the view is pinned on top of the activity's decor view,
 * and the system bars are hidden through the decor view's UI flags.
 */
@Suppress("DEPRECATION")
class FullscreenManagerServiceImpl(private val activity: Activity) : FullscreenManagerService {

    /**
     * The saved parent, index and params let the view return to exactly its old place among its
     * siblings.
     */
    private class Pin(val clientId: String, val view: View, val parent: ViewGroup, val index: Int, val params: ViewGroup.LayoutParams)

    private var pin: Pin? = null
    private var rotationWatcher: OrientationEventListener? = null

    private val decor: ViewGroup
        get() = activity.window.decorView as ViewGroup

    override val orientation: Int
        get() = activity.resources.configuration.orientation

    override var isFullscreen: Boolean = false
        private set

    override fun setFullscreenUiFlags(clientId: String, fullscreen: Boolean) {
        isFullscreen = fullscreen
        // FULLSCREEN_FLAGS hides the status and navigation bars; SYSTEM_UI_FLAG_VISIBLE shows them
        // again.
        decor.systemUiVisibility = if (fullscreen) FULLSCREEN_FLAGS else View.SYSTEM_UI_FLAG_VISIBLE
    }

    override fun pinViewToDecor(clientId: String, view: View) {
        // A detached view cannot be pinned. A view already on the decor is skipped, so a second
        // call does not save the decor as its home.
        val parent = view.parent as? ViewGroup ?: return
        if (parent == decor) return
        pin = Pin(clientId, view, parent, parent.indexOfChild(view), view.layoutParams)
        parent.removeView(view)
        decor.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun clearPinnedDecorView(clientId: String) {
        // A clear from a client other than the pinning one does nothing.
        val pinned = pin?.takeIf { it.clientId == clientId } ?: return
        pin = null
        decor.removeView(pinned.view)
        // Re-adding at the saved index with the saved params restores the original layout.
        pinned.parent.addView(pinned.view, pinned.index, pinned.params)
    }

    override fun useRotationSensors(clientId: String) {
        rotationWatcher?.disable()
        rotationWatcher = null
        // Clients are the activity's fragments that implement Client. For any other kind of
        // activity the list is empty and the orientation is left as it was.
        val clients = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .filterIsInstance<FullscreenManagerService.Client>()
        // If no client allows rotation, the requested orientation stays as it was, for example
        // portrait from forcePortraitTillRotate.
        if (clients.any { it.isRotationAllowed() }) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    override fun forcePortraitTillRotate(clientId: String) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rotationWatcher?.disable()
        rotationWatcher = object : OrientationEventListener(activity) {
            // degrees runs 0 to 359. With UPRIGHT_DEGREES 20, a reading of 0 to 20 or 340 to 359
            // counts as upright; 350 counts and 30 does not. ORIENTATION_UNKNOWN comes when the
            // device lies flat.
            override fun onOrientationChanged(degrees: Int) {
                // Once the device itself is held upright, turning it may change the orientation again.
                if (degrees != ORIENTATION_UNKNOWN && (degrees <= UPRIGHT_DEGREES || degrees >= 360 - UPRIGHT_DEGREES)) {
                    // useRotationSensors disables and drops this watcher, so the hand-over happens
                    // once per forced portrait.
                    useRotationSensors(clientId)
                }
            }
        }.apply { enable() }
    }

    private companion object {
        const val UPRIGHT_DEGREES = 20
        /**
         * With IMMERSIVE_STICKY, a swipe shows the bars briefly and then they hide again;
         * LAYOUT_STABLE keeps the layout from jumping when they do.
         */
        const val FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
