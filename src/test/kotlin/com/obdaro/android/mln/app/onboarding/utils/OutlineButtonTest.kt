/*
 * Checks that OutlineButton.setColor applies one color to two places: the text color, and a SRC_IN
 * color filter on the outline layer inside its ripple background.
 */
package com.obdaro.android.mln.app.onboarding.utils

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.RippleDrawable
import com.obdaro.android.mln.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OutlineButtonTest {

    @Test
    fun setColorTintsTheTextAndTheOutline() {
        val button = OutlineButton(RuntimeEnvironment.getApplication())
        button.setColor(Color.RED)

        assertEquals(Color.RED, button.currentTextColor)
        // The background must be a RippleDrawable with a layer whose id is R.id.outline; the test
        // finds that layer by this id.
        val outline = (button.background as RippleDrawable).findDrawableByLayerId(R.id.outline)
        // PorterDuffColorFilter equality compares the color and the mode, so the filter must use
        // SRC_IN.
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), outline.colorFilter)
    }
}
