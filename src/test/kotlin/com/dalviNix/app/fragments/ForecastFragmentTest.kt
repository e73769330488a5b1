/*
 * Checks the forecast panel on the main screen against a canned batch reply. The forecast button
 * shows the panel. The hourly list nested in the first row of one scroller and the daily list in a
 * second scroller are laid out and read back cell by cell, and a second tap hides the panel. The
 * period and forecast helpers build the JSON pieces that forecastJson nests into the batch
 * envelope. A second test gives the forecast fragment a reply it cannot read and expects
 * updateItems to report false.
 */
package com.dalviNix.app.fragments

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.activities.MainScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ForecastFragmentTest : AppTest() {

    /**
     * Builds one period object. Humidity, precipitation and ice are fixed for every period, so
     * only the arguments vary between periods, and the icon name gets a .png suffix.
     */
    private fun period(validTime: String, icon: String, weather: String, max: Int, min: Int, pop: Int, snow: Double, wind: Int, dir: String) =
        """{"validTime": "$validTime", "icon": "$icon.png", "weather": "$weather", "maxTempF": $max, "minTempF": $min, "pop": $pop,
        "humidity": 78, "precipIN": 0.24, "iceaccumIN": 0.02, "snowIN": $snow, "windSpeedMPH": $wind, "windDir": "$dir"}"""

    /**
     * Wraps the periods in a one-forecast reply for the given interval. joinToString's default ",
     * " separator keeps the array valid JSON.
     */
    private fun forecast(interval: String, vararg periods: String) =
        """{"success": true, "error": null, "response": [{"loc": {"long": -78.8846, "lat": 42.8966}, "interval": "$interval", "periods": [${periods.joinToString()}]}]}"""

    /** The service's reply: hourly first, then the days (listed out of order here), then the advisories. */
    private val forecastJson = """{"success": true, "error": null, "response": {"responses": [
        ${forecast("1hr", period("2026-12-17T05:00:00-05:00", "sleet", "Sleet", 31, 31, 70, 0.0, 8, "NW"),
            period("2026-12-17T06:00:00-05:00", "snow", "Snow", 30, 30, 80, 0.3, 9, "NW"))},
        ${forecast("day", period("2026-12-18T07:00:00-05:00", "snow", "Snow", 40, 24, 60, 1.7, 23, "NE"),
            period("2026-12-17T07:00:00-05:00", "rain", "Rain", 47, 27, 80, 0.4, 22, "WNW"))},
        {"success": true, "error": {"code": "warn_no_data", "description": "No data available"}, "response": []}]}}"""

    /**
     * Measures and lays out the list at a fixed 1080 by 1600 size so the adapter binds its
     * holders. Without this layout findViewHolderForAdapterPosition finds nothing and the !!
     * throws.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun forecastButtonShowsTheHoursAndTheDaysOfTheReplyAndHidesThemAgain() {
        answer("batch", forecastJson)
        val main = startMain()
        settle()
        main.findViewById<View>(R.id.forecastButton).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.forecast_container).visibility)
        val days = main.findViewById<RecyclerView>(R.id.forecast_scroller2)
        // Three rows means the header plus the two days, so this wait also waits for the reply to
        // be parsed. The advisory part with its warn_no_data error adds no row.
        assertTrue(waitUntil { days.adapter.itemCount == 3 })
        // The batch's requests parameter starts with the forecasts query for zip 14201 with limit
        // 24 and the daynight,1hr filter text, followed by a second forecasts query.
        assertTrue(requestsTo("batch").last().requestUrl.queryParameter("requests")!!.startsWith("/forecasts/14201?limit=24&filter=daynight,1hr,/forecasts/14201?"))

        // The hourly list sits inside the first row of the outer scroller, so that row is laid out
        // first and then its inner list.
        val hours = main.findViewById<RecyclerView>(R.id.forecast_scroller).row(0).findViewById<RecyclerView>(R.id.forecastcell_hourlyscroll)
        // The hourly cells follow the reply order: 31 degrees, then 30.
        assertEquals(listOf("31°", "30°"), (0..1).map { hours.row(it).text(R.id.forecastmini_temp) })
        assertEquals(R.drawable.snow_mini, shadowOf(hours.row(1).findViewById<ImageView>(R.id.forecastmini_icon).drawable).createdFromResId)

        // The days are shown in date order under the header row.
        val today = days.row(1)
        // Each cell comes from the rain period. The temperatures are 47 and 27, the percentages
        // are pop 80 and humidity 78, and precipitation 0.24, snow 0.4 and ice 0.02 are in inches
        // with two quote marks. Wind speed 22 comes before its direction.
        assertEquals(listOf("Thursday", "Dec 17", "Rain", "47°", "27°", "80%", "78%", "0.24''", "0.4''", "0.02''", "22 WNW"),
            listOf(R.id.forecastcell_weekDay, R.id.forecastcell_day, R.id.forecastcell_desc, R.id.forecastcell_dayTemp, R.id.forecastcell_nightTemp,
                R.id.forecastcell_pop, R.id.forecastcell_humidity, R.id.forecastcell_precip, R.id.forecastcell_snow, R.id.forecastcell_iceaccum,
                R.id.forecastcell_wind).map { today.text(it) })
        // The period's rain.png icon maps to the rain_mini drawable.
        assertEquals(R.drawable.rain_mini, shadowOf(today.findViewById<ImageView>(R.id.forecastcell_icon).drawable).createdFromResId)
        assertEquals("Friday", days.row(2).text(R.id.forecastcell_weekDay))

        main.findViewById<View>(R.id.forecastButton).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.forecast_container).visibility)
    }

    @Test
    fun anUnreadableReplyEndsTheLoadWithAnError() {
        // An observation reply: the map reads it, the forecast cannot.
        answer("batch", """{"response": {"responses": [{"response": {"ob": {"icon": "sunny.png"}}}]}}""")
        // The forecast panel is a child of the map fragment, registered under the ForecastFragment
        // tag.
        val map = startMain().fragmentManager.findFragmentById(R.id.main_root_layout) as WeatherMapFragment
        settle()
        // result stays null until updateItems calls back. Only false ends the wait, so a success,
        // or no callback at all, fails the test.
        var result: Boolean? = null
        (map.childFragmentManager.findFragmentByTag("ForecastFragment") as ForecastFragment).updateItems { result = it }
        assertTrue(waitUntil { result == false })
    }
}
