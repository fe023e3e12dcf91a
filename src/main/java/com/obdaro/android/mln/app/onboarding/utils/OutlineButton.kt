/*
 * A button that swaps its background for an outline drawable when created and lets a caller
 * recolor its text and outline with one color.
 */
package com.obdaro.android.mln.app.onboarding.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.R

class OutlineButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatButton(context, attributeSet) {

    init {
        background = ContextCompat.getDrawable(context, R.drawable.outline_button_background)
    }

    /**
     * On API 21 and later, with a ripple background, the ripple takes the color and only the layer
     * with id outline is tinted. Otherwise the whole background is tinted. SRC_IN keeps each
     * drawable's shape and replaces its color.
     */
    fun setColor(@ColorInt color: Int) {
        setTextColor(color)
        val currentBackground: Drawable = background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && currentBackground is RippleDrawable) {
            currentBackground.setColor(ColorStateList.valueOf(color))
            val outline: Drawable = currentBackground.findDrawableByLayerId(R.id.outline)
            outline.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            currentBackground.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
