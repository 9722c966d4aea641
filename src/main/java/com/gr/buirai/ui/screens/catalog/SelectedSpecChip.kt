/*
 * Immutable value of four fields; data-class equality compares all four, including displayText.
 */
package com.gr.buirai.ui.screens.catalog

data class SelectedSpecChip(
    val category: String,
    val specId: Int,
    val specialization: String,
    val displayText: String
)
