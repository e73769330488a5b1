/*
 * Stand-in for Anko's listener helpers (org.jetbrains.anko.sdk25.coroutines, not served here): onCheckedChange
 * sets the button's OnCheckedChangeListener. kotlinx-coroutines is not on the class path, so the handler is a
 * plain lambda, called on the main thread as the change happens.
 */
package org.jetbrains.anko.sdk25.coroutines

import android.widget.CompoundButton

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
}
