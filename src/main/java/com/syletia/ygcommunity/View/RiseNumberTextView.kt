/*
 * withNumber only stores the target. start then runs a one-second ValueAnimator from 0 to that
 * target and writes each animated int as the text.
 */
package com.syletia.ygcommunity.View

import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A TextView that counts up from 0 to a number: withNumber(n).start().
 */
class RiseNumberTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatTextView(context, attrs) {
    private var number = 0

    fun withNumber(number: Int): RiseNumberTextView {
        this.number = number
        return this
    }

    fun start() {
        // A negative number counts down from 0 to it; each call to start begins a new animator.
        val animator = ValueAnimator.ofInt(0, number)
        animator.duration = 1000
        animator.addUpdateListener { text = it.animatedValue.toString() }
        animator.start()
    }
}
