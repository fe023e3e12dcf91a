/*
 * The subcategory screen. It reads an MlnUri from the intent and resolves the subcategory, closing
 * if either is missing. On first creation it adds the fragment for the subcategory's type; a video
 * subcategory first loads its articles to find a playable video. getSystemService lazily creates
 * one FullscreenManagerServiceImpl, which fragments reach through their context. Back presses go
 * first to a FullscreeningFragment.
 */
package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent
import com.obdaro.android.mln.video.FullscreeningFragment
import com.obdaro.android.mln.video.VideoFilter
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import org.threeten.bp.Instant
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * The subcategory screen: hosts the fragment for the subcategory's type and gives it the
 * fullscreen service through its context.
 */
class SubcategoryActivity : AppCompatActivity() {

    private var fullscreenManager: FullscreenManagerService? = null
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? gives null when the extra is missing or of another type, and the screen then closes
        // below.
        val uri = intent.getSerializableExtra(EXTRA_URI) as? MlnUri
        val subcategory = uri?.let { MlnUris.getSubcategory(MobileLocalNews.getContentRetriever(), it).firstOrNull() }
        if (uri == null || subcategory == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_subcategory)
        title = subcategory.name
        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was there.
        if (savedInstanceState == null) {
            if (subcategory.type == SubcategoryType.VIDEO) {
                showVideo(subcategory, uri)
            } else {
                show(ArticleStreamFragment.newInstance(uri))
            }
        }
        // Recorded on every creation, including recreation after a rotation.
        MLNSession.getExistingInstance(this).recordEvent(
            SubcategoryViewEvent(Instant.now(), subcategory.type, subcategory.parent.name, subcategory.name)
        )
    }

    override fun getSystemService(name: String): Any? {
        if (name != FullscreenManagerService.SERVICE_NAME) {
            return super.getSystemService(name)
        }
        // Created once and reused, so the pin and rotation watcher state persists across calls
        // from different clients.
        return fullscreenManager ?: FullscreenManagerServiceImpl(this).also { fullscreenManager = it }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.subcategory_content)
        // The fragment gets first use of back, for example to leave fullscreen; if it returns
        // true, the activity does not close.
        if (fragment is FullscreeningFragment && fragment.backPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cancels a pending article load, so show or finish are not called after the screen is
        // destroyed.
        subscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * A video subcategory plays the first playable video of its feed; with none, the screen closes.
     */
    private fun showVideo(subcategory: Subcategory, uri: MlnUri) {
        // Picks the first article that has a compatible video entry. With articles A (no video)
        // and B (video), B's url is played; with no such article, the screen closes.
        subscription = MobileLocalNews.getContentRetriever().getArticles(subcategory)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ articles ->
                val video = articles.asSequence().mapNotNull { VideoFilter.getMostCompatibleVideoEntry(it) }.firstOrNull()
                if (video != null) show(VideoFragment.newInstance(uri, video.url)) else finish()
            }) { e ->
                Timber.w(e, "Unable to load the videos of %s", subcategory.name)
                finish()
            }
    }

    private fun show(fragment: SubcategoryBaseFragment) {
        // replace keeps only one fragment in the content container.
        supportFragmentManager.beginTransaction().replace(R.id.subcategory_content, fragment).commit()
    }

    companion object {
        /**
         * Prefixed with the class name so the extra key is distinct from others.
         */
        private val EXTRA_URI = SubcategoryActivity::class.java.simpleName + ".EXTRA_URI"

        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri): Intent =
            Intent(context, SubcategoryActivity::class.java).putExtra(EXTRA_URI, uri)
    }
}
