/*
 * Singleton function object; invoking it does nothing and returns Unit.
 */
package com.torrenix.app.ui

object AppendBillEmptyAction : () -> Unit {
    override fun invoke() {

    }
}
