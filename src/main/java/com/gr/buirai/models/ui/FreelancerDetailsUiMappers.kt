/*
 * Maps a detailed freelancer UI model to its DTO form, handing nested portfolio, contacts and
 * review items to their own toDto converters.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.FreelancerDetailsDto

/**
 * The Int id becomes its decimal string, e.g. 42 to "42".
 */
fun FreelancerDetailsUi.toDto() = FreelancerDetailsDto(
    id = id.toString(),
    name = name,
    location = location,
    skills = skills,
    specializations = specializations,
    rating = rating,
    worksCount = worksCount,
    about = about,
    attachments = attachments,
    portfolio = portfolio.map { it.toDto() },
    portfolioWorks = portfolioWorks.map { it.toDto() },
    contacts = contacts.toDto(),
    reviews = reviews.map { it.toDto(0.0) }
)
