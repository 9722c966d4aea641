package com.gr.buirai.ui.screens.catalog

// Default content type for lazy list items: none.
private val FreelancerDefaultContentType: (Any?) -> Nothing? = { _ -> null }
