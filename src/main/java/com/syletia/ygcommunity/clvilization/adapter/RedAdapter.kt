package com.syletia.ygcommunity.clvilization.adapter

import android.content.Context

import com.syletia.ygcommunity.Entry.Chart

/**
 * The red list shows the same Chart rows as the black list, so it is BlackAdapter under its own name.
 */
class RedAdapter(context: Context, data: List<Chart>?) : BlackAdapter(context, data) {
    // Kotlin does not reach a base class's nested types through a subclass, so the callers'
    // RedAdapter.OnMenuItemClickListener is declared here as BlackAdapter's listener.
    interface OnMenuItemClickListener : BlackAdapter.OnMenuItemClickListener
}
