/*
 * Content-type function that returns null for every item it receives.
 */
package com.gr.buirai.ui.screens.chat

object NullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
