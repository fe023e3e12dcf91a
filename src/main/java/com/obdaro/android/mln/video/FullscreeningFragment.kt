package com.obdaro.android.mln.video

/**
 * A fragment that can take over the screen; its activity offers it each back press first.
 */
interface FullscreeningFragment {

    /**
     * Returns true when the fragment used the press, so the activity must not handle it.
     */
    fun backPressed(): Boolean
}
