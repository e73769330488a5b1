/*
 * Builds the sidebar menu as five fixed items. Each item has a localized title taken from the
 * given Context, an icon, an optional badge count and the fragment to open. Badge counts are read
 * from the shared user model's alerts at call time, so the list must be rebuilt to show new
 * counts. When userAlerts is null, those counts are null. Only the dashboard item has sub-items,
 * which point at the dashboard fragment by class name and carry a regional or local type.
 */
package com.dalviNix.app.repositories

import android.content.Context
import com.dalviNix.app.R
import com.dalviNix.app.activities.DashboardTypes
import com.dalviNix.app.fragments.AskAmetFragment
import com.dalviNix.app.fragments.CertifiedSnowfallReportsFragment
import com.dalviNix.app.fragments.DashboardFragment
import com.dalviNix.app.fragments.LivecastFragment
import com.dalviNix.app.fragments.WeatherMapFragment
import com.dalviNix.app.models.SidebarItem
import com.dalviNix.app.models.SidebarSubItem
import com.dalviNix.app.models.UserModel

class SidebarRepository (private val context: Context) {

    /**
     * Shared singleton that supplies the alert counts used below.
     */
    private val userData = UserModel.instance

    /**
     * Returns a new list with new fragment instances on every call, in a fixed order: radar,
     * snowfall reports, dashboard, livecasting, ask a met.
     */
    fun getSidebarItems(): MutableList<SidebarItem> {

        // The dashboard entry starts its own count at 0 rather than null, while its sub-items
        // carry the regional and local counts. The sub-items name their fragment by class name
        // instead of holding an instance.
        return mutableListOf(
                SidebarItem(
                        context.getString(R.string.sidebar_weather_radar),
                        R.drawable.pin,
                        alertsCount = null,
                        withSubItems = mutableListOf(),
                        destinationFragment = WeatherMapFragment()
                ),

                SidebarItem(
                        context.getString(R.string.sidebar_snowfall_reports),
                        R.drawable.snow,
                        alertsCount = null,
                        withSubItems = mutableListOf(),
                        destinationFragment = CertifiedSnowfallReportsFragment()
                ),

                SidebarItem(
                        context.getString(R.string.sidebar_dashboard_alerts),
                        R.drawable.dashboard,
                        alertsCount = 0,
                        withSubItems = mutableListOf(
                                SidebarSubItem(
                                        context.getString(R.string.sidebar_subitem_reg_wet),
                                        userData.userAlerts?.regionalWeatherAlertCount,
                                        fragmentClassName = DashboardFragment::class.java.name,
                                        type = DashboardTypes.REGIONAL
                                ),
                                SidebarSubItem(
                                        context.getString(R.string.sidebar_subitem_loc_wet),
                                        userData.userAlerts?.localAlertsCount,
                                        fragmentClassName = DashboardFragment::class.java.name,
                                        type = DashboardTypes.LOCAL
                                )
                        ),
                        destinationFragment = DashboardFragment()
                ),

                SidebarItem(
                        context.getString(R.string.sidebar_livacasting),
                        R.drawable.icon_messages,
                        alertsCount = userData.userAlerts?.livecastCount,
                        withSubItems = mutableListOf(),
                        destinationFragment = LivecastFragment()
                ),

                SidebarItem(
                        context.getString(R.string.sidebar_ask_a_met),
                        R.drawable.ask_a_met_gray,
                        alertsCount = null,
                        withSubItems = mutableListOf(),
                        destinationFragment = AskAmetFragment()
                )
        )

    }

}
