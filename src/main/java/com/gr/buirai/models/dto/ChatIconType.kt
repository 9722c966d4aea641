/*
 * Enumerates two chat icon kinds, person and group, as enum constants.
 */
package com.gr.buirai.models.dto

enum class ChatIconType {
    PERSON,
    GROUP
}
