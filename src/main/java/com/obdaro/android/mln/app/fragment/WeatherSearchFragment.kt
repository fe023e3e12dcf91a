/*
 * Puts a weather-channel search box into the options menu as a collapsible action view, and
 * returns a full-screen "clickout" view as the fragment's own view. Suggestions come from
 * WeatherChannelDiscovery through WeatherSearchAdapter, and the default list is looked up from the
 * detected location. Picking a channel, pressing Done or collapsing the box reports back to the
 * host activity through OnChannelFoundListener. The lifecycle order matters: onCreate builds the
 * adapter, onCreateView builds searchView and iconDrawable, and onCreateOptionsMenu attaches them
 * to menuItem.
 */
package com.obdaro.android.mln.app.fragment

import android.content.Context
import android.location.Location
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.weather.search.WeatherSearchAdapter
import com.obdaro.android.mln.app.ui.weather.search.WeatherSearchCompleteView
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.permission.PermissionManager
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.util.RxDataUtils
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class WeatherSearchFragment : Fragment(), WeatherSearchCompleteView.OnBackListener {
  /**
   * Held through the WeakRef delegate and assigned in onActivityCreated, so it is null before
   * that.
   */
  private var listener: OnChannelFoundListener? by WeakRef(null)

  private var discovery: WeatherChannelDiscovery? = null
  private var searchView: WeatherSearchCompleteView? = null
  private var adapter: WeatherSearchAdapter? = null
  private var clickout: View? = null
  private var iconDrawable: Drawable? = null
  private var menuItem: MenuItem? = null
  private var expandOnStart = false
  private var detectedLocation: Location? = null
  private var defaultChannelSubscription: Subscription? = null

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // A host that does not implement the interface makes error throw IllegalStateException, which
    // crashes fragment creation.
    listener = requireActivity() as? OnChannelFoundListener ?: error(
        "Activities that use $TAG must implement OnChannelFoundListener"
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    discovery = MobileLocalNews.getWeatherModule().discovery
    adapter = WeatherSearchAdapter(discovery)
    // Loads the first default suggestions and records detectedLocation, so later calls with the
    // same coordinates return early.
    refreshLocationSuggestions(MobileLocalNews.getDetectedLocation())

    expandOnStart = arguments?.getBoolean(ARG_EXPAND_ON_START, false) ?: false

    setHasOptionsMenu(true)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels any pending geo lookup so its callback cannot update the adapter after destruction.
    defaultChannelSubscription?.unsubscribe()
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    val themeTinter = MobileLocalNews.getAppThemeTinter()
    // Uses the theme tinter's inflater and does not attach to the container, because the view
    // becomes the menu item's action view.
    searchView = themeTinter.inflater(inflater.context)
        .inflate(R.layout.weather_channel_search_layout, container, false) as WeatherSearchCompleteView
    searchView?.run {
      setAdapter(this@WeatherSearchFragment.adapter)
      setOnBackListener(this@WeatherSearchFragment)
      // Dispatches on item type: the "Find Nearby" pseudo-entry asks for the user's location, a
      // real channel is reported as found, and anything else is only logged.
      setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
        when (val selectedItem = parent.adapter.getItem(position)) {
          is UserLocationChannel -> {
            getUserLocation()
          }
          is WeatherContentChannel -> {
            setChannelFound(selectedItem)
          }
          else -> {
            Timber.e("Item at position %d is %s", position, selectedItem.javaClass.simpleName)
          }
        }
      })
      // Handles the soft keyboard's Done action and the hardware Enter key, which arrives as
      // IME_NULL with ACTION_DOWN. Empty text closes the search, and text equal to the
      // pseudo-entry's name is ignored. Otherwise the first filtered suggestion is taken, so three
      // matches for a query select item 0.
      setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE ||
            (event?.action == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_NULL)) {
          val text = v.text
          if (text.isNullOrEmpty()) {
            setSearchClosed()
          } else if (text.toString() == UserLocationChannel.instanceName) {
            // Do nothing.
          } else if (searchView!!.adapter.count > 0) {
            setChannelFound(searchView!!.adapter.getItem(0) as WeatherContentChannel)
          } else {
            setSearchClosed()
          }
          // Returning true consumes the key so no further default handling runs.
          return@OnEditorActionListener true
        }
        false
      })
    }
    // The clickout overlay is this fragment's root view. Tapping it collapses the search, which
    // requires menuItem to have been created in onCreateOptionsMenu.
    clickout = inflater.inflate(R.layout.fragment_channel_search, container, false)
    clickout?.setOnClickListener {
      menuItem!!.collapseActionView()
    }
    iconDrawable = ContextCompat.getDrawable(inflater.context, R.drawable.ic_add_white_24dp)
    iconDrawable?.colorFilter = themeTinter.invertibleColorFilter()
    return clickout
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    // Refreshes the suggestions in case the location changed since onCreate; unchanged coordinates
    // make this a no-op.
    refreshLocationSuggestions(MobileLocalNews.getDetectedLocation())
    menuItem = menu.add("Search")
        .setIcon(iconDrawable)
        .setActionView(searchView)
        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        .setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
          private val inputManager: InputMethodManager?
            get() = activity?.let { it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

          // Expanding clears the query, shows the dropdown of default suggestions, focuses the
          // box, opens the keyboard and reveals the clickout overlay.
          override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            searchView?.run {
              setText("")
              invalidate()
              showDropDown()
              requestFocus()
            }
            inputManager?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            clickout!!.visibility = View.VISIBLE
            return true
          }

          // Every collapse, including one triggered by setChannelFound or the back key, also calls
          // onChannelSearchComplete on the listener.
          override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            searchView?.dismissDropDown()
            inputManager?.hideSoftInputFromWindow(item.actionView.windowToken, 0)
            clickout?.visibility = View.GONE
            setSearchClosed()
            return true
          }
        })
    // Honours the flag set by newInstance so the search opens as soon as the menu exists.
    if (expandOnStart) {
      menuItem?.expandActionView()
    }
  }

  fun expandSearch() {
    menuItem?.expandActionView()
  }

  fun refreshSearch(location: Location) {
    refreshLocationSuggestions(location)
    // Re-shows the dropdown only while the box is visible, so the new defaults appear immediately.
    if (searchView?.isShown == true) {
      searchView?.showDropDown()
    }
  }

  /**
   * When detectedLocation is null, both comparisons are false, so the first call always performs a
   * lookup.
   */
  fun refreshLocationSuggestions(location: Location) {
    // No need to recalculate if none of the location coordinates changed.
    if (detectedLocation?.latitude == location.latitude &&
        detectedLocation?.longitude == location.longitude) {
      return
    }

    val settingRetriever = MobileLocalNews.getSettingRetriever()
    // orNull yields null when the setting is absent; the equality checks in the callback then
    // never match.
    val defaultLat = settingRetriever.getSettingForKey(
        "DEFAULT_LATITUDE",
        RxDataUtils.STRING_AS_DOUBLE
    ).orNull()
    val defaultLong = settingRetriever.getSettingForKey(
        "DEFAULT_LONGITUDE",
        RxDataUtils.STRING_AS_DOUBLE
    ).orNull()

    detectedLocation = location
    // Dropping the previous lookup keeps an older, slower result from overwriting the newer list.
    defaultChannelSubscription?.unsubscribe()
    // toList gathers every emitted channel into one list, which is delivered on the main thread.
    defaultChannelSubscription = discovery?.lookupChannelByGeo(location.latitude, location.longitude)
        ?.toList()
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribe { weatherChannels ->
          if (searchView?.text?.isEmpty() == true &&
              location.latitude == defaultLat &&
              location.longitude == defaultLong) {
            weatherChannels.add(0, UserLocationChannel.instance)
          }
          adapter?.setDefaultChannels(weatherChannels)
        }
  }

  private fun setChannelFound(channelFound: WeatherContentChannel) {
    // Collapsing first also fires onChannelSearchComplete through the expand listener, before
    // onChannelFound is called.
    menuItem?.collapseActionView()
    listener?.onChannelFound(channelFound)
  }

  private fun setSearchClosed() {
    listener?.onChannelSearchComplete()
  }

  private fun getUserLocation() {
    // Clears the query so the pseudo-entry's name does not remain as search text.
    searchView?.setText("")
    listener?.onGetUserLocation()
  }

  override fun onBackPressed(): Boolean {
    // Consumes back only to collapse an expanded search; otherwise it returns false.
    if (menuItem?.isActionViewExpanded == true) {
      menuItem?.collapseActionView()
      return true
    }
    return false
  }

  interface OnChannelFoundListener : PermissionManager.OnPermissionStatusListener {
    fun onChannelFound(channel: WeatherContentChannel)
    fun onChannelSearchComplete()
    fun onGetUserLocation()

  }

  /**
   * A pseudo-channel for the "Find Nearby" row, which the item click recognises by its type.
   */
  class UserLocationChannel(id: String,
                            name: String?,
                            isPushEnabled: Boolean,
                            feed: String?,
                            latitude: Double,
                            longitude: Double
  ) : WeatherContentChannel(
      id, name, isPushEnabled, feed, latitude, longitude
  ) {
    companion object {
      @JvmStatic
      val instanceName = "Find Nearby"
      @JvmStatic
      val instanceId = "USER_LOCATION_ID"

      /**
       * Each access builds a new object with zero coordinates, so callers cannot rely on identity;
       * type checks are used instead.
       */
      @get:JvmStatic
      val instance: UserLocationChannel
        get() = UserLocationChannel(instanceId, instanceName, false, null, 0.0, 0.0)
    }
  }

  companion object {
    @JvmStatic val TAG: String = WeatherSearchFragment::class.java.simpleName
    @JvmStatic val ARG_EXPAND_ON_START: String = "$TAG.ARG_EXPAND_ON_START"

    /**
     * Stores expandOnStart in the arguments so it is read back in onCreate.
     */
    @JvmStatic fun newInstance(expandOnStart: Boolean): WeatherSearchFragment {
      return WeatherSearchFragment().apply {
        arguments = Bundle(1).apply {
          putBoolean(ARG_EXPAND_ON_START, expandOnStart)
        }
      }
    }
  }
}
