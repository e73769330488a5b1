/*
 * Base dialog fragment that hides the title bar and offers toasts and a guarded UI-thread runner.
 * The destroyed flag starts true, is cleared in onViewCreated and set again in onDestroyView, so
 * safety runs blocks only while the view exists.
 */
package com.dalviNix.app.base

import android.app.DialogFragment
import android.os.Bundle
import android.view.View
import android.widget.Toast

open class BaseDialogFragment : DialogFragment() {

    private var destroyed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, theme)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        destroyed = false

    }

    override fun onDestroyView() {
        destroyed = true
        super.onDestroyView()
    }

    fun safety(block: () -> Unit) {
        if (!destroyed) {
            activity?.runOnUiThread {
                // Checked again because the view can be torn down after posting but before the
                // block runs.
                if (!destroyed) {
                    block.invoke()
                }
            }
        }
    }


    fun showToast(text: String) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(text: String) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
    }

    protected fun dismissDialog(){
        this.dismiss()
    }
}
