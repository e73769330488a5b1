/*
 * Fetches the daily report for the user's current position and turns it into row binders for
 * ForecastFragment. In the network callback, initialize builds the hourly rows and the daily rows.
 * The hourly rows are a single cell that hosts a nested list filled by initHours. The daily rows
 * are a header plus one cell per day. Both lists go to frag.updateItemsList, and then onSuccess
 * receives whether the report carried no error. Binders run later, when the recycler binds each
 * view, so isTablet and getScreenWidth are read at bind time.
 */
package com.dalviNix.app.fragments

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.lorviza.recyclerviewextensions.MultiRecycler
import com.lorviza.recyclerviewextensions.RecyclerHolder
import com.dalviNix.app.R
import com.dalviNix.app.base.networkProblems
import com.dalviNix.app.extensions.fcDayOfWeek
import com.dalviNix.app.extensions.fcHour
import com.dalviNix.app.extensions.fcShortDate
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.network.ForecastNetworkLayer

class ForecastLogic(private val frag: ForecastFragment) {

    /**
     * Takes the window service from the application context and returns the x of the size that
     * Display.getSize fills in, which is the width in pixels.
     */
    internal fun getScreenWidth(): Int {
        val wm = frag.activity.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }
    // Large and extra-large screens count as tablets
    internal fun isTablet(): Boolean {
        // Kotlin's infix and binds tighter than >=, so the size bits are masked first. A masked
        // value of 3 (large) or 4 (extra large) gives true, and 2 (normal) gives false.
        return frag.activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }


    fun initialize(onSuccess:(result:Boolean)->Unit) {
        // The lists are built only inside this callback, so nothing is shown until the report
        // arrives.
        ForecastNetworkLayer(frag.activity).dailyReport(UserModel.getInstance().currentPosition, {forecast->

            val hourlyRows = forecast.hourly?.let {
                // A null hourly part gives an empty list, with no cell for the nested scroller.
                mutableListOf<Pair<Int, (View) -> Unit>>(
                    Pair(R.layout.cell_forecast_minisroller,{v:View->
                        initHours(v,it)
                    })
                )
            } ?: mutableListOf<Pair<Int, (View) -> Unit>>()
            // The header goes first, then one cell per day, spread into the vararg by
            // toTypedArray. A null daily part drops the header too.
            val dailyRows = forecast.daily?.let {
                mutableListOf<Pair<Int, (View) -> Unit>>(
                    Pair(R.layout.cell_forecast_header,{ v:View ->
                        if (isTablet()) {
                            // On tablets the row is stretched to the full screen width.
                            v.layoutParams.width = getScreenWidth()
                        }
                    }),
                    *it.map { data->
                        Pair(R.layout.cell_layout_forecast,{ v:View ->
                            v.findViewById<TextView>(R.id.forecastcell_weekDay).text = data.date?.fcDayOfWeek() ?: ""
                            v.findViewById<TextView>(R.id.forecastcell_day).text = data.date?.fcShortDate() ?: ""
                            // The drawable is looked up by name: ".png" is replaced
                            // case-insensitively with "_mini", so "rain.png" becomes "rain_mini".
                            // getIdentifier returns 0 when no drawable has that name.
                            v.findViewById<ImageView>(R.id.forecastcell_icon).setImageResource(frag.resources.getIdentifier(data.imageSrc?.replace(".png","_mini", true),"drawable",frag.activity.packageName))
                            v.findViewById<TextView>(R.id.forecastcell_desc).text = data.weather ?: ""
                            v.findViewById<TextView>(R.id.forecastcell_nightTemp).text = data.minTempF
                            v.findViewById<TextView>(R.id.forecastcell_pop).text = data.pop
                            v.findViewById<TextView>(R.id.forecastcell_dayTemp).text = data.maxTempF
                            v.findViewById<TextView>(R.id.forecastcell_humidity).text = data.humidity
                            v.findViewById<TextView>(R.id.forecastcell_iceaccum).text = data.iceaccumIN
                            v.findViewById<TextView>(R.id.forecastcell_precip).text = data.precipIN
                            v.findViewById<TextView>(R.id.forecastcell_snow).text = data.snowIN
                            v.findViewById<TextView>(R.id.forecastcell_wind).text =
                                data.let {
                                    // Joins speed and direction with a space, e.g. "10" and "NW"
                                    // give "10 NW". With no direction, only the speed is shown.
                                    val wind = it.windSpeedMPH
                                    if (it.windDir != null) wind + " " + it.windDir else wind
                                }
                            if (isTablet()) {
                                v.layoutParams.width = getScreenWidth()
                            }
                        })
                    }.toTypedArray()
                )
            } ?: mutableListOf<Pair<Int, (View) -> Unit>>()
            // Runs even when the report has an error, so whatever parts arrived still replace the
            // lists.
            frag.updateItemsList(hourlyRows ,dailyRows)
            if (forecast.error != null) frag.networkProblems()
            // The callback gets true only when forecast.error is null.
            onSuccess(forecast.error==null)
        } )

    }

    internal fun initHours(view:View,hours: List<ForecastWeeklyData>) {
        // Clearing first means a rebind of the same cell replaces the hourly entries instead of
        // appending to them.
        val hoursAdapter = view.findViewById<MultiRecycler>(R.id.forecastcell_hourlyscroll).recyclerAdapter
        hoursAdapter.clear()
        hoursAdapter.addAll(hours.map{data->RecyclerHolder(R.layout.cell_layout_hourly_forecast,{v:View->
            v.findViewById<ImageView>(R.id.forecastmini_icon).setImageResource(frag.resources.getIdentifier(data.imageSrc?.replace(".png","_mini", true),"drawable",frag.activity.packageName))
            // maxTempF serves as the temperature for the hour, and fcHour formats the time label.
            v.findViewById<TextView>(R.id.forecastmini_temp).text =  data.maxTempF

            v.findViewById<TextView>(R.id.forecastmini_date).text =  data.date?.fcHour()

        })})
    }

}
