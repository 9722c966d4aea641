package com.gr.buirai.ui.screens.catalog

// Default content type for lazy list items: none.
private val OrderDefaultContentType: (Any?) -> Nothing? = { _ -> null }
