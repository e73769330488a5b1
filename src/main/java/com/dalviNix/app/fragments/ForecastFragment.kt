/*
 * Shows a weather forecast as two MultiRecycler lists, one hourly and one daily, whose rows are
 * built by a ForecastLogic that holds a reference back to this fragment. Loading starts once the
 * view exists and runs again whenever UserModel reports changed user data. The fragment listens
 * for those reports only between onResume and onStop. ForecastLogic returns (layout, binder) pairs
 * through updateItemsList, which replaces the contents of both lists.
 */
package com.dalviNix.app.fragments

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorviza.recyclerviewextensions.MultiRecycler
import com.dalviNix.app.R
import com.dalviNix.app.base.BaseFragment
import com.dalviNix.app.models.RepositoryObserver
import com.dalviNix.app.models.UserModel

class ForecastFragment : BaseFragment(), RepositoryObserver {

    /**
     * Created with the fragment, before any view or activity exists, so its methods must run only
     * after the fragment is attached.
     */
    private val logic = ForecastLogic(this)

    /**
     * Any user data change, such as a new position, triggers a fresh load; the success flag is
     * ignored here.
     */
    override fun onUserDataChanged(userData: UserModel) {
        updateItems {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_forecast, container, false)
    }

    /**
     * Each pair is a layout resource plus a function that fills a view inflated from that layout.
     */
    fun updateItemsList(hourlyHolders: List<Pair<Int, (view: View) -> Unit>>,
                        dailyHolders: List<Pair<Int, (view: View) -> Unit>>) {
        safety {
            val hourlyRecycler = view!!.findViewById<MultiRecycler>(R.id.forecast_scroller)
            val dailyRecycler = view!!.findViewById<MultiRecycler>(R.id.forecast_scroller2)

            // Clearing and notifying before addPairs makes each load replace the previous rows
            // instead of appending to them.
            hourlyRecycler.recyclerAdapter.clear()
            hourlyRecycler.recyclerAdapter.notifyDataSetChanged()
            hourlyRecycler.recyclerAdapter.addPairs(hourlyHolders)
            // The divider stays from an earlier load, so it is added only once.
            if (hourlyRecycler.itemDecorationCount == 0) hourlyRecycler.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL))

            dailyRecycler.recyclerAdapter.clear()
            dailyRecycler.recyclerAdapter.notifyDataSetChanged()
            dailyRecycler.recyclerAdapter.addPairs(dailyHolders)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nested scrolling is turned off on both lists before the first load.
        this.view!!.findViewById<MultiRecycler>(R.id.forecast_scroller).isNestedScrollingEnabled = false
        this.view!!.findViewById<MultiRecycler>(R.id.forecast_scroller2).isNestedScrollingEnabled = false

            updateItems {

            }

    }

    fun updateItems(onSuccess:(result:Boolean)->Unit) {
        logic.initialize(onSuccess)
    }

    override fun onResume() {
        super.onResume()
        // Registered from onResume until onStop, so data changes reach the fragment only while it
        // is on screen.
        UserModel.getInstance().registerObserver(this)
    }

    override fun onStop() {
        super.onStop()
        UserModel.getInstance().removeObserver(this)
    }
}
