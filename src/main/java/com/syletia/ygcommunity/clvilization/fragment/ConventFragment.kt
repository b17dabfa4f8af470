/*
 * Shows a WebView that opens the string given to getInstance, which is kept in the fragment
 * arguments and treated as a URL.
 */
package com.syletia.ygcommunity.clvilization.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.syletia.ygcommunity.R

import org.jetbrains.anko.bundleOf

class ConventFragment : Fragment() {
    private lateinit var content : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = arguments?.getString("content") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_blank, container, false)
        // The string goes to loadUrl, so it must be an address, not HTML markup.
        view?.findViewById<WebView>(R.id.webView)?.loadUrl(content)
        return view
    }

    companion object {
        fun getInstance(content: String) : ConventFragment{
            val fragment = ConventFragment()
            // Keeping the value in arguments rather than in a field lets the framework hand it
            // back when it recreates the fragment, and onCreate then reads it again.
            fragment.arguments = bundleOf("content" to content)
            return fragment
        }
    }
}
