@file:JvmName("FailFragmentKt")

package com.syletia.ygcommunity.clvilization.fragment

/**
 * File-private, so these names do not clash with the same constants in other files.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
