/*
 * Defines the app's navigation route names as compile-time string constants. Chat, catalog and
 * profile each have a graph name beside their screen names, followed by order, project and
 * freelancer screens.
 */
package com.gr.buirai.ui.nav

object Routes {
    const val CHAT_GRAPH = "chat_graph"

    const val CHAT_LIST = "chat_list"
    const val CHAT_ROOM = "chat_room"
    const val CHAT_INFO = "chat_info"

    const val CATALOG_GRAPH = "catalog_graph"
    const val CATALOG_LIST = "catalog_list"
    const val TASK_DETAILS = "task_details"

    const val PROFILE_GRAPH = "profile_graph"
    const val PROFILE_ROOT = "profile_root"
    const val PROFILE_EDIT_BASIC = "profile_edit_basic"
    const val PROFILE_EDIT_SKILLS = "profile_edit_skills"
    const val PROFILE_EDIT_PORTFOLIO = "profile_edit_portfolio"
    const val PROFILE_EDIT_PORTFOLIO_WORK = "profile_edit_portfolio_work"

    const val CREATE_ORDER = "create_order"
    const val CREATE_PROJECT = "create_project"
    const val ORDER_DETAILS = "order_details"
    const val DUPLICATE_ORDER = "duplicate_order"
    const val FREELANCER_DETAILS = "freelancer_details"

    /**
     * This is a separate string from PROFILE_ROOT and PROFILE_GRAPH, so using one in place of
     * another names a different route.
     */
    const val PROFILE = "profile"
}
