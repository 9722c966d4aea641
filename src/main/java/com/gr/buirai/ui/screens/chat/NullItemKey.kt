/*
 * Key function that returns null whatever item it is given.
 */
package com.gr.buirai.ui.screens.chat

object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
