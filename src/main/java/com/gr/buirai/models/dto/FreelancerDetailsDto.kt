/*
 * Holds a freelancer's details in serializable form and converts them to the UI model, passing
 * scalar fields, skills, specializations and attachments through unchanged and converting nested
 * lists and contacts with their own toUi.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.FreelancerDetailsUi
import kotlinx.serialization.Serializable

/**
 * When decoding, specializations and attachments fall back to empty lists if their keys are
 * absent; every other property must be present.
 */
@Serializable
data class FreelancerDetailsDto(
    val id: String,
    val name: String,
    val location: String,
    val skills: List<String>,
    val specializations: List<SpecializationDto> = emptyList(),
    val rating: Double,
    val worksCount: Int,
    val about: String,
    val attachments: List<AttachmentDto> = emptyList(),
    val portfolio: List<PortfolioDto>,
    val portfolioWorks: List<PortfolioWorkDto>,
    val contacts: ContactsDto,
    val reviews: List<ReviewDto>
)

/**
 * The string id becomes an Int through toIntOrNull: "42" gives 42, while "abc" or a value beyond
 * Int range gives 0.
 */
fun FreelancerDetailsDto.toUi(): FreelancerDetailsUi {
    return FreelancerDetailsUi(
        id = id.toIntOrNull() ?: 0,
        name = name,
        location = location,
        skills = skills,
        specializations = specializations,
        rating = rating,
        worksCount = worksCount,
        about = about,
        attachments = attachments,
        portfolio = portfolio.map { it.toUi() },
        portfolioWorks = portfolioWorks.map { it.toUi() },
        contacts = contacts.toUi(),
        reviews = reviews.map { it.toUi() }
    )
}
