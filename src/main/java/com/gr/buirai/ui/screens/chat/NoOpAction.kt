/*
 * A single shared action that does nothing, for callbacks needing none.
 */
package com.gr.buirai.ui.screens.chat

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
