/*
 * Enumerates the two catalog modes, ORDERS and FREELANCERS, carrying no data.
 */
package com.gr.buirai.catalog

enum class CatalogMode {
    ORDERS,
    FREELANCERS
}
