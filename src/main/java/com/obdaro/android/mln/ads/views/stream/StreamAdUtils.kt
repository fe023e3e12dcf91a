package com.obdaro.android.mln.ads.views.stream

import android.graphics.Color
import android.widget.TextView
import androidx.cardview.widget.CardView

object StreamAdUtils {

    /**
     * Restyles an ad card for a dark stream: a dark card with light text. The headline, body and
     * call to action are only there on native ad cards.
     */
    @JvmStatic
    fun invertStreamAd(card: CardView, label: TextView, headline: TextView?, body: TextView?, callToAction: TextView?) {
        card.setCardBackgroundColor(Color.DKGRAY)
        listOfNotNull(label, headline, body, callToAction).forEach { it.setTextColor(Color.WHITE) }
    }
}
