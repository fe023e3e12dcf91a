/*
 * Shows a Google Mobile Ads PublisherAdView inside a card as one item of a stream, through a
 * presenter view contract. The companion factory inflates the layout and builds the holder with
 * the invert and front-page flags. Construction looks up the card, the title, the ad frame and the
 * bottom label, and fails at once if any is missing. setData moves the ad view from the data into
 * the frame, and detach takes it out again and drops the reference. setTint recolors the card and
 * the title.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.kotlin.extensions.getContext
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class DfpStreamDisplayAdViewHolder
constructor(itemView: View, invert: Boolean, forFrontPage: Boolean) : PresentableViewHolder<DfpStreamDisplayAdPresenter.View, DfpStreamDisplayAdPresenter
>(itemView), DfpStreamDisplayAdPresenter.View, StreamTintHook.Tintable {
    private val adFrame: FrameLayout
    private val cardView: CardView

    private val titleView: TextView
    private val bottomTextView: TextView
    // The ad view currently placed in adFrame, kept so detach removes exactly that view; it is
    // null before setData and after detach.
    private var adView: PublisherAdView? = null

    override fun setData(data: DfpAdStreamDisplayData, isWide: Boolean) {
        adView = data.adView
        // A View can have only one parent, and adding one that is still attached elsewhere throws
        // IllegalStateException, so the ad is first removed from any earlier parent such as
        // another holder's frame.
        adView?.let { pubAdView ->
            val parent = pubAdView.parent as? ViewGroup
            parent?.removeView(pubAdView)
        }
        adFrame.addView(adView)

        bottomTextView.text = getContext().getString(R.string.advertisement)
    }

    override fun detach() {
        adView?.let { adFrame.removeView(it) }
        // Clearing the reference makes a repeated detach do nothing.
        adView = null
    }

    override fun setTint(tint: Int) {
        AppThemeTinter(tint, false).tintForeground(cardView)
        titleView.setTextColor(tint)
    }

    init {
        // Each lookup uses as?, so a missing id and a view of the wrong type both end in the same
        // IllegalStateException, which names the resource entry and the expected class.
        cardView = itemView.findViewById<View>(R.id.root_card) as? CardView ?:
        throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.root_card)}" + " and type ${CardView::class.java.simpleName}")

        titleView = itemView.findViewById<View>(R.id.title) as? TextView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.title)}" + " and type ${TextView::class.java.simpleName}")

        adFrame = itemView.findViewById<View>(R.id.ad_view_frame) as? FrameLayout ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_view_frame)}" + " and type ${FrameLayout::class.java.simpleName}")

        bottomTextView = itemView.findViewById<View>(R.id.bottom_textview) as? TextView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.bottom_textview)}" + " and type ${TextView::class.java.simpleName}")

        // Front-page items keep the title and hide the bottom label; every other item hides the
        // title and keeps the label.
        if (!forFrontPage) {
            titleView.visibility = View.GONE
        } else {
            bottomTextView.visibility = View.GONE
        }
        if (invert) {
            StreamAdUtils.invertStreamAd(cardView, bottomTextView, null, null, null)
        }
    }

    companion object {
        @JvmStatic
        fun factory(invert: Boolean, forFrontPage: Boolean): ViewHolderFactory<DfpStreamDisplayAdViewHolder> =
            object : ViewHolderFactory<DfpStreamDisplayAdViewHolder> {
                override fun createViewHolder(parent: ViewGroup): DfpStreamDisplayAdViewHolder {
                    // Inflating with attachToRoot false takes layout params from the parent
                    // without adding the view to it, leaving that to the caller of
                    // createViewHolder.
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.stream_display_ad_view_dfp, parent, false)
                    return DfpStreamDisplayAdViewHolder(view, invert, forFrontPage)
                }

                override fun getViewHolderType(): Class<DfpStreamDisplayAdViewHolder> {
                    return DfpStreamDisplayAdViewHolder::class.java
                }
            }
    }
}
