/*
 * Enumerates two order list modes, ALL and MINE, carrying no data.
 */
package com.gr.buirai.catalog

enum class OrderListMode {
    ALL,
    MINE
}
