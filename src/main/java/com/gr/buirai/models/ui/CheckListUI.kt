/*
 * One checklist entry: string id, name and checked state.
 */
package com.gr.buirai.models.ui

data class CheckListUI(val id: String, val name: String, val checked: Boolean)
