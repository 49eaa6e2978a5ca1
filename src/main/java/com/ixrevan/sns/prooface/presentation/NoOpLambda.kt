/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.ixrevan.sns.prooface.presentation

internal object NoOpLambda : () -> Unit {
    override fun invoke() { }
}
