/*
 * Converts a ContactsDto into a ContactsUi, passing all four fields across unchanged, including
 * nulls.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.ContactsUi

fun ContactsDto.toUi(): ContactsUi = ContactsUi(
    email = this.email,
    phone = this.phone,
    telegram = this.telegram,
    website = this.website
)
