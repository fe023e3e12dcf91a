/*
 * Drives GalleryActivity under Robolectric against the stub server. It opens the gallery from a
 * subcategory URI, from a photo article's URI, from the Photos tile on the home screen, and from a
 * URI that matches nothing. The open helper starts the activity and takes the RecyclerView that is
 * the first child of the gallery fragment container. It then waits for the first row to be laid
 * out, so asserts on item counts and row views run on a filled list. The toolbar's share item is
 * checked to show only for a single article's gallery.
 */
package com.obdaro.android.mln.app.ui.stream.gallery.activities

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.views.AspectImageView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.testing.AppLauncher
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The stub content gives this subcategory three photos, as the item count asserts expect.
     */
    private val gallery = MlnNavUri("photos", "photos-gallery")

    private fun open(intent: Intent): Pair<GalleryActivity, RecyclerView> {
        val activity = AppLauncher.start(intent) as GalleryActivity
        val list = activity.findViewById<ViewGroup>(R.id.gallery_stream_fragment).getChildAt(0) as RecyclerView
        // Waits for a laid-out first child rather than just an adapter, because the image size
        // check measures that child.
        AppLauncher.idleUntil { list.getChildAt(0) }
        return activity to list
    }

    private fun shareItem(activity: GalleryActivity) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.share)

    @Test
    fun aSubcategoryGalleryListsItsPhotosWithoutShare() {
        AppLauncher.loadContent()
        val (activity, list) = open(GalleryActivity.newIntent(app, gallery))

        assertEquals("Photos", activity.findViewById<TextView>(R.id._title).text.toString())
        assertEquals(3, list.adapter!!.itemCount)
        val image = list.getChildAt(0).findViewById<AspectImageView>(R.id.photo_image)
        // The height is the width times 0.5625, truncated by toInt; for example, a width of 400
        // gives 225 and a width of 401 gives 225.5, which becomes 225.
        assertEquals((image.width * 0.5625f).toInt(), image.height)
        assertFalse(shareItem(activity).isVisible)
    }

    @Test
    fun aPhotoArticleOpensItsOwnGalleryThatCanBeShared() {
        AppLauncher.loadContent()
        // Wrapping the gallery URI with the article "photo-2" narrows the gallery to that single
        // photo and makes the share item visible.
        val (activity, list) = open(MlnUriIntents.forArticle(app, MlnWrappedUri.from(gallery).withArticle("photo-2").build(), false))

        assertEquals(1, list.adapter!!.itemCount)
        val share = shareItem(activity)
        assertTrue(share.isVisible)
        // Selecting share starts a chooser, which is read back from the activity's shadow.
        activity.onOptionsItemSelected(share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The wrapped send intent carries the article's page on the stub host as plain text.
        assertEquals("http://localhost:8080/articles/photo-2.html", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * The qualifiers give a 411dp by 2000dp screen; the Photos tile is looked for only among the
     * recycler's attached children.
     */
    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    fun thePhotosTileOnHomeOpensTheGalleryWithItsPhotos() {
        val home = AppLauncher.startHome()
        val recycler = home.findViewById<RecyclerView>(R.id.recycler)
        // Retries until an attached child is a TextView reading "Photos", then clicks that child.
        AppLauncher.idleUntil { (0 until recycler.childCount).map(recycler::getChildAt).firstOrNull { (it as? TextView)?.text == "Photos" } }
            .performClick()
        // The intent the home screen started is passed to open, so the gallery is reached the way
        // the tile launches it.
        val (activity, list) = open(shadowOf(home).nextStartedActivity)
        assertFalse(activity.isFinishing)
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun aUriThatMatchesNoSubcategoryClosesTheGallery() {
        AppLauncher.loadContent()
        // Only create is run, and the activity is already finishing, since the URI names no
        // subcategory.
        val activity = Robolectric.buildActivity(GalleryActivity::class.java,
            GalleryActivity.newIntent(app, MlnNavUri("photos", "nothing"))).create().get()
        assertTrue(activity.isFinishing)
    }
}
