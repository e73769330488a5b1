/*
 * Names four sub-radar layers, each paired with a string key in idx_name.
 */
package com.dalviNix.app.models

enum class SubRadars(val idx_name: String) {
    TRAFFIC_CONDITIONS("traffic_cond_switch"),
    TRAFFIC_CAMERAS("traffic_cam_switch"),
    CURRENT_OBSERVATIONS("current_observ_switch"),
    MONITORING_LOCATIONS("monitoring_loc_switch")
}
