// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a layout around one
// content child; pulling down at its top refreshes, pulling up at its end loads more.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.math.abs

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var refreshing = false
    private var loading = false
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val pullThreshold = 60 * resources.displayMetrics.density

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    override fun autoRefresh() {
        val listener = refreshListener ?: return
        if (refreshing || loading) return
        refreshing = true
        // The listener runs at once, inside this call and with no header shown, whereas the
        // library first animates its header and calls onRefresh afterwards.
        listener.onRefresh(this)
    }

    override fun autoLoadMore() {
        val listener = loadMoreListener ?: return
        if (refreshing || loading) return
        loading = true
        // Likewise runs onLoadMore at once without the library's footer animation.
        listener.onLoadMore(this)
    }

    override fun finishRefresh() {
        refreshing = false
    }

    override fun finishLoadMore() {
        loading = false
    }

    /** Whether the content is at its top (pulling down) or at its end (pulling up). */
    private fun canPull(dy: Float): Boolean {
        val content = getChildAt(0) ?: return false
        return !content.canScrollVertically(if (dy > 0) -1 else 1)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - downY
                return abs(dy) > touchSlop && canPull(dy)
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pulled = (event.y - downY) / 2
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_MOVE -> getChildAt(0)?.translationY = if (canPull(pulled)) pulled else 0f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                getChildAt(0)?.translationY = 0f
                if (event.actionMasked == MotionEvent.ACTION_UP && canPull(pulled)) {
                    if (pulled > pullThreshold) autoRefresh() else if (-pulled > pullThreshold) autoLoadMore()
                }
            }
        }
        return true
    }
}
