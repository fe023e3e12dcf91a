/*
 * Shows the home screen as a grid of stream cells and acts as the view side of a presenter that it
 * gets from the hosting activity. The adapter, with its extensions and an alert refresh bus, is
 * built once in onStart and outlives view recreation. onStart then attaches the tint hook, span
 * lookup and adapter observers, and onStop removes them and detaches the presenter. The presenter
 * drives content through the data methods and sets the column count and style names. In test
 * builds the options menu lists those styles for picking, and the active style name is kept in
 * saved state.
 */
package com.obdaro.android.mln.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.presenter.HomeScreenPresenter
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyleType
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.tools.rx.RxBus
import com.obdaro.mlndata.alerts.AppAlertService
import com.obdaro.mlndata.alerts.ContentAlertService
import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import com.ixrotor.android.mln.streams.util.CellAdapterSpanLookup
import com.ixrotor.android.mln.streams.util.MarginItemDecoration

/**
 * Needs a host activity that implements HomeScreenHost; onActivityCreated enforces this and
 * onStart casts to it.
 */
class HomeScreenFragment :
    Fragment(),
    HomeScreenPresenter.View {
    private var recyclerView: RecyclerView? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Maps adapter positions to span sizes; it is created with one column and kept across
     * stop/start so setColumns can update it.
     */
    private var lookup: CellAdapterSpanLookup? = null
    /**
     * Null until the first onStart, so the data methods other than changeData must not run before
     * then.
     */
    private var adapter: PreparingStreamDataAdapter? = null
    private var tinter: StreamTintHook? = null
    /**
     * Scrolls to items inserted at the top of the visible area; registered on the adapter only
     * between onStart and onStop.
     */
    private var scrollObserver: AdapterDataObserver? = null
    /**
     * Invalidates decoration offsets when adapter data changes, so margins follow inserted and
     * removed cells.
     */
    private var decorationObserver: AdapterDataObserver? = null
    private var presenter: HomeScreenPresenter? = null

    /**
     * Style names from the presenter; a menu item's id is its index in this list.
     */
    private var styleList: List<String> = emptyList()
    private var activeStyleName: String? = null
    /**
     * Created in createAdapter and shared by the alert extensions; refreshAlerts needs the adapter
     * to exist first.
     */
    private var refreshAlertsBus: RxBus<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_homescreen, container, false)
        recyclerView = root.findViewById<View>(R.id.recycler) as RecyclerView
        // Starts with two columns; setColumns later changes the span count.
        layoutManager = GridLayoutManager(inflater.context, 2, GridLayoutManager.VERTICAL, false)
        val res = resources
        val padding = res.getDimension(R.dimen.stream_inner_padding)
        val margin = res.getDimension(R.dimen.stream_outer_padding)
        // Both specs use the outer margin at the edges and the inner padding between cells.
        val decoration = MarginItemDecoration(
            MarginItemDecoration.Spec.newSpec(margin).withMid(padding),
            MarginItemDecoration.Spec.newSpec(margin).withMid(padding)
        )
        decorationObserver = decoration.createOffsetInvalidator(recyclerView)
        // Without this, an item inserted at the first visible position lands above it and stays
        // off screen. For example, with position 0 showing, an insert at 0 scrolls back to 0.
        scrollObserver = object : AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                // Bring items inserted at the first visible position into view
                if (layoutManager!!.findFirstVisibleItemPosition() == positionStart) {
                    recyclerView!!.scrollToPosition(positionStart)
                }
            }
        }
        recyclerView!!.addItemDecoration(decoration)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(true)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val host = activity
        // Fails fast when the activity lacks HomeScreenHost, before onStart casts to it.
        Preconditions.checkState(
            host != null && host is HomeScreenHost,
            "Activity must implement HomePageHost"
        )
        if (savedInstanceState != null) {
            // Restores the style so the rebuilt menu marks the right item.
            activeStyleName = savedInstanceState.getString(SS_ACTIVE_STYLE, null)
        }
    }

    override fun onStart() {
        super.onStart()
        // The adapter is built once and kept across stop/start cycles; only its hooks and
        // observers follow the start/stop cycle. A recreated view gets the kept adapter.
        if (adapter == null) {
            adapter = createAdapter()
        }
        // After a view is recreated, the new RecyclerView has no adapter, so the kept one is set
        // again.
        if (recyclerView!!.adapter !== adapter) {
            recyclerView!!.adapter = adapter
        }
        if (tinter == null) {
            tinter = StreamTintHook(MobileLocalNews.getAppThemeTinter().color)
        }
        presenter = (activity as HomeScreenHost).getPresenter()
        if (lookup == null) {
            // Built after the adapter so it wraps a non-null adapter; on later starts it is
            // pointed at the same adapter.
            lookup = CellAdapterSpanLookup(1, adapter)
        } else {
            lookup!!.setAdapter(adapter)
        }
        // A recreated view has a new layout manager, which needs the lookup again.
        layoutManager!!.spanSizeLookup = lookup
        // Hooks and observers are added before presenter.attach, so any data pushed during attach
        // already passes through them.
        adapter!!.addHook(tinter)
        adapter!!.registerAdapterDataObserver(decorationObserver!!)
        adapter!!.registerAdapterDataObserver(scrollObserver!!)
        presenter!!.attach(this)
        setHasOptionsMenu(true)
    }

    override fun onStop() {
        super.onStop()
        // Each step checks for null because onStop may run without a matching onStart having set
        // these fields.
        if (presenter != null) {
            presenter!!.detach()
        }
        if (lookup != null) {
            lookup!!.clear()
        }
        if (adapter != null) {
            if (decorationObserver != null) {
                adapter!!.unregisterAdapterDataObserver(decorationObserver!!)
            }
            if (scrollObserver != null) {
                adapter!!.unregisterAdapterDataObserver(scrollObserver!!)
            }
            // Only hooks and observers are removed; the adapter and its data stay for the next
            // onStart.
            adapter!!.clearHooks()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SS_ACTIVE_STYLE, activeStyleName)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.homepage_debug, menu)
        // This item is always removed; the style group stays only in test builds when styles
        // exist.
        menu.removeItem(R.id.toggle_wx_visible)
        if (BuildConfig.TEST_MODE && !styleList.isEmpty()) {
            val styleMenu = menu.findItem(R.id.style_group).subMenu
            var i = 0
            while (i < styleList.size) {
                val text: String
                val style = SelectorStyleType.parseStyle(styleList[i])
                // Compares by name against the saved or presenter-set active style; no match
                // leaves every item unchecked.
                val isActive = styleList[i] == activeStyleName
                val icon = when (style) {
                    SelectorStyleType.FEATURED_STORIES -> {
                        text = "Featured Stories"
                        R.drawable.featured_stories_icn
                    }
                    SelectorStyleType.THE_HIGHLIGHTER -> {
                        text = "The Highlighter"
                        R.drawable.the_highlighter_icn
                    }
                    SelectorStyleType.POWER_STRIP -> {
                        text = "Power Strip"
                        R.drawable.power_strip_icn
                    }
                    SelectorStyleType.TILES -> {
                        text = "Tiles"
                        R.drawable.tiles_icn
                    }
                    else -> {
                        // Unparsed or unknown styles get the Featured Stories label and icon.
                        text = "Featured Stories"
                        R.drawable.featured_stories_icn
                    }
                }
                // The item id is the index i, which onOptionsItemSelected uses to look up
                // styleList.
                val item = styleMenu.add(R.id.style_group, i, i, text)
                if (isActive) {
                    val tinter = MobileLocalNews.getAppThemeTinter()
                    // Only the active style gets a tinted icon and a check mark.
                    item.icon = tinter.tintDrawable(requireContext().findDrawable(icon))
                    item.isChecked = true
                } else {
                    // Clears any color filter on the drawable loaded for this icon before the item
                    // is given the icon resource.
                    requireContext().findDrawable(icon).clearColorFilter()
                    item.setIcon(icon)
                }
                i++
            }
        } else {
            menu.removeItem(R.id.style_group)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        if (item.itemId == R.id.layout_menu_use_default) {
            presenter?.setStyle(null, requireContext())
            // The presenter is told, but the item is still passed to super because handled is
            // false.
            handled = false
        } else if (item.groupId == R.id.style_group) {
            // The item id is the style's index, so with styles a and b, id 1 selects b.
            val styleName = styleList[item.itemId]
            presenter?.setStyle(styleName, requireContext())
        } else if (item.itemId == R.id.toggle_wx_visible) {
            presenter?.toggleWeatherVisibility(requireContext())
        } else {
            handled = false
        }
        return if (!handled) super.onOptionsItemSelected(item) else handled
    }

    override fun setColumns(columns: Int) {
        // The layout manager and the lookup both get the new count so span sizes match the grid.
        layoutManager!!.spanCount = columns
        lookup!!.setColumns(columns)
    }

    override fun setData(data: List<StreamData>) {
        adapter!!.setData(data)
    }

    override fun insertData(position: Int, data: StreamData) {
        adapter!!.addData(position, data)
    }

    override fun changeData(position: Int, data: StreamData) {
        if (adapter != null) {
            // Does nothing if no adapter exists yet.
            adapter!!.changeData(position, data)
        }
    }

    override fun removeData(position: Int) {
        adapter!!.removeData(position)
    }

    override fun refreshAlerts() {
        // One send reaches both the content alert and the live tile alert, which subscribe to this
        // bus.
        refreshAlertsBus!!.send("refresh")
    }

    override fun setStyles(styleNames: List<String>) {
        // Stored as an immutable copy, so later changes to the caller's list don't affect menu
        // indexes.
        styleList = ImmutableList.copyOf(styleNames)
    }

    override fun setActiveStyle(styleName: String) {
        activeStyleName = styleName
        if (activity != null) {
            // Rebuilds the options menu so the check mark and tint move to the new style; skipped
            // while detached.
            requireActivity().invalidateOptionsMenu()
        }
    }

    private fun createAdapter(): PreparingStreamDataAdapter {
        val retriever = MobileLocalNews.getContentRetriever()
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val wxModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()
        val contentService = ContentAlertService(retriever, pushModule.getPushManager(), true)
        // A missing setting gives null, which is passed to AppAlertService.
        val updateUrl = settingRetriever.getSettingForKey("LIVE_TILE_URL").orNull()
        val appAlertService = AppAlertService(MobileLocalNews.getNetworkService(), updateUrl)
        // A new bus is made each time an adapter is built, and both alert extensions below read
        // from it.
        refreshAlertsBus = RxBus.publishBus("Alert refresh bus")
        val sharedPreferences = MobileLocalNews.getSharedPreferences(
            context ?: throw IllegalStateException("Unable to create adapter for home screen if not already attached to activity")
        )
        val builder = StreamExtensionBuilder().categoryTile().scrollableCell()
        // The extensions are chained in this order and passed to the adapter together.
        val extensions = builder.contentAlert(contentService, refreshAlertsBus!!.asObservable(), sharedPreferences)
            .liveTileAlert(appAlertService, refreshAlertsBus!!.asObservable())
            .weatherTile(wxModule, pushModule.getPushManager().weatherManager)
            .newsList(retriever)
            .homescreenBoxAd()
            .createExtensions()
        return PreparingStreamDataAdapter(extensions)
    }

    /**
     * Supplies the presenter that onStart attaches and onStop detaches.
     */
    interface HomeScreenHost {
        fun getPresenter(): HomeScreenPresenter
    }

    companion object {
        @JvmStatic
        val TAG: String = HomeScreenFragment::class.java.simpleName
        /**
         * Saved-state key, prefixed with the class name.
         */
        private val SS_ACTIVE_STYLE = HomeScreenFragment::class.java.simpleName + ".SS_ACTIVE_STYLE"
    }
}
