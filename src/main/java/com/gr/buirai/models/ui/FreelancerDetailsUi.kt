package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.AttachmentDto
import com.gr.buirai.models.dto.SpecializationDto
import kotlinx.serialization.Serializable

// Подробности профиля фрилансера
@Serializable
data class FreelancerDetailsUi(
    val id: Int,
    val name: String,
    val location: String,
    val skills: List<String>,
    val specializations: List<SpecializationDto> = emptyList(),
    val rating: Double,
    val worksCount: Int,
    val about: String,
    val attachments: List<AttachmentDto> = emptyList(),
    val portfolio: List<PortfolioUi>,
    val portfolioWorks: List<PortfolioWorkUI> = emptyList(),
    val contacts: ContactsUi,
    val reviews: List<ReviewUi>
)
