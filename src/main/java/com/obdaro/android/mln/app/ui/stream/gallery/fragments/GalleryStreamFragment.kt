/*
 * The fragment's view is a bare RecyclerView whose adapter reads the photos list. onViewCreated
 * resolves the subcategory from the arguments and loads its articles. Each result refills photos
 * with the image media of the shown articles, sets the share data, rebuilds the options menu and
 * records an image screen event. A host menu can ask showShare() and call launchShareNavigation()
 * to send the share. The load subscription ends in onDestroyView.
 */
package com.obdaro.android.mln.app.ui.stream.gallery.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.views.AspectImageView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.generic.ShareEvent
import com.obdaro.android.mln.session.events.view.ImageScreenEvent
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.obdaro.mlndata.content.util.Articles
import org.threeten.bp.Instant
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * The photos of a subcategory's feed, or of the uri's one article, in a list. Only a single
 * article's gallery can be shared, and only when the article has share data.
 */
class GalleryStreamFragment : Fragment() {

    /**
     * PhotoAdapter reads this list directly. It is cleared and refilled in place, so the adapter
     * always sees the same list instance.
     */
    private val photos = ArrayList<MediaEntry>()
    /**
     * Null before loading, for subcategory galleries, and when no article is shown or it has no
     * share data.
     */
    private var share: Shareable.Share? = null
    private var subscription: Subscription? = null

    /**
     * No layout file is used: the RecyclerView is built in code with a linear layout manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = PhotoAdapter()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments must come from newInstance, since the uri is cast without a check.
        val uri = requireArguments().getSerializable(ARG_URI) as MlnUri
        val forSubcategory = requireArguments().getBoolean(ARG_FOR_SUBCATEGORY)
        val retriever = MobileLocalNews.getContentRetriever()
        // If the uri names no subcategory, nothing loads and the list stays empty.
        val subcategory = MlnUris.getSubcategory(retriever, uri).firstOrNull() ?: return
        val articleFilter = uri.articleFilter
        // In subcategory mode, or when the uri has no article filter, every article is shown.
        // Otherwise only the articles whose filter returns true are shown.
        subscription = retriever.getArticles(subcategory)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ articles ->
                val shown: List<Article> =
                    if (forSubcategory || articleFilter == null) articles
                    else articles.filter { articleFilter.call(it) == true }
                // Clearing first makes a later emission replace the photos instead of appending.
                // Only IMAGE entries are kept, in article order; for example, articles with 2 and
                // 1 images give 3 rows.
                photos.clear()
                shown.flatMapTo(photos) { article -> article.media.filter { it.type == MediaItem.MediaType.IMAGE } }
                (view as RecyclerView).adapter?.notifyDataSetChanged()
                // Sharing uses only the first shown article.
                share = if (forSubcategory) null else shown.firstOrNull()?.let { Articles.getShareData(it) }
                // Rebuilding the menu lets anything that asks showShare() see the new value.
                activity?.invalidateOptionsMenu()
                // The event carries the first article's title only for a single-article gallery.
                MLNSession.getExistingInstance(view.context).recordEvent(
                    ImageScreenEvent(Instant.now(), subcategory.parent.name, subcategory.name, subcategory.type,
                        if (forSubcategory) null else shown.firstOrNull()?.title)
                )
            }) { e -> Timber.w(e, "Unable to load the photos of %s", subcategory.name) }
    }

    /**
     * Unsubscribing stops results from arriving after the view, which the callback casts to
     * RecyclerView, is gone.
     */
    override fun onDestroyView() {
        subscription?.unsubscribe()
        super.onDestroyView()
    }

    fun showShare(): Boolean = share != null

    fun launchShareNavigation() {
        // Does nothing when no share is set.
        val share = share ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, share.title)
            .putExtra(Intent.EXTRA_TEXT, share.url)
        // The chooser is titled with the share title. The share event is recorded right after the
        // chooser starts, whether or not anything is sent.
        startActivity(Intent.createChooser(send, share.title))
        MLNSession.getExistingInstance(requireContext()).recordEvent(ShareEvent(share.url, Instant.now()))
    }

    private class PhotoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: AspectImageView = itemView.findViewById(R.id.photo_image)
        val title: TextView = itemView.findViewById(R.id.photo_title)
    }

    private inner class PhotoAdapter : RecyclerView.Adapter<PhotoHolder>() {
        /**
         * There is one row per image entry.
         */
        override fun getItemCount(): Int = photos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder =
            PhotoHolder(LayoutInflater.from(parent.context).inflate(R.layout.gallery_photo_item, parent, false))

        override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
            val photo = photos[position]
            holder.image.loadImage(photo.url)
            holder.title.text = photo.title
        }
    }

    companion object {
        private val ARG_URI = GalleryStreamFragment::class.java.simpleName + ".ARG_URI"
        private val ARG_FOR_SUBCATEGORY = GalleryStreamFragment::class.java.simpleName + ".ARG_FOR_SUBCATEGORY"

        @JvmStatic
        fun newInstance(uri: MlnUri, forSubcategory: Boolean): GalleryStreamFragment =
            GalleryStreamFragment().apply {
                // The bundle's capacity of 2 matches its two arguments.
                arguments = Bundle(2).apply {
                    putSerializable(ARG_URI, uri)
                    putBoolean(ARG_FOR_SUBCATEGORY, forSubcategory)
                }
            }
    }
}
