/*
 * Singleton function object whose invoke body is empty, so calls return Unit.
 */
package com.torrenix.app.ui

object AppendBillEmptyCallback : () -> Unit {
    override fun invoke() {}
}
