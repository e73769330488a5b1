/*
 * Lets an EditText pass its whole text to a lambda after each change.
 */
package com.dalviNix.app.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.onTextChanged(func: (String) -> Unit) {
    val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // A null Editable is passed on as an empty string; each call adds another watcher
            // rather than replacing one.
            val value: String = s?.toString() ?: ""
            func.invoke(value)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
    addTextChangedListener(watcher)
}
