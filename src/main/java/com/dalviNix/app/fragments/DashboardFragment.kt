/*
 * Shows a list of weather alerts for the user's current position, either regional or local
 * depending on the fragment's "type" argument. When the view is created, the fragment registers as
 * an observer of the shared UserModel singleton, binds the matching adapter to the recycler view
 * and fetches alerts. Every later user-data change triggers the same fetch. Each fetch shows the
 * progress bar and hides the empty-data layout. The success or failure callback, run inside
 * safety, then either fills the adapter or reveals the placeholder, and in every case hides the
 * progress bar.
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
import android.widget.TextView

import com.dalviNix.app.R
import com.dalviNix.app.activities.DashboardTypes
import com.dalviNix.app.base.BaseFragment
import com.dalviNix.app.base.networkProblems
import com.dalviNix.app.extensions.setHide
import com.dalviNix.app.extensions.setVisible
import com.dalviNix.app.helpers.TWDashboardLocalAlertsAdapter
import com.dalviNix.app.helpers.TWDashboardRegionalAlertsAdapter
import com.dalviNix.app.models.RepositoryObserver
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.network.TruewxAlertsLayer

class DashboardFragment : BaseFragment(), RepositoryObserver {

    companion object {
        public const val PARAM_TYPE = "type"
    }

    private val alertsNetworkService = TruewxAlertsLayer()

    internal val regionalAlertsAdapter = TWDashboardRegionalAlertsAdapter(null)

    internal val localAlertsAdapter = TWDashboardLocalAlertsAdapter(null)

    private val userModel: UserModel = UserModel.getInstance()

    /**
     * Resolved on first use, which is setupRecyclerView. The argument must hold the exact name of
     * a DashboardTypes constant, or valueOf throws.
     */
    private val dashboardType: DashboardTypes by lazy {
        DashboardTypes.valueOf(arguments.getString(PARAM_TYPE))
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UserModel.getInstance().registerObserver(this)
        setupRecyclerView()
        updateAlerts()
    }

    override fun onResume() {
        super.onResume()
        // Re-registers after onStop removed the observer, so the fragment gets updates again when
        // it returns to the foreground.
        userModel.registerObserver(this)
    }

    override fun onStop() {
        super.onStop()
        // Stops reacting to user changes while the fragment is not visible; onDetach removes the
        // observer once more.
        userModel.removeObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        userModel.removeObserver(this)
    }

    private fun setupRecyclerView() {
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // The when covers both DashboardTypes constants with no else branch, so it works as an
        // expression that yields one adapter.
        val adapter = when (dashboardType) {
            DashboardTypes.REGIONAL -> regionalAlertsAdapter
            DashboardTypes.LOCAL -> localAlertsAdapter
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun updateAlerts() {
        startProgressBar()
        // Clears any empty or failure state left over from the previous fetch before new data
        // arrives.
        view.findViewById<ConstraintLayout>(R.id.dashboard_empty_data_layout).setHide(true)
        when (dashboardType) {
            DashboardTypes.REGIONAL -> updateRegionalAlerts()
            DashboardTypes.LOCAL -> updateLocalAlerts()
        }
    }

    private fun updateRegionalAlerts() {
        val location = userModel.currentPosition
        // The zipcode is null when there is no current position, and it is passed on unchanged.
        alertsNetworkService.getRegionalAlerts(location?.zipcode, { alertsList ->
            safety {
                // An empty result shows the placeholder and does not call updateItems, so the
                // adapter keeps whatever items it already had.
                if (alertsList.isEmpty()) {
                    view.findViewById<TextView>(R.id.placeholderTextView).text = getString(R.string.placeholder_regional_weather)
                    view.findViewById<ConstraintLayout>(R.id.dashboard_empty_data_layout).setHide(false)
                } else {
                    regionalAlertsAdapter.updateItems(alertsList)
                    regionalAlertsAdapter.notifyDataSetChanged()
                }
                stopProgressBar()
            }
        }, {
            // A failure reveals the empty layout without setting the placeholder text, so the
            // layout shows whichever text it held last.
            safety {
                view.findViewById<ConstraintLayout>(R.id.dashboard_empty_data_layout).setHide(false)
                stopProgressBar()
                networkProblems()
            }
        })
    }

    private fun updateLocalAlerts() {
        val location = userModel.currentPosition
        alertsNetworkService.getLocalAlerts(location?.zipcode, { alertsModel ->
            val alertsList = alertsModel.getAllAlerts()
            safety {
                if (alertsList.isEmpty()) {
                    view.findViewById<TextView>(R.id.placeholderTextView).text = getString(R.string.placeholder_local_weather)
                    view.findViewById<ConstraintLayout>(R.id.dashboard_empty_data_layout).setHide(false)
                } else {
                    localAlertsAdapter.updateItems(alertsList)
                    localAlertsAdapter.notifyDataSetChanged()
                }
                stopProgressBar()
            }
        }, {
            safety {
                view.findViewById<ConstraintLayout>(R.id.dashboard_empty_data_layout).setHide(false)
                stopProgressBar()
                networkProblems()
            }
        })

    }

    private fun startProgressBar() {
        view.findViewById<ProgressBar>(R.id.dashboard_view_progres_bar).setVisible(true)
    }

    internal fun stopProgressBar() {
        view.findViewById<ProgressBar>(R.id.dashboard_view_progres_bar).setVisible(false)
    }

    override fun onUserDataChanged(userData: UserModel) {
        // Refetches for the same dashboard type, which then reads the updated currentPosition.
        safety { updateAlerts() }
    }

}
