/*
 * Returns the key function's result for the item at the given index.
 */
package com.gr.buirai.ui.screens.catalog

private class FreelancerKeyAdapter(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
