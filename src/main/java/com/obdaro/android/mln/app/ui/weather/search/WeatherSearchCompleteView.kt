package com.obdaro.android.mln.app.ui.weather.search

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/** The weather search field; it hands the back key to its [OnBackListener] before the keyboard. */
class WeatherSearchCompleteView(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs) {

    interface OnBackListener {
        /** True when the back press was used. */
        fun onBackPressed(): Boolean
    }

    private var backListener: OnBackListener? = null

    fun setOnBackListener(listener: OnBackListener) {
        backListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP &&
            backListener?.onBackPressed() == true) {
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
