// Stand-in for Banner 1.4 (com.youth.banner.Banner): shows one picture and its title at a time, turns to the
// next every delay and reports taps with the shown position.
package com.youth.banner

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val imageView = ImageView(context)
    private val titleView = TextView(context)
    private var images: List<*> = emptyList<Any>()
    private var titles: List<String> = emptyList()
    private var delayTime = 2000
    private var bannerStyle = 1
    private var imageLoader: ImageLoader? = null
    private var listener: OnBannerListener? = null
    private var current = 0
    private val turn: Runnable = object : Runnable {
        override fun run() {
            if (images.isEmpty()) return
            show((current + 1) % images.size)
            postDelayed(this, delayTime.toLong())
        }
    }

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        titleView.setTextColor(Color.WHITE)
        titleView.setBackgroundColor(0x66000000)
        titleView.setPadding(24, 8, 24, 8)
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.visibility = GONE
        addView(titleView, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        setOnClickListener { if (images.isNotEmpty()) listener?.OnBannerClick(current) }
    }

    fun setImages(imageUrls: List<*>): Banner {
        images = imageUrls
        return this
    }

    fun setDelayTime(delayTime: Int): Banner {
        this.delayTime = delayTime
        return this
    }

    fun setBannerTitles(titles: List<String>): Banner {
        this.titles = titles
        return this
    }

    /** Styles 3, 4 and 5 show the titles. */
    fun setBannerStyle(bannerStyle: Int): Banner {
        this.bannerStyle = bannerStyle
        return this
    }

    fun setImageLoader(imageLoader: ImageLoader): Banner {
        this.imageLoader = imageLoader
        return this
    }

    fun setOnBannerListener(listener: OnBannerListener): Banner {
        this.listener = listener
        return this
    }

    /**
     * Returns nothing here, unlike Banner 1.4, whose start() returns the Banner.
     */
    fun start() {
        removeCallbacks(turn)
        if (images.isEmpty()) return
        show(0)
        if (images.size > 1) postDelayed(turn, delayTime.toLong())
    }

    private fun show(position: Int) {
        current = position
        images[position]?.let { imageLoader?.displayImage(context, it, imageView) }
        val title = titles.getOrNull(position)
        titleView.text = title
        // No indicator is drawn for any style, whereas Banner 1.4 draws dots for styles 1, 4 and 5
        // and a page number for styles 2 and 3.
        titleView.visibility = if (bannerStyle in 3..5 && !title.isNullOrEmpty()) VISIBLE else GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(turn)
    }
}
