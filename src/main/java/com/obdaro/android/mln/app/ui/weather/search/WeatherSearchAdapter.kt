/*
 * Feeds the weather search's autocomplete dropdown with channels. When there is no text it shows
 * the default channels; otherwise it shows what the name lookup returns. performFiltering runs the
 * lookup and returns null for empty text. publishResults turns that null into the default list and
 * records whether the defaults are showing. A later setDefaultChannels therefore only replaces the
 * visible list while the defaults are on screen. Every list change goes through show, which swaps
 * the list and tells the view to redraw.
 */
package com.obdaro.android.mln.app.ui.weather.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.obdaro.mlndata.channels.lookups.ChannelNameLookup
import com.obdaro.mlndata.channels.weather.WeatherContentChannel

/**
 * Suggestions for the weather search: with no text the default channels, else the channels that
 * [lookup] finds by name.
 */
class WeatherSearchAdapter(private val lookup: ChannelNameLookup?) : BaseAdapter(), Filterable {
    private var defaultChannels: List<WeatherContentChannel> = emptyList()
    private var channels: List<WeatherContentChannel> = emptyList()
    /**
     * Starts true, so defaults set before any typing appear at once.
     */
    private var showingDefaults = true

    fun setDefaultChannels(channels: List<WeatherContentChannel>) {
        // toList copies the list, so later changes to the caller's list do not reach this adapter.
        defaultChannels = channels.toList()
        if (showingDefaults) {
            show(defaultChannels)
        }
    }

    override fun getCount() = channels.size

    override fun getItem(position: Int): WeatherContentChannel = channels[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view was inflated here from the one-line dropdown layout, so the TextView
        // cast holds for it too.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_dropdown_item_1line, parent, false)
        (view as TextView).text = getItem(position).toString()
        return view
    }

    private fun show(list: List<WeatherContentChannel>) {
        channels = list
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Null, not an empty list, marks "no text", so publishResults can tell it apart from a
            // search with no hits. For example, "zz" with no match gives an empty list and count
            // 0, so the dropdown is empty rather than showing the defaults.
            val found = if (constraint.isNullOrEmpty()) {
                null
            } else {
                // Blocks this filtering call until the lookup emits its whole list. Without a
                // lookup, or if the chain yields null, the result is an empty list.
                lookup?.lookupChannelByName(constraint.toString())?.toList()?.toBlocking()?.first() ?: emptyList()
            }
            return FilterResults().apply {
                values = found
                count = found?.size ?: 0
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // The values here are exactly what performFiltering stored: null or a list of
            // channels.
            val found = results.values as List<WeatherContentChannel>?
            showingDefaults = found == null
            show(found ?: defaultChannels)
        }

        // When a suggestion is picked, the field gets the channel's toString, the same text
        // getView shows.
        override fun convertResultToString(resultValue: Any?): CharSequence = resultValue?.toString() ?: ""
    }
}
