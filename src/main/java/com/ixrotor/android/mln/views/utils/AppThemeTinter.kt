package com.ixrotor.android.mln.views.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar

/**
 * Applies the app's theme colour [color] to views and drawables. [invert] is set for a dark
 * theme, where white art stays white.
 */
class AppThemeTinter(@ColorInt val color: Int, private val invert: Boolean) {

    /**
     * Gives the view a touch ripple in the theme colour.
     */
    fun tintForeground(view: View) {
        view.foreground = RippleDrawable(ColorStateList.valueOf(color), null, ColorDrawable(Color.WHITE))
    }

    fun tintDrawable(drawable: Drawable?): Drawable? = drawable?.mutate()?.apply { colorFilter = tintFilter() }

    fun inflater(context: Context): LayoutInflater =
        LayoutInflater.from(if (invert) ContextThemeWrapper(context, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark) else context)

    fun invertibleColorFilter(): ColorFilter? = if (invert) null else tintFilter()

    fun tintFilter(): ColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

    companion object {
        @JvmStatic
        fun colorizeMenu(menu: Menu, @ColorInt color: Int) {
            val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            for (i in 0 until menu.size()) {
                menu.getItem(i).icon?.mutate()?.colorFilter = filter
            }
        }

        /**
         * Colours the toolbar's title, its navigation and overflow icons, and the items of [menu]
         * when given.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun colorizeToolbar(toolbar: Toolbar, menu: Menu?, @ColorInt titleColor: Int, @ColorInt iconColor: Int, activity: Activity) {
            val filter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            toolbar.setTitleTextColor(titleColor)
            toolbar.navigationIcon?.mutate()?.colorFilter = filter
            toolbar.overflowIcon?.mutate()?.colorFilter = filter
            menu?.let { colorizeMenu(it, iconColor) }
        }

        /**
         * Darkens an image so that text drawn over it stays readable.
         */
        @JvmStatic
        fun darkenFilter(): ColorFilter = LightingColorFilter(0xFF999999.toInt(), 0)
    }
}
