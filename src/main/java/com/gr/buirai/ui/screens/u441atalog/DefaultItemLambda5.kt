package com.gr.buirai.ui.screens.u441atalog

// Default content type for lazy list items: none.
private val DefaultItemLambda5: (Any?) -> Nothing? = { _ -> null }
