/*
 * Treats a null or zero-length character sequence as empty.
 */
package app.common.util

object TextCheck {
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
