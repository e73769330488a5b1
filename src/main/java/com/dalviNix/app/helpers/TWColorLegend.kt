/*
 * Turns a temperature into a color from a palette read out of the raw pallete resource, and picks
 * black or white to contrast with a given color.
 */
package com.dalviNix.app.helpers

import android.content.Context
import android.graphics.Color

import com.google.gson.GsonBuilder
import com.dalviNix.app.R
import com.dalviNix.app.models.PalleteModel

class TWColorLegend(private val objectTemperature: Double, private val context: Context) {

    private val gson = GsonBuilder().setPrettyPrinting().create()

    private fun getJSONPalette(): PalleteModel {
        // The resource is opened and parsed again on every call, with nothing cached.
        val inputStream = context.resources.openRawResource(R.raw.pallete)
        val json = inputStream.bufferedReader().use { it.readText() }
        return gson.fromJson(json, PalleteModel::class.java)
    }

    fun getColorForTemperature(): Int {
        val palettes = getJSONPalette().palettes
        // Takes the last entry of the first palette whose value is below the temperature, drops
        // the final two characters of its color string, and parses the rest. If no entry is below
        // the temperature, last() throws NoSuchElementException.
        return Color.parseColor(palettes?.first()?.entries
                ?.filter { it.value.toDouble() < objectTemperature }
                ?.last()?.color?.removeRange((palettes?.first()?.entries
                        ?.filter { it.value.toDouble() < objectTemperature }
                        ?.last()?.color?.length?.minus(2)
                            ?: 0), palettes?.first()?.entries
                        ?.filter { it.value.toDouble() < objectTemperature }
                        ?.last()?.color?.length ?: 0)

                )
    }

    companion object {
        fun getContrastColor(color: Int) : Int {
            val y: Double =
                    (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255.toDouble()
            // y is the weighted luma in 0..1. White gives y = 1, so black is returned. Pure red
            // gives y = 0.299 and 1 - y = 0.701, so white is returned.
            return if ((1 - y) < 0.5) {
                Color.BLACK
            } else Color.WHITE
        }
    }
}
