package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

/**
 * Only specializations and attachments may be missing when decoding; any other absent field makes
 * decoding fail.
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
