package com.ixrotor.android.mln.streams.adapter.preparable

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamHook

/**
 * Shows each item through the first extension that accepts it: the extension's presenter factory
 * makes one presenter per item, and its view holder factory the holder that the presenter is
 * attached to while bound. Preparable presenters are prepared as soon as their item arrives, and
 * again on the next bind when a detach cancelled them.
 */
class PreparingStreamDataAdapter(private val extensions: List<Extension<*, *, *>>) :
    StreamAdapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Item>()
    private val bound = HashMap<RecyclerView.ViewHolder, Item>()
    private val hooks = ArrayList<StreamHook>()

    fun setData(data: List<StreamData>) {
        val old = ArrayList(items)
        items.clear()
        // Items that stay keep their presenter, so their content is not loaded again.
        data.mapTo(items) { d -> old.firstOrNull { it.data === d } ?: createItem(d) }
        old.filter { o -> items.none { it === o } }.forEach(::release)
        notifyDataSetChanged()
    }

    fun addData(position: Int, data: StreamData) {
        items.add(position, createItem(data))
        notifyItemInserted(position)
    }

    fun changeData(position: Int, data: StreamData) {
        val old = items.set(position, createItem(data))
        release(old)
        notifyItemChanged(position)
    }

    fun removeData(position: Int) {
        release(items.removeAt(position))
        notifyItemRemoved(position)
    }

    fun addHook(hook: StreamHook?) {
        hook?.let(hooks::add)
    }

    fun clearHooks() = hooks.clear()

    override fun getData(position: Int): StreamData = items[position].data

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = extensions.indexOf(items[position].extension)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        extensions[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        unbind(holder)
        // A presenter is attached to one holder at a time.
        item.holder?.let(::unbind)
        item.extension.bind(holder, item.presenter)
        item.holder = holder
        bound[holder] = item
        hooks.forEach { it.onBind(holder) }
        prepare(item)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) = unbind(holder)

    private fun createItem(data: StreamData): Item {
        val extension = extensions.firstOrNull { it.accepts(data) }
            ?: throw IllegalArgumentException("No stream extension shows ${data.javaClass.simpleName}")
        return Item(data, extension, extension.createPresenter(data)).also(::prepare)
    }

    private fun prepare(item: Item) {
        val presenter = item.presenter as? Preparable ?: return
        if (item.prepared || item.preparing) return
        item.preparing = true
        presenter.prepare {
            item.preparing = false
            item.prepared = true
        }
    }

    private fun unbind(holder: RecyclerView.ViewHolder) {
        val item = bound.remove(holder) ?: return
        // Detaching cancels a pending preparation, which the next bind starts again.
        item.presenter.detach()
        item.preparing = false
        item.holder = null
        (holder as? PresentableViewHolder<*, *>)?.let {
            it.presenter = null
            it.detach()
        }
    }

    private fun release(item: Item) {
        item.holder?.let(::unbind)
        if (item.preparing) (item.presenter as Preparable).cancelPrepare()
        item.preparing = false
        // Data whose id is still in the stream (the same ad handed out again, say) is kept alive.
        val data = item.data
        if (data is StreamData.Destroyable && items.none { it.data.id == data.id }) data.destroy()
    }

    private class Item(val data: StreamData, val extension: Extension<*, *, *>, val presenter: ListPresenter<*>) {
        var holder: RecyclerView.ViewHolder? = null
        var preparing = false
        var prepared = false
    }

    /**
     * Shows the items of type [D] that [presenterFactory] accepts with the holders of
     * [holderFactory].
     */
    class Extension<D : StreamData, V, P : ListPresenter<V>>(
        private val dataType: Class<D>,
        private val holderFactory: ViewHolderFactory<out PresentableViewHolder<V, P>>,
        private val presenterFactory: StreamAdapter.PresenterFactory<D, V, P>
    ) {
        internal fun accepts(data: StreamData) =
            dataType.isInstance(data) && presenterFactory.canCreate(dataType.cast(data))

        internal fun createPresenter(data: StreamData): P = presenterFactory.createPresenter(dataType.cast(data))

        internal fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = holderFactory.createViewHolder(parent)

        @Suppress("UNCHECKED_CAST")
        internal fun bind(holder: RecyclerView.ViewHolder, presenter: ListPresenter<*>) {
            val viewHolder = holder as PresentableViewHolder<V, P>
            val itemPresenter = presenter as P
            viewHolder.presenter = itemPresenter
            itemPresenter.attachView(itemPresenter.getViewType().cast(viewHolder))
        }
    }
}
