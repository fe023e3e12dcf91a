/*
 * Reads the uri from the intent and resolves its subcategory. It then loads that subcategory's
 * articles and shows the first one the uri's filter accepts through the controller, recording a
 * view event. An unresolved uri, no matching article or a load error all finish the activity.
 * onDestroy drops the load subscription and unbinds the controller.
 */
package com.obdaro.android.mln.app.ui.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.controllers.ArticleController
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.view.ArticleViewEvent
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import org.threeten.bp.Instant
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * The article screen: the uri's article from its subcategory's feed. It closes when the uri
 * names no article that the feed has.
 */
class ArticleActivity : AppCompatActivity() {

    private var subscription: Subscription? = null
    private lateinit var controller: ArticleController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one that is not an MlnUri, gives null and so finishes below.
        val uri = intent.getSerializableExtra(EXTRA_URI) as? MlnUri
        val retriever = MobileLocalNews.getContentRetriever()
        // Only the first subcategory the lookup gives is used.
        val subcategory = uri?.let { MlnUris.getSubcategory(retriever, it).firstOrNull() }
        val articleFilter = uri?.articleFilter
        // This returns before setContentView, so controller stays uninitialized on this path;
        // onDestroy checks for that.
        if (subcategory == null || articleFilter == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_article)
        controller = ArticleController(findViewById(R.id.article_native))
        title = subcategory.name
        // Only results are moved to the main thread. The filter result is compared with true, so a
        // null answer counts as no match.
        subscription = retriever.getArticles(subcategory)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ articles ->
                articles.firstOrNull { articleFilter.call(it) == true }?.let { show(it, subcategory) } ?: finish()
            }) { e ->
                Timber.w(e, "Unable to load the article")
                finish()
            }
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        // This guards the early finish path, where controller was never set.
        if (::controller.isInitialized) {
            controller.unbind()
        }
        super.onDestroy()
    }

    private fun show(article: Article, subcategory: Subcategory) {
        controller.bind(article, subcategory)
        MLNSession.getExistingInstance(this).recordEvent(
            ArticleViewEvent(Instant.now(), subcategory.parent.name, subcategory.name,
                article.author, article.title, article.link)
        )
    }

    companion object {
        /**
         * The extra key is prefixed with the class's simple name.
         */
        private val EXTRA_URI = ArticleActivity::class.java.simpleName + ".EXTRA_URI"

        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri): Intent =
            Intent(context, ArticleActivity::class.java).putExtra(EXTRA_URI, uri)
    }
}
