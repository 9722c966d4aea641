/*
 * Copies all four ContactsUi fields unchanged into a new ContactsDto, nulls included.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.ContactsDto

fun ContactsUi.toDto(): ContactsDto =
    ContactsDto(
        email = email,
        phone = phone,
        telegram = telegram,
        website = website
    )
