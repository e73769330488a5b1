/*
 * Contract for parsing a marker model from JSON and writing it back.
 */
package com.dalviNix.app.helpers

interface MarkersModelInterface {
    fun fromJSON(jsonString: String): MarkerModelObject?

    fun toJSON(): String
}
