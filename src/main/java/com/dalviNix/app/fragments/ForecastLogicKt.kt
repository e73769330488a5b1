package com.dalviNix.app.fragments

// Doubles lose their fractional part; any other value is shown as is
internal fun Map<String,Any>.formatedDigitStr(key:String):String? {
    return get(key)?.let {
        // For example, 21.7 becomes "21", because toInt truncates.
        when (val valueInt = (it as? Double)?.toInt() ?: it) {
            null -> null
            else -> valueInt.toString()
        }
    }
}

/**
 * Doubles keep their fraction, so 21.0 becomes "21.0".
 */
internal fun Map<String,Any>.formatedDigitFloatStr(key:String):String? {
    return get(key)?.let {
        when (val value = it) {
            null -> null
            else -> value.toString()
        }
    }
}
