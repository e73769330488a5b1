/*
 * Names the regional and local dashboard kinds, each tied to a string.
 */
package com.dalviNix.app.activities

enum class DashboardTypes(type: String) {
    REGIONAL("Dashboards_regional"),
    LOCAL("Dashboards_local")
}
