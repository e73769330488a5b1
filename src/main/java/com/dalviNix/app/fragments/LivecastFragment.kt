/*
 * Shows the livecasts for the user's current zipcode in a RecyclerView, loading them from
 * LivecastingLayer into TWLivecastingAdapter. onViewCreated sets up the list before the first
 * load, because the success callback writes to the adapter attached there. The fragment observes
 * the shared UserModel, and every user-data change triggers a fresh load. Each load shows a
 * progress bar and then either fills the list or shows the empty-data layout and reports a network
 * problem.
 */
package com.dalviNix.app.fragments

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.dalviNix.app.R
import com.dalviNix.app.base.BaseFragment
import com.dalviNix.app.base.networkProblems
import com.dalviNix.app.extensions.setHide
import com.dalviNix.app.extensions.setVisible
import com.dalviNix.app.helpers.TWLivecastingAdapter
import com.dalviNix.app.models.RepositoryObserver
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.network.LivecastingLayer

class LivecastFragment : BaseFragment(), RepositoryObserver {

    private val livecastService = LivecastingLayer()

    val livecastAdapter = TWLivecastingAdapter()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_livecast, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UserModel.getInstance().registerObserver(this)
        setupRecyclerView()
        updateLivecasts()
    }

    override fun onResume() {
        super.onResume()
        // Registers again because onStop removed the observer, so updates resume when the fragment
        // comes back to the foreground.
        UserModel.getInstance().registerObserver(this)
    }

    override fun onStop() {
        super.onStop()
        UserModel.getInstance().removeObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        UserModel.getInstance().removeObserver(this)
    }

    //-- UI settings

    private fun setupRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.livecast_recycler_view).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.livecast_recycler_view).adapter = livecastAdapter
    }

    private fun updateLivecasts() {
        startProgressBar()
        view!!.findViewById<ConstraintLayout>(R.id.livecast_empty_data_layout).setHide(true)
        // The zipcode is null when UserModel has no current position, and it is passed on
        // unchanged. Both callbacks run inside safety, and each one stops the progress bar.
        livecastService.getLivecastingFor(UserModel.getInstance().currentPosition?.zipcode, { livecasts ->
            safety {
                livecastAdapter.updateItems(livecasts)
                // An empty result still shows the list and also reveals the empty-data layout that
                // was hidden at the start of the load.
                if (livecasts.isEmpty()) {
                    view!!.findViewById<ConstraintLayout>(R.id.livecast_empty_data_layout).setHide(false)
                }
                view!!.findViewById<RecyclerView>(R.id.livecast_recycler_view).setHide(false)
                stopProgressBar()
            }
        }, {
            // On failure the list is hidden and the empty-data layout is shown in its place, then
            // networkProblems reports the error.
            safety {
                view!!.findViewById<ConstraintLayout>(R.id.livecast_empty_data_layout).setHide(false)
                view!!.findViewById<RecyclerView>(R.id.livecast_recycler_view).setHide(true)
                stopProgressBar()
                networkProblems()
            }
        })
    }

    private fun startProgressBar() {
        view!!.findViewById<ProgressBar>(R.id.livecast_view_progres_bar).setVisible(true)
    }

    fun stopProgressBar() {
        view!!.findViewById<ProgressBar>(R.id.livecast_view_progres_bar).setVisible(false)
    }

    //=-- Repository Observer
    override fun onUserDataChanged(userData: UserModel) = safety {
        updateLivecasts()
    }
}
