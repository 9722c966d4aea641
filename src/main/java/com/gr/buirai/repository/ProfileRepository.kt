/*
 * Wraps each ProfileApi call in a Result, so callers get a success or failure value instead of
 * exceptions or nulls. Every method catches any Exception the API throws and returns it as a
 * failure. A null reply or a false flag becomes a failure with a fixed message. Profile data is
 * converted with toDto on the way out and toUi on the way back, while portfolio works go to and
 * from the API as UI models unchanged. Photo upload and delete chain several API calls in order
 * and finish by refetching the whole profile.
 */
package com.gr.buirai.repository

import com.gr.buirai.api.ProfileApi
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.ui.FreelancerDetailsUi
import com.gr.buirai.models.ui.PortfolioWorkUI
import com.gr.buirai.models.ui.toDto

/**
 * Holds no state besides the injected API, so each call stands alone and calls may come in any
 * order.
 */
class ProfileRepository(private val profileApi: ProfileApi) {
    /**
     * userId defaults to null and is forwarded as is. A null DTO is reported as a "Profile not
     * found" failure rather than as an empty profile.
     */
    suspend fun getProfile(userId: Int? = null): Result<FreelancerDetailsUi> {
        return try {
            val dto = profileApi.getProfile(userId)
            if (dto != null) Result.success(dto.toUi())
            else Result.failure(Exception("Profile not found"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The success value is the server's returned DTO converted back with toUi, not the profile
     * that was passed in.
     */
    suspend fun updateProfile(profile: FreelancerDetailsUi): Result<FreelancerDetailsUi> {
        return try {
            val dto = profile.toDto()
            val result = profileApi.updateProfile(dto)
            if (result != null) Result.success(result.toUi())
            else Result.failure(Exception("Failed to update profile"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * This and the other Result<Unit> setters let the API's Boolean decide the outcome. A false
     * reply becomes a failure whose message names the field group.
     */
    suspend fun updateSpecializations(ids: List<Int>): Result<Unit> {
        return try {
            if (profileApi.updateSpecializations(ids)) Result.success(Unit)
            else Result.failure(Exception("Failed to update specializations"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateSkills(skills: List<String>): Result<Unit> {
        return try {
            if (profileApi.updateSkills(skills)) Result.success(Unit)
            else Result.failure(Exception("Failed to update skills"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateAbout(about: String): Result<Unit> {
        return try {
            if (profileApi.updateAbout(about)) Result.success(Unit)
            else Result.failure(Exception("Failed to update about"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateContacts(telegram: String, email: String, phone: String): Result<Unit> {
        return try {
            if (profileApi.updateContacts(
                    telegram = telegram,
                    email = email,
                    phone = phone,
                )
            ) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Failed to update contacts"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike the Boolean setters, this returns the updated profile, so a caller can replace its
     * copy without a second fetch.
     */
    suspend fun updateBasicInfo(name: String, location: String): Result<FreelancerDetailsUi> {
        return try {
            profileApi.updateBasicInfo(name = name, location = location)
                ?.let { Result.success(it.toUi()) }
                ?: Result.failure(Exception("Failed to update basic profile info"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * localImages defaults to empty, so a work can be added with no new uploads. The API's
     * returned work is wrapped without any conversion.
     */
    suspend fun addPortfolioWork(
        work: PortfolioWorkUI,
        localImages: List<UploadChatAttachment> = emptyList()
    ): Result<PortfolioWorkUI> {
        return try {
            profileApi.addPortfolioWork(work, localImages)
                ?.let(Result.Companion::success)
                ?: Result.failure(Exception("Failed to add portfolio work"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updatePortfolioWork(
        work: PortfolioWorkUI,
        localImages: List<UploadChatAttachment> = emptyList()
    ): Result<PortfolioWorkUI> {
        return try {
            profileApi.updatePortfolioWork(work, localImages)
                ?.let(Result.Companion::success)
                ?: Result.failure(Exception("Failed to update portfolio work"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deletePortfolioWork(workId: Int): Result<Unit> {
        return try {
            if (profileApi.deletePortfolioWork(workId)) Result.success(Unit)
            else Result.failure(Exception("Failed to delete portfolio work"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun uploadProfilePhoto(
        profileId: Int,
        fileName: String,
        bytes: ByteArray,
        contentType: String,
    ): Result<FreelancerDetailsUi> {
        // The steps must run in this order: the attachment must exist before its id can be linked,
        // and the refetch must come after linking so that the new photo is included. An early
        // return skips the later steps, so a failed attach leaves the upload unlinked.
        return try {
            val uploadedAttachment = profileApi.uploadAttachment(
                fileName = fileName,
                bytes = bytes,
                contentType = contentType,
            ) ?: return Result.failure(Exception("Failed to upload attachment"))

            val isAttached = profileApi.attachToFreelancer(profileId, uploadedAttachment.id)
            if (!isAttached) return Result.failure(Exception("Failed to attach photo to profile"))

            // Called without a userId, unlike the profileId used for attaching.
            val refreshed = profileApi.getProfile()
                ?: return Result.failure(Exception("Failed to refresh profile after upload"))

            Result.success(refreshed.toUi())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteProfilePhoto(
        profileId: Int,
        attachmentId: Long,
    ): Result<FreelancerDetailsUi> {
        return try {
            val isDeleted = profileApi.deleteProfilePhoto(profileId, attachmentId)
            if (!isDeleted) return Result.failure(Exception("Failed to delete photo"))

            // Refetching after the delete gives the caller the profile as the API now holds it,
            // rather than a locally edited copy.
            val refreshed = profileApi.getProfile()
                ?: return Result.failure(Exception("Failed to refresh profile after delete"))

            Result.success(refreshed.toUi())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
