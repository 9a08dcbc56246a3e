/*
 * Displays a title and a description read from the fragment's arguments under the keys "title" and
 * "description".
 */
package com.brivaza.bfandroid.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brivaza.bfandroid.R

class InformationFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no arguments or a missing key the value is null, and the TextView then shows empty
        // text.
        val title = arguments?.getString("title")
        val description = arguments?.getString("description")
        val view = inflater.inflate(R.layout.fragment_information, container, false)
        view.findViewById<TextView>(R.id.infoTitle)?.text = title
        view.findViewById<TextView>(R.id.infoDescription)?.text = description
        return view
    }
}
