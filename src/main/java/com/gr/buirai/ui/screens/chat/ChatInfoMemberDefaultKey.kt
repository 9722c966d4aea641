/*
 * Function object that ignores its argument and always returns null.
 */
package com.gr.buirai.ui.screens.chat

private object ChatInfoMemberDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
