/*
 * Shows an image fetched from a link in a dialog that has no title bar. instance() puts the link
 * into the fragment's arguments, and onCreate reads it back into mLink. onViewCreated wires the
 * dismiss button and asks ImageLayer for the image. Both callbacks do their view work through the
 * activity's UI thread: success puts the image in place and hides the spinner, while failure hides
 * the spinner and calls networkProblems().
 */
package com.dalviNix.app.dialog

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import com.dalviNix.app.R
import com.dalviNix.app.base.networkProblems
import com.dalviNix.app.extensions.setVisible
import com.dalviNix.app.network.ImageLayer

class MarkerImageDialogFragment : DialogFragment() {

    /**
     * Replaced in onCreate by the argument value, which is null when no link was given or
     * arguments are missing.
     */
    var mLink: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.CameraDialog)
        mLink = arguments?.getString(LINK)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater?.inflate(R.layout.alert_dialog_with_image, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<Button>(R.id.dismissImageDialogButton).setOnClickListener {
            dismiss()
        }

        // Only null is skipped here; an empty link still goes to ImageLayer.
        if(mLink != null) {
            ImageLayer().getImage(mLink!!, { image ->
                // The dialog may already be closed when the image arrives
                activity?.runOnUiThread {
                    // The view is looked up again because the fragment may no longer have one by
                    // the time the callback runs.
                    if (this.view?.findViewById<ImageView>(R.id.photoCamera) != null) {
                        val photo = this.view!!.findViewById<ImageView>(R.id.photoCamera)
                        photo.setImageDrawable(image)
                        val imgProgress = this.view!!.findViewById<ProgressBar>(R.id.alert_progress)
                        imgProgress.setVisible(false)
                    }
                }
            } , {
                // On failure the spinner stops and the network notice is shown.
                activity?.runOnUiThread { this.view?.findViewById<ProgressBar>(R.id.alert_progress)?.setVisible(false) }
                networkProblems()
            })
        }
    }

    companion object {
        /**
         * The class simple name followed by "title", giving "MarkerImageDialogFragmenttitle".
         */
        val TITLE = MarkerImageDialogFragment::class.java.simpleName + "title"
        const val LINK = "link"
        /**
         * The link is kept in arguments rather than set on a field, so onCreate can read it back
         * when the framework recreates the fragment.
         */
        fun instance(link: String?) = MarkerImageDialogFragment().apply {
            arguments = Bundle().apply {
                putString(LINK, link)
            }
        }
    }
}
