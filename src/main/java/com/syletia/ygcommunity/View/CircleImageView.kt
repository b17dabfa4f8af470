package com.syletia.ygcommunity.View

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An ImageView that draws its picture clipped to the largest circle that fits the view.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatImageView(context, attrs) {
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
