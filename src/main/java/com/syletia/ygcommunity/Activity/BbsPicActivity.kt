/*
 * Builds a ViewPager whose adapter creates an ImageView for a page only when the pager asks for
 * it. Glide loads that page's address into the view, with a fallback picture if loading fails. The
 * view is removed when the pager drops the page. A page-change listener and the line after setting
 * the start page both write the label, so it follows swipes and also shows the start page. A
 * missing list becomes empty, which gives a pager with no pages.
 */
package com.syletia.ygcommunity.Activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R

/**
 * Shows the "imgs" pictures one a page, starting at "index"; text_index follows the page as "i/n".
 */
class BbsPicActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bbs_pic)
        val imgs = intent.getStringArrayListExtra("imgs") ?: ArrayList<String>()
        val textIndex = findViewById<TextView>(R.id.text_index)
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return imgs.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // Each page's key is the ImageView that instantiateItem returns, so the pager
                // matches a view to its page by identity.
                return view === `object`
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@BbsPicActivity)
                Glide.with(this@BbsPicActivity).load(imgs[position]).error(R.mipmap.pic_loading_error).into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // position counts from zero: the third of five pictures reads 3/5.
                textIndex.text = "${position + 1}/${imgs.size}"
            }
        })
        // The pager keeps the index within the pictures, so the label reads it back.
        pager.currentItem = intent.getIntExtra("index", 0)
        textIndex.text = "${pager.currentItem + 1}/${imgs.size}"
    }
}
