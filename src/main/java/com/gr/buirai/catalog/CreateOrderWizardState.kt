/*
 * Immutable order-creation form state: text fields are kept as raw strings, specialization ids are
 * grouped by category key, and parentOrderId defaults to null.
 */
package com.gr.buirai.catalog

data class CreateOrderWizardState(
    val selectedCategory: String = "",
    val selectedSpecializationsByCategory: Map<String, Set<Int>> = emptyMap(),
    val title: String = "",
    val description: String = "",
    val minLevel: String = "Выберите уровень",
    val price: String = "",
    val deadline: String = "",
    val parentOrderId: String? = null
)
