/*
 * A Throwable that carries only a message describing a network failure.
 */
package com.dalviNix.app.models

class NetworkError(message: String?) : Throwable(message)
