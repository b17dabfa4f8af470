// Stand-in for Banner 1.4 (com.youth.banner.listener.OnBannerListener): a tap on the banner.
package com.youth.banner.listener

fun interface OnBannerListener {
    fun OnBannerClick(position: Int)
}
