/*
 * Controls an article's native view, showing its byline and body text. The constructor looks up
 * four required child views, throws IllegalStateException if any is missing or has the wrong type,
 * and records each text view's starting text size as a baseline. bind fills the byline from the
 * article's author and publication time, and fills the body from its native content. The protected
 * configureTitle helpers are left for subclasses to set the title. setCardMode and setFontZoom
 * change the views' state in place after binding.
 */
package com.obdaro.android.mln.app.ui.article.controllers

import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Controls the native content view of an article: title, byline and body text.
 */
open class NativeController(nativeView: View) {
    protected val nativeView: View
    protected val titleView: TextView
    protected val bylineView: TextView
    protected val nativeContentView: TextView
    protected val cardModePaddingView: View
    /**
     * Starts false, so a first call to setCardMode(false) does nothing and the padding view keeps
     * the visibility set by the layout.
     */
    protected var isCardMode: Boolean = false
    /**
     * These are pixel sizes taken before any zoom, and setFontZoom always adds to them rather than
     * to the current size.
     */
    private val baseTitleSize: Float
    private val baseBylineSize: Float
    val baseNativeSize: Float

    init {
        this.nativeView = nativeView
        // Each required child view must exist with the expected type
        titleView = nativeView.findViewById<View>(R.id.title_view) as? TextView
            ?: throw IllegalStateException("Unable to find view with id " +
                "${nativeView.resources.getResourceEntryName(R.id.title_view)} and type ${TextView::class.java.simpleName}")
        bylineView = nativeView.findViewById<View>(R.id.byline_view) as? TextView
            ?: throw IllegalStateException("Unable to find view with id " +
                "${nativeView.resources.getResourceEntryName(R.id.byline_view)} and type ${TextView::class.java.simpleName}")
        nativeContentView = nativeView.findViewById<View>(R.id.native_view) as? TextView
            ?: throw IllegalStateException("Unable to find view with id " +
                "${nativeView.resources.getResourceEntryName(R.id.native_view)} and type ${TextView::class.java.simpleName}")
        // The padding view is only used for its visibility, so any View type is accepted and no
        // cast is made.
        cardModePaddingView = nativeView.findViewById<View>(R.id.card_mode_padding)
            ?: throw IllegalStateException("Unable to find view with id " +
                "${nativeView.resources.getResourceEntryName(R.id.card_mode_padding)} and type ${View::class.java.simpleName}")
        // Captured once here, so zoom never compounds: with a base of 40px, setFontZoom(6f) gives
        // 46px, and calling it again with 6f still gives 46px, not 52px.
        baseTitleSize = titleView.textSize
        baseBylineSize = bylineView.textSize
        baseNativeSize = nativeContentView.textSize
    }

    open fun bind(article: Article, subcategory: Subcategory) {

        // The byline is built from the author and the epoch-millisecond publication time; see
        // configureByline.
        configureByline(bylineView, article.author, article.pubEpoch)

        nativeContentView.bindOrHide(article.nativeContent) { view, content -> view.text = content }
    }

    open fun unbind() {

    }

    /**
     * Works only when the mode actually changes. A repeat call with the same mode keeps the old
     * listener, even if a different footerListener is passed. Entering card mode shows the padding
     * and makes the whole native view clickable.
     */
    open fun setCardMode(shouldBeCard: Boolean, footerListener: View.OnClickListener) {
        if (shouldBeCard != isCardMode) {
            if (shouldBeCard) {
                cardModePaddingView.visibility = View.VISIBLE
                nativeView.setOnClickListener(footerListener)
            } else {
                cardModePaddingView.visibility = View.GONE
                nativeView.setOnClickListener(null)
            }
            isCardMode = shouldBeCard
        }
    }


    fun getPeekHeight(): Int {
        // This is nativeView's top in its parent plus titleView's bottom in its own parent; for
        // example, a top of 120 and a bottom of 80 give a peek height of 200 px.
        return nativeView.top + titleView.bottom
    }

    open fun setActive(shouldBeActive: Boolean) {

    }

    fun setFontZoom(zoomSize: Float) {
        // zoomSize is a pixel offset, and it may be negative to shrink the text below its base
        // size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTitleSize + zoomSize)
        bylineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseBylineSize + zoomSize)
        nativeContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseNativeSize + zoomSize)
    }

    protected fun recordMediaViewEvent(cat: Category,
                                       subcat: Subcategory,
                                       title: String,
                                       mediaUrl: String,
                                       type: MediaItem.MediaType) {
        val session = MLNSession.getExistingInstance(nativeView.context)
        session.recordEvent(session.eventFactory.createMediaViewEvent(cat.name,
                subcat.name,
                title,
                mediaUrl,
                type))
    }

    protected fun configureTitle(titleView: TextView, title: String?) {
        titleView.bindOrHide(title) { view, text -> view.text = text }
    }

    protected fun configureTitle(titleView: TextView,
                                 iconSpan: SpannableStringBuilder,
                                 title: String?) {
        // The icon span is copied into a new builder before the title is appended, so the caller's
        // iconSpan is not changed and can be reused.
        titleView.bindOrHide(title) { view, text -> view.text = SpannableStringBuilder(iconSpan).append(text) }
    }

    private fun configureByline(bylineView: TextView, author: String?, date: Long?) {
        // An empty author counts as absent, just like null.
        val authorText: String? = author?.takeIf { it.isNotEmpty() }
        val pubDate: String? = date?.let {
            // The time is shown in the device's default zone as the month name, day, year, the
            // word "at", and a 12-hour time with AM/PM.
            DateTimeFormatter.ofPattern("MMMM d, yyyy 'at' h:mm a").format(ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(it), ZoneOffset.systemDefault()))
        }

        if (authorText.isNullOrBlank() && pubDate.isNullOrBlank()) {
            // With neither an author nor a date, bindOrHide gets a null value.
            bylineView.bindOrHide(null as String?) { view, text -> view.text = text }
        } else {
            // Shows the author alone, the date alone, or both joined by the dot_thing string with
            // a space on each side.
            val bylineText = when {
                pubDate.isNullOrBlank() -> authorText
                authorText.isNullOrBlank() -> pubDate
                else -> "$authorText ${nativeView.context.getString(R.string.dot_thing)} $pubDate"
            }
            bylineView.bindOrHide(bylineText) { view, text -> view.text = text }
        }
    }
}
