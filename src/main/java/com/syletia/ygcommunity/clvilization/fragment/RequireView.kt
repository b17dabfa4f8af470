package com.syletia.ygcommunity.clvilization.fragment

import android.support.v4.app.Fragment
import android.view.View

/** The fragments call requireView(), which the support library's Fragment (28.0.0) does not have. */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
