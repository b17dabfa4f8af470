// Stand-in for Banner 1.4 (com.youth.banner.loader.ImageLoader): the app draws each banner picture itself.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    abstract fun displayImage(context: Context, path: Any, imageView: ImageView)
}
