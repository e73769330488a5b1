/*
 * Shows a piece of HTML text in a dialog with no title bar and a dismiss button. instance() stores
 * the text in the fragment's arguments, onCreate copies it into mText, and onViewCreated renders
 * it through fromHtml.
 */
package com.dalviNix.app.dialog

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.dalviNix.app.R
import com.dalviNix.app.extensions.fromHtml

class MarkerTextDialogFragment : DialogFragment() {

    private var mText: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the fragment's current theme, so only the title bar changes.
        setStyle(STYLE_NO_TITLE, theme)
        mText = arguments?.getString(TEXT)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater?.inflate(R.layout.alert_dialog_with_text, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val txtTV = this.view!!.findViewById<TextView>(R.id.alert_text)
        // A null text sets the TextView to null, which leaves it empty.
        txtTV.text = mText?.fromHtml()
        this.view!!.findViewById<Button>(R.id.dismissTextDialogButton).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        /**
         * The class simple name followed by "title", giving "MarkerTextDialogFragmenttitle".
         */
        val TITLE = MarkerTextDialogFragment::class.java.simpleName + "title"
        const val TEXT = "text"
        fun instance(text: String?) = MarkerTextDialogFragment().apply {
            arguments = Bundle().apply {
                putString(TEXT, text)
            }
        }
    }
}
