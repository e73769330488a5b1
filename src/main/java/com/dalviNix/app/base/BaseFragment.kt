/*
 * Base fragment offering fragment swaps, a toast helper and a guarded UI-thread runner.
 * makeFragmentTransition puts to into the container that holds from's view, tagged by class simple
 * name. safety only runs blocks between onViewCreated and onDestroyView, which toggle the
 * destroyed flag.
 */
package com.dalviNix.app.base

import android.app.Fragment
import android.app.FragmentTransaction
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

abstract class BaseFragment : Fragment() {

    private var destroyed = true

    fun makeFragmentTransition(from: Fragment, to: Fragment) {
        makeFragmentTransition(from, to, false)
    }

    fun makeFragmentTransition(from: Fragment, to: Fragment, oneWay: Boolean) {
        // The container id comes from the parent of from's view; if that parent isn't a ViewGroup,
        // nothing happens.
        val viewgroup: ViewGroup? = from.view.parent as? ViewGroup
        if (viewgroup != null) {
            val containerId: Int = viewgroup.id
            val transaction: FragmentTransaction = activity.fragmentManager.beginTransaction()
                    .replace(containerId, to, to::class.java.simpleName)
            // Without oneWay the replace joins the back stack under the same simple-name key, so
            // Back brings from back.
            if (!oneWay) transaction.addToBackStack(to::class.java.simpleName)
            transaction.commit()
        }
    }

    fun showToast(text: String) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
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
                if (!destroyed) {
                    block.invoke()
                }
            }
        }
    }
}
