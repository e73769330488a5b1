/*
 * Base for JSON-convertible marker models that each report a SubRadars type.
 */
package com.dalviNix.app.helpers

import com.dalviNix.app.models.SubRadars

abstract class MarkerModelObject : MarkersModelInterface {

    abstract val type: SubRadars
}
