/*
 * Holds the weather tile's data and its holder. The data may start without a state or channel, and
 * both are vars filled in later. The holder shows text only once a channel is set and opens the
 * uri on tap.
 */
package com.obdaro.android.mln.app.ui.stream.data

import android.view.View
import android.widget.TextView
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.data.CurrentWeatherState
import com.obdaro.android.mln.app.ui.stream.util.StreamItemPresenter
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.uri.MlnUri

/**
 * The weather tile: the current weather [channel] (resolved from [state] once loaded); a tap
 * opens [uri], the weather subcategory, when there is one.
 */
class WeatherStreamData(val uri: MlnUri?, var state: CurrentWeatherState?, var channel: WeatherContentChannel?) :
    StreamData, StreamData.Spannable {

    /**
     * Every weather tile item has this same id.
     */
    override val id = "weather"
    override val isWide = true
}

class WeatherViewHolder(itemView: View) :
    PresentableViewHolder<WeatherViewHolder, StreamItemPresenter<WeatherStreamData, WeatherViewHolder>>(itemView),
    StreamItemPresenter.View<WeatherStreamData> {

    private var uri: MlnUri? = null

    init {
        itemView.setOnClickListener {
            // With no uri a tap does nothing.
            val uri = uri ?: return@setOnClickListener
            MlnUriIntents.launchIntents(itemView.context, MlnUriIntents.forSubcategory(itemView.context, uri))
        }
    }

    override fun show(data: WeatherStreamData) {
        uri = data.uri
        // Without a channel, show() returns before touching the text, so whatever text the view
        // held stays as it was.
        val channel = data.channel ?: return
        (itemView as TextView).text = itemView.context.getString(R.string.weather_tile_title_fmt, channel.toString())
    }
}
