/*
 * A function that ignores its argument and always returns null.
 */
package com.gr.buirai.ui.screens.chat

private object ChatsNullKey : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
