package com.syletia.ygcommunity.clvilization.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.clvilization.personal.AuthenticationActivity

import kotlin.jvm.JvmStatic

/**
 * File-private, so these names do not clash with the same constants in other files.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [FailFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class FailFragment : Fragment() {

    /**
     * Null when no arguments were given; it is then shown as empty text.
     */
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
        return inflater.inflate(R.layout.fragment_fail, container, false)
    }

    /**
     * Views are looked up here, after onCreateView, so requireView() returns the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.txt_message).text = message ?: ""
        // Starts authentication and finishes the host activity, so pressing back does not return
        // to this screen.
        requireView().findViewById<RelativeLayout>(R.id.btn_next).setOnClickListener {
            val intent = Intent(activity, AuthenticationActivity::class.java)
            activity?.startActivity(intent)
            activity?.finish()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment FailFragment.
         */
        @JvmStatic
        fun newInstance(message : String) : FailFragment{
            val fragment = FailFragment()
            val bundle = Bundle()
            bundle.putString("message", message)

            fragment.arguments = bundle
            return fragment
        }
    }
}
