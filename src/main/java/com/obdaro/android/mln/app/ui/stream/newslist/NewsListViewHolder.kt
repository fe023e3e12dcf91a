/*
 * Renders a news list tile and passes taps on it to a NewsListPresenter. The tile has an optional
 * hero header, a section title, a variable number of article cells and a footer link. The
 * presenter fills the tile through setSectionName, setHeader, setStories and setTint. Taps go back
 * to the presenter as openHeader, openTile or openArticle(index), and the presenter calls
 * openCategory or openArticle here to navigate. Article cells are inflated into articleList only
 * when needed and cached in articles, and the stored tint is applied to cells created later.
 * Factory creates holders that share one hasHero flag.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.Group
import com.obdaro.android.mln.R
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Picasso

/**
 * Finds the child view with the given id, failing if it is missing or not of type [T].
 */
private inline fun <reified T : View> View.requireView(id: Int): T =
        findViewById<View>(id) as? T
                ?: throw IllegalStateException(
                        "Unable to find view with id " + resources.getResourceEntryName(id) +
                                " and type " + T::class.java.simpleName
                )

/**
 * hasHero gates the hero header: when it is false, setHeader shows the plain title group even if
 * the header has a background URL.
 */
class NewsListViewHolder(itemView: View, private val hasHero : Boolean)
    : PresentableViewHolder<NewsListPresenter.View, NewsListPresenter>(itemView),
        NewsListPresenter.View, StreamTintHook.Tintable, View.OnClickListener
{

    private val headerImageFrame: FrameLayout
    private val headerImage: ImageView
    private val headerTitle: TextView
    private val headerBody: TextView

    private val titleGroup: Group
    private val tileTitle: TextView

    private val articleList: ViewGroup
    // Cells currently inside articleList, in display order. The size of this list decides whether
    // setStories rebuilds, and position i here is the index later passed to openArticle.
    private var articles: List<ArticleHolder> = emptyList()

    private val footerTitle: TextView

    // Last value given to setTint, kept so that cells inflated later in setStories get the same
    // foreground tint. It stays 0 until setTint is called.
    @ColorInt
    private var tint: Int = 0

    init {
        headerImageFrame = itemView.requireView<FrameLayout>(R.id.header_image_frame).apply {
            setOnClickListener(this@NewsListViewHolder)
        }
        headerImage = itemView.requireView<ImageView>(R.id.header_image).apply {
            colorFilter = AppThemeTinter.darkenFilter()
        }
        headerTitle = itemView.requireView(R.id.header_title)
        headerBody = itemView.requireView(R.id.header_body)

        titleGroup = itemView.requireView(R.id.title_group)
        tileTitle = itemView.requireView<TextView>(R.id.title).apply {
            setOnClickListener(this@NewsListViewHolder)
        }

        articleList = itemView.requireView(R.id.article_list)

        footerTitle = itemView.requireView<TextView>(R.id.footer_title).apply {
            setOnClickListener(this@NewsListViewHolder)
        }
    }

    override fun setTint(@ColorInt tint: Int) {
        this.tint = tint
        tileTitle.setTextColor(tint)
        // Only the header frame and the footer background are tinted here. Article cells that
        // already exist are not retinted by this call.
        AppThemeTinter(tint, false).let { tinter ->
            tinter.tintForeground(headerImageFrame)
            footerTitle.background = tinter.tintDrawable(footerTitle.background)
        }
    }

    // A non-null override replaces the name in the header and the title group, but the footer
    // always formats the original name. For example, name "Sports" with override "Top Picks" shows
    // "Top Picks" as the title while the footer is built from "Sports".
    override fun setSectionName(name: String?, overrideName: String?) {
        val title = overrideName ?: name

        headerTitle.text = title

        titleGroup.bindOrHide(title) { _, text ->
            tileTitle.text = text
        }

        footerTitle.text = itemView.context.getString(
                R.string.featured_story_tile_title_fmt,
                name
        )
    }

    override fun setHeader(header: NewsListData.Header) {
        // The hero layout needs both a background URL and hasHero. Otherwise every header view is
        // hidden and the plain title group is shown instead.
        if(header.backgroundUrl != null && hasHero) {
            titleGroup.visibility = View.GONE
            headerImageFrame.visibility = View.VISIBLE
            headerTitle.visibility = View.VISIBLE
            headerBody.bindOrHide(
                    header.bodyText) { textView, text ->
                textView.text = text
            }
            // This reads headerTitle's current text, so setSectionName must run before setHeader
            // for the description to include the title. A null body adds an empty string.
            headerImageFrame.contentDescription =
                    "${headerTitle.text} ${header.bodyText ?: ""}"
            headerImage.bindOrHide(
                    header.backgroundUrl) { _, url ->
                Picasso.get().load(url)
                        .centerCrop()
                        .placeholder(R.drawable.image_placeholder)
                        .fit()
                        .into(headerImage)
            }
        } else {
            headerImageFrame.visibility = View.GONE
            headerImage.visibility = View.GONE
            headerTitle.visibility = View.GONE
            headerBody.visibility = View.GONE
            titleGroup.visibility = View.VISIBLE
        }
    }

    override fun setStories(storyList :  List<NewsListData.Story>,  articleCount : Int) {
        var count = 0

        // An empty story list or a zero count hides the whole list and leaves the existing cells
        // as they are.
        if(storyList.isEmpty() || articleCount == 0)
            articleList.visibility = View.GONE
        else {
            articleList.visibility = View.VISIBLE
            // The count is capped by the stories available. For example, articleCount 5 with 3
            // stories binds 3 cells.
            count = minOf(articleCount, storyList.size)

            // cells are only re-inflated when the number of shown articles changes
            if (articles.size != count) {
                // All old cells are dropped and count new ones are inflated. Each cell is attached
                // to articleList as it is created and gets this holder as its click listener, so
                // onClick can map it back to an index.
                articleList.removeAllViews()
                val articleListBuilder = ImmutableList.Builder<ArticleHolder>()
                val inflater = LayoutInflater.from(itemView.context)
                for (i in 0 until count)
                    articleListBuilder.add(
                            ArticleHolder(
                                    inflater.inflate(
                                            R.layout.news_list_article_cell, articleList,
                                            false
                                    ).also {
                                        articleList.addView(it)
                                    }
                            ).apply {
                                itemView.setOnClickListener(this@NewsListViewHolder)
                            }
                    )

                articles = articleListBuilder.build()

                // Only newly built cells are tinted here, using the stored tint. If setTint has
                // not run yet, that tint is still 0.
                AppThemeTinter(tint, false).let { tinter ->
                    articles.forEach{ holder ->
                        tinter.tintForeground(holder.itemView)
                    }
                }
            }

            // Story i always goes to cell i, which keeps cell positions in line with the index
            // sent by openArticle.
            for (i in 0 until count) {
                articles[i].setStory(storyList[i]) //bind
            }

            //hide extra
            for (i in storyList.size until articles.size) {
                articles[i].hide()
            }
        }
    }

    override fun onClick(v: View) {
        // Clicks that arrive before a presenter is attached are ignored.
        val presenter : NewsListPresenter = presenter ?: return

        when (v.id) {
            // The header frame opens the header, and the footer and tile title both open the tile.
            // Any other view is matched against the article cells by identity.
            headerImageFrame.id ->
                presenter.openHeader()
            footerTitle.id,
            tileTitle.id ->
                presenter.openTile()
            else -> {
                // The first cell whose itemView is the clicked view supplies the index, and the
                // return ends both the scan and onClick.
                articles.forEachIndexed { index, viewHolder ->
                    if(viewHolder.itemView == v) {
                        presenter.openArticle(index)
                        return
                    }
                }
            }
        }
    }

    override fun openCategory(category: Category, targetUri: MlnUri) {
        // A category open event is recorded on the existing session before the category screen is
        // started.
        itemView.context.let { context ->
            MLNSession.getExistingInstance(context).let { session ->
                session.recordEvent(session.eventFactory.createCategoryOpenEvent(category))
            }
            context.startActivity(
                    MlnUriIntents.forCategory(context, targetUri))
        }
    }

    override fun openArticle(targetUri: MlnUri) {
        val context = itemView.context

        // The subcategory intent is always launched. When the URI carries an article filter, an
        // article intent is launched along with it, passed after the subcategory intent.
        MlnUriIntents.forSubcategory(context, targetUri).let { intent ->
            if(null != targetUri.articleFilter) {
                val articleIntent = MlnUriIntents.forArticle(context, targetUri, false)
                MlnUriIntents.launchIntents(context, intent, articleIntent)
            } else {
                MlnUriIntents.launchIntents(context, intent)
            }
        }
    }

    class Factory( private val hasHero: Boolean)
        : ViewHolderFactory<NewsListViewHolder> {

        override fun getViewHolderType(): Class<NewsListViewHolder>
                = NewsListViewHolder::class.java

        /**
         * The widget layout is inflated against the parent for layout parameters but not attached,
         * and every holder gets the factory's hasHero value.
         */
        override fun createViewHolder(parent: ViewGroup): NewsListViewHolder
                = NewsListViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.news_list_widget, parent, false),
                hasHero
        )
    }

    // Wraps one inflated article cell. Its three child views are looked up once at construction
    // and throw at once if any is missing or has the wrong type.
    private class ArticleHolder(val itemView: View) {
        private val titleView: TextView =
                itemView.requireView(R.id.article_title)

        private val bodyView: TextView =
                itemView.requireView(R.id.article_body)

        private val imageView: ImageView =
                itemView.requireView(R.id.article_image)

        fun setStory(story : NewsListData.Story) {
            // Visibility is set back because hide may have set this reused cell to GONE.
            itemView.visibility = View.VISIBLE

            titleView.text = story.title

            bodyView.bindOrHide(
                    story.body) { textView, text ->
                textView.text = text
            }

            // The image is center-cropped to fit the view, with a placeholder shown while Picasso
            // loads the URL.
            imageView.bindOrHide(
                    story.imageUrl) { imageView, url ->
                Picasso.get().load(url)
                        .centerCrop()
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(imageView)
            }
        }

        fun hide() {
            itemView.visibility = View.GONE
        }
    }
}
