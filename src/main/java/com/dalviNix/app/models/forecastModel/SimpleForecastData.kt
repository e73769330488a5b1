package com.dalviNix.app.models.forecastModel

// weather details prepared for display
data class SimpleForecastData(val imgName:String? = "",
                              val currentTemperature: String? = "",
                              val currentWeather:String?="",
                              val cityFullName:String? ="",
                              val location :Loc?= null)
