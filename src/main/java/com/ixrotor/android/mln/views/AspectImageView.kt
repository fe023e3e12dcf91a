package com.ixrotor.android.mln.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.squareup.picasso.Picasso

/**
 * A CenterCrop image view which will maintain a certain constant aspect ratio.
 */
class AspectImageView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null,
        defStyle: Int = 0
)
    : AppCompatImageView(context, attributeSet, defStyle) {

    data class ImageInfo(val url: String, val ratio: Float)

    // Place-holder image
    var placeholder = 0
    private var loadedImage: ImageInfo? = null
    private var deferredImage: ImageInfo? = null
    // Whether to lock the height to the aspect ratio
    private var constrainHeight = true
    // The default ratio to use when none is provided
    private var defaultRatio = 9f/16f

    init {
        styledAttributes(attributeSet, context, R.styleable.AspectImageView) {
            constrainHeight =
                    getBoolean(R.styleable.AspectImageView_constrainHeight, constrainHeight)
            defaultRatio = getFloat(R.styleable.AspectImageView_defaultRatio, defaultRatio)
            placeholder = getResourceId(R.styleable.AspectImageView_placeholder, 0)
        }
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    /**
     * Load the provided image URL into the image view.
     */
    fun loadImage(url: String, heightToWidthRatio: Float? = null) {
        val ratio = heightToWidthRatio ?: defaultRatio
        // Don't reload the image if we don't need to
        if (loadedImage?.url == url && loadedImage?.ratio == ratio) {
            return
        }
        // Cancels any in-flight request and drops any deferred one before starting over.
        clearImage()
        loadImageInternal(ImageInfo(url, ratio))
        // After a deferral, this triggers the measure and layout passes that resolve it.
        requestLayout()
    }

    /**
     * Clear the image from the view and cancel any requests.
     */
    fun clearImage() {
        loadedImage = null
        deferredImage = null
        Picasso.get().cancelRequest(this)
        setImageDrawable(null)
    }

    /**
     * Defer the load of an image until the view has laid out and the width is known.
     */
    private fun deferImageLoad(info: ImageInfo) {
        loadedImage = null
        deferredImage = info
        Picasso.get().cancelRequest(this)
        forceLayout()
    }

    /**
     * See if it will be possible to load the image now, othewise defer it.
     */
    private fun loadImageInternal(info: ImageInfo) {
        // Zero size means no measure pass has run yet, so the width needed to resize the request
        // is unknown.
        if (measuredWidth == 0 && measuredHeight == 0) {
            deferImageLoad(info)
        } else {
            loadedImage = info
            deferredImage = null
            // The other side comes from the ratio. For example, width 1080 at ratio 0.5625 gives
            // height 607, truncated.
            val width = if (constrainHeight) measuredWidth else (measuredHeight/info.ratio).toInt()
            val height = if (constrainHeight) (measuredWidth * info.ratio).toInt() else measuredHeight
            val creator = Picasso.get().load(info.url).resize(width, height).centerCrop()
            // Zero means no placeholder was given in XML or code.
            if (placeholder > 0) creator.placeholder(placeholder) else creator.noPlaceholder()
            creator.into(this)
        }
    }

    /**
     * Measure ourselves. If an image is set, then we use its aspect ratio, otherwise we use the suggested size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the spec sizes regardless of mode. The ratio then overrides one side.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        )
        // A deferred ratio counts too, so the first measure already sizes the view to the pending
        // image.
        val ratio = loadedImage?.ratio ?: deferredImage?.ratio
        if (ratio != null) {
            if (constrainHeight) {
                val newHeight = (measuredWidth * ratio).toInt()
                setMeasuredDimension(measuredWidth, newHeight)
            } else {
                val newWidth = (measuredHeight/ratio).toInt()
                setMeasuredDimension(newWidth, measuredHeight)
            }
        }
    }

    /**
     * Layout follows measure, so a deferred load retries here with the measured size. If the size
     * is still zero, it defers again.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Now we can resolve the defferred image request
        deferredImage?.run { loadImageInternal(this) }
    }

}
