/*
 * Shows a photo gallery for one subcategory. onCreate sets up a white-tinted dark toolbar and
 * resolves the subcategory from the MlnUri that newIntent puts in the intent. It then hosts a
 * GalleryStreamFragment and sets category ad targeting. The menu code defers to that fragment, so
 * the share item only appears and works once the fragment is committed into
 * R.id.gallery_stream_fragment.
 */
package com.obdaro.android.mln.app.ui.stream.gallery.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.ui.stream.gallery.fragments.GalleryStreamFragment
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class GalleryActivity : AudioEnabledActivity() {

    /**
     * Set only in onCreate when both the category filter and the subcategory filter of the target
     * URI match; staying null makes onCreate finish the activity.
     */
    private var subcategory: Subcategory? = null
    
    /**
     * Null before the fragment transaction in onCreate has run, or when the container holds
     * another fragment type.
     */
    private fun getGalleryFragment(): GalleryStreamFragment? {
        return supportFragmentManager.findFragmentById(R.id.gallery_stream_fragment) as? GalleryStreamFragment
    }
    
    override fun getAudioFrameId(): Int? {
        return R.id.audio_dash_frame
    }
    
    //returning true will make the options menu visible
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The share item shows only when the fragment exists and its showShare returns true; a
        // missing fragment hides it.
        menu.findItem(R.id.share)?.let { shareMenuItem: MenuItem ->
            shareMenuItem.isVisible = getGalleryFragment()?.showShare() ?: false
        }
        return super.onPrepareOptionsMenu(menu)
    }
    
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.image_gallery_menu, menu)
        AppThemeTinter.colorizeMenu(menu, Color.WHITE)
        return true
    }
    
    /**
     * Home closes the activity and share hands off to the fragment; both cases still fall through
     * to the base implementation, whose result is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home    -> {
                finish()
            }
            R.id.share        -> {
                getGalleryFragment()?.launchShareNavigation()
            }
            else                 -> return super.onOptionsItemSelected(item)
        }
        
        return super.onOptionsItemSelected(item)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Stops setup when the base class already reports the activity as finishing or expiring,
        // so no layout or fragment is created.
        if (isFinishing || isExpiring) {
            return
        }
        
        setContentView(R.layout.activity_gallery)
        findViewById<ViewStub>(R.id.toolbar_stub).inflate()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar layout must contain a TextView with id _title; otherwise setup fails with an
        // IllegalStateException naming the resource entry and the expected type.
        val title : TextView = toolbar.findViewById<View>(R.id._title) as? TextView ?: toolbar.let { view ->

            val resString = view.resources.getResourceEntryName(R.id._title)
            val typeString =  TextView::class.java.simpleName
            throw IllegalStateException("Unable to find view with id $resString and type $typeString")
        }
        toolbar.title = ""
        title.text = getString(R.string.photo_category_title)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    
        AppThemeTinter.colorizeToolbar(
            toolbar,
            null,
            Color.WHITE,
            Color.WHITE,
            this
        )
        
        setDarkMode(true)
        
        val targetUri =
            intent.extras?.getSerializable(EXTRA_TARGET_URI) as? MlnUri
        // Falls back to true only when the intent has no extras at all; with extras but no key,
        // Bundle.getBoolean yields false.
        val forSubcategory =
            intent.extras?.getBoolean(EXTRA_FOR_SUBCAT) ?: true
        
        
        
        targetUri?.let { mlnUri ->
            
            mlnUri.categoryFilter?.let { filter ->
    
                val allCats =
                    MobileLocalNews.getContentRetriever().categories
                // Takes the first category the category filter accepts, then the first of its
                // subcategories the subcategory filter accepts; a null filter or no match leaves
                // subcategory unset.
                allCats.firstOrNull { cat -> filter.call(cat) == true }?.let { category ->
        
                    mlnUri.subcategoryFilter?.let { subcatFilter ->
                        category.subcategories.firstOrNull { sub ->
                            subcatFilter.call(sub) == true
                        }?.let { sub ->
                            subcategory = sub
                        }
                    }
                }
                
            }
            
        }
        
        subcategory?.let { sub ->
            val ft = supportFragmentManager.beginTransaction()
            // subcategory can only be set inside the targetUri block, so targetUri is non-null
            // here.
            ft.replace(R.id.gallery_stream_fragment, GalleryStreamFragment.newInstance(targetUri!!, forSubcategory))
                .commit()
    
            val targeting = AdTargeting.fromSubcategory(sub, MobileLocalNews.getDetectedLocation())
            configureAdRequest(ContextId.CATEGORY, targeting)
        } ?:run {
            // With no resolved subcategory there is nothing to show, so the activity closes.
            finish()
        }
        
    }
    
    override fun findAdContainerView(): CoordinatorLayout {
        return findViewById(R.id.coordinator_layout)
    }
    
    companion object {
    
        private val TAG = GalleryActivity::class.java.simpleName
        /**
         * Keys are prefixed with the class simple name, e.g. "GalleryActivity.EXTRA_FOR_SUBCAT".
         */
        private val EXTRA_FOR_SUBCAT = GalleryActivity::class.java.simpleName + ".EXTRA_FOR_SUBCAT"
        private val EXTRA_TARGET_URI = GalleryActivity::class.java.simpleName + ".EXTRA_TARGET_URI"
        
        /**
         * Builds the intent that onCreate reads back; forSubcat reaches
         * GalleryStreamFragment.newInstance unchanged.
         */
        @JvmStatic
        fun newIntent(
            context: Context,
            uri: MlnUri,
            forSubcat: Boolean = true
        ) = Intent(
            context,
            GalleryActivity::class.java
        ).apply {
            putExtra(EXTRA_TARGET_URI, uri)
            putExtra(EXTRA_FOR_SUBCAT, forSubcat)
        }
    }
    
    
}
