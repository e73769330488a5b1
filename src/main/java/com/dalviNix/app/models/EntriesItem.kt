/*
 * A single palette entry pairing a color string with a value.
 */
package com.dalviNix.app.models

data class EntriesItem(val color: String = "",val value: String = "")
