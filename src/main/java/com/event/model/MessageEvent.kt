/*
 * Wraps a message; getInstance builds a new one on every call.
 */
package com.event.model

class MessageEvent private constructor(val message: String) {
    companion object {
        @JvmStatic
        fun getInstance(msg: String) = MessageEvent(msg)
    }
}
