/*
 * Displays a text passed in through newInstance. The factory stores it in the arguments bundle
 * under "message", onCreate reads it back into a field, and once the view exists onActivityCreated
 * writes it into txt_message of fragment_load.
 */
package com.syletia.ygcommunity.clvilization.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.syletia.ygcommunity.R

import kotlin.jvm.JvmStatic

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Shows the message that the review is pending. Use the [LoadFragment.newInstance] factory method.
 */
class LoadFragment : Fragment() {

    private var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            message = it.getString("message")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_load, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView() is the extension declared beside this fragment and throws if onCreateView
        // gave no view; a missing message shows as empty text.
        requireView().findViewById<TextView>(R.id.txt_message).text = message ?: ""
    }

    companion object {
        @JvmStatic
        fun newInstance(message: String): LoadFragment {
            val fragment = LoadFragment()
            val bundle = Bundle()
            bundle.putString("message", message)
            // Kept in the arguments rather than a field, so the text comes back when the system
            // recreates the fragment.
            fragment.arguments = bundle
            return fragment
        }
    }
}
