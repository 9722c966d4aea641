package com.gr.buirai.ui.screens.catalog

// Default content type for lazy list items: none.
private val DefaultItemLambda5: (Any?) -> Nothing? = { _ -> null }
