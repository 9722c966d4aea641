/*
 * Wraps the backend's profile, portfolio and attachment endpoints over one shared Ktor HttpClient,
 * building every URL from HttpClientFactory.baseUrl. Each public method catches any exception and
 * returns null or false instead of throwing, so callers see a failure only as a missing result.
 * Methods that return an object read the data field of the ApiResponse envelope, and methods that
 * return Boolean report only whether the HTTP status was a success. Portfolio create and update
 * first upload local images through uploadAttachment, then merge the returned URLs with the work's
 * existing images before sending one JSON request.
 */
package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.AttachmentDto
import com.gr.buirai.models.dto.FreelancerDetailsDto
import com.gr.buirai.models.dto.PortfolioWorkDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.request.CreatePortfolioWorkRequest
import com.gr.buirai.models.request.UpdateAboutRequest
import com.gr.buirai.models.request.UpdateContactsRequest
import com.gr.buirai.models.request.UpdateProfileRequest
import com.gr.buirai.models.request.UpdateSkillsRequest
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.PortfolioWorkUI

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.serialization.json.Json

class ProfileApi(
    private val httpClient: HttpClient
) {
    /**
     * With a null userId the path has no id segment, so the request goes to /profile; otherwise it
     * goes to /profile/{userId}, for example /profile/42.
     */
    suspend fun getProfile(userId: Int? = null): FreelancerDetailsDto? = try {
        val url = if (userId != null) {
            "${HttpClientFactory.baseUrl}/profile/$userId"
        } else {
            "${HttpClientFactory.baseUrl}/profile"
        }
        // Network errors and JSON that does not match ApiResponse<FreelancerDetailsDto> both end
        // in the catch below, so null can mean either of them.
        httpClient.get(url).body<ApiResponse<FreelancerDetailsDto>>().data
    } catch (_: Exception) {
        null
    }

    /**
     * Sends the whole DTO to PUT /profile and returns the profile from the response envelope, so
     * the caller gets the server's copy of the profile.
     */
    suspend fun updateProfile(profile: FreelancerDetailsDto): FreelancerDetailsDto? = try {
        Logger.e("updateProfile: sending request")
        val response = httpClient.put("${HttpClientFactory.baseUrl}/profile") {
            contentType(ContentType.Application.Json)
            setBody(profile)
        }
        Logger.e("updateProfile: HTTP ${response.status}")
        response.body<ApiResponse<FreelancerDetailsDto>>().data
    } catch (e: Exception) {
        Logger.e("updateProfile failed: ${e.message}")
        null
    }

    /**
     * Uses the same PUT /profile endpoint as updateProfile, but the body is only an
     * UpdateProfileRequest with name and location, not a full profile.
     */
    suspend fun updateBasicInfo(name: String, location: String): FreelancerDetailsDto? = try {
        Logger.e("updateBasicInfo: sending request")
        val response = httpClient.put("${HttpClientFactory.baseUrl}/profile") {
            contentType(ContentType.Application.Json)
            setBody(UpdateProfileRequest(name = name, location = location))
        }
        Logger.e("updateBasicInfo: HTTP ${response.status}")
        response.body<ApiResponse<FreelancerDetailsDto>>().data
    } catch (e: Exception) {
        Logger.e("updateBasicInfo failed: ${e.message}")
        null
    }

    suspend fun updateSpecializations(ids: List<Int>): Boolean = try {
        val response = httpClient.patch("${HttpClientFactory.baseUrl}/profile/specializations") {
            contentType(ContentType.Application.Json)
            // Builds the JSON by hand instead of using a request class. For ids [3, 7] the body is
            // {"specializationIds":[3,7]}, and an empty list sends [].
            setBody("{\"specializationIds\":" + ids.joinToString(",", "[", "]") + "}")
        }
        // The response body is never read, so the Boolean only reflects a 2xx status.
        response.status.isSuccess()
    } catch (e: Exception) {
        Logger.e("updateSpecializations failed: ${e.message}")
        false
    }

    /**
     * The whole skill list goes in one request, so the list passed in is what the method sends,
     * not a change to add on.
     */
    suspend fun updateSkills(skills: List<String>): Boolean = try {
        Logger.e("updateSkills: sending request")
        val response = httpClient.patch("${HttpClientFactory.baseUrl}/profile/skills") {
            contentType(ContentType.Application.Json)
            setBody(UpdateSkillsRequest(skills = skills))
        }
        Logger.e("updateSkills: HTTP ${response.status}")
        response.status.isSuccess()
    } catch (e: Exception) {
        Logger.e("updateSkills failed: ${e.message}")
        false
    }

    suspend fun updateAbout(about: String): Boolean = try {
        Logger.e("updateAbout: sending request")
        val response = httpClient.patch("${HttpClientFactory.baseUrl}/profile/about") {
            contentType(ContentType.Application.Json)
            setBody(UpdateAboutRequest(about = about))
        }
        Logger.e("updateAbout: HTTP ${response.status}")
        response.status.isSuccess()
    } catch (e: Exception) {
        Logger.e("updateAbout failed: ${e.message}")
        false
    }

    /**
     * All three contact fields are always sent together, so a field the caller wants to keep must
     * be passed with its current value.
     */
    suspend fun updateContacts(telegram: String, email: String, phone: String): Boolean = try {
        Logger.e("updateContacts: sending request")
        val response = httpClient.patch("${HttpClientFactory.baseUrl}/profile/contacts") {
            contentType(ContentType.Application.Json)
            setBody(
                UpdateContactsRequest(
                    telegram = telegram,
                    email = email,
                    phone = phone
                )
            )
        }
        Logger.e("updateContacts: HTTP ${response.status}")
        response.status.isSuccess()
    } catch (e: Exception) {
        Logger.e("updateContacts failed: ${e.message}")
        false
    }

    /**
     * Uploads the local images before posting the work. The POST goes out even if some or all
     * uploads fail, because failed uploads are simply missing from the URL list.
     */
    suspend fun addPortfolioWork(
        work: PortfolioWorkUI,
        localImages: List<UploadChatAttachment> = emptyList()
    ): PortfolioWorkUI? = try {
        Logger.e("addPortfolioWork: sending request")
        val uploadedUrls = uploadPortfolioImages(localImages)
        // Existing images come first and uploaded URLs after them. Each entry is trimmed before
        // blanks are removed and duplicates dropped, so [" a.png ", ""] plus ["a.png", "b.png"]
        // becomes ["a.png", "b.png"].
        val mergedImages = (work.images + uploadedUrls)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
        val response = httpClient.post("${HttpClientFactory.baseUrl}/profile/portfolio-works") {
            contentType(ContentType.Application.Json)
            // The request maps specialization to title and wraps category as the only tag.
            // imageUrl is the first merged image, or an empty string when there are none.
            setBody(
                CreatePortfolioWorkRequest(
                    title = work.specialization,
                    description = work.description,
                    imageUrl = mergedImages.firstOrNull().orEmpty(),
                    imageUrls = mergedImages,
                    link = work.link,
                    tags = listOf(work.category),
                    date = work.date
                )
            )
        }
        Logger.e("addPortfolioWork: HTTP ${response.status}")
        // Returns the created work from the response envelope, converted with toUi.
        val result = response.body<ApiResponse<PortfolioWorkDto>>().data.toUi()
        Logger.e("addPortfolioWork: success")
        result
    } catch (e: Exception) {
        Logger.e("addPortfolioWork failed: ${e.message}")
        null
    }

    /**
     * Builds the same image merge and request body as addPortfolioWork, but sends a PUT addressed
     * by work.id.
     */
    suspend fun updatePortfolioWork(
        work: PortfolioWorkUI,
        localImages: List<UploadChatAttachment> = emptyList()
    ): PortfolioWorkUI? = try {
        Logger.e("updatePortfolioWork: sending request")
        val uploadedUrls = uploadPortfolioImages(localImages)
        val mergedImages = (work.images + uploadedUrls)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
        val response = httpClient.put("${HttpClientFactory.baseUrl}/profile/portfolio-works/${work.id}") {
            contentType(ContentType.Application.Json)
            setBody(
                CreatePortfolioWorkRequest(
                    title = work.specialization,
                    description = work.description,
                    imageUrl = mergedImages.firstOrNull().orEmpty(),
                    imageUrls = mergedImages,
                    link = work.link,
                    tags = listOf(work.category),
                    date = work.date
                )
            )
        }
        Logger.e("updatePortfolioWork: HTTP ${response.status}")
        val result = response.body<ApiResponse<PortfolioWorkDto>>().data.toUi()
        Logger.e("updatePortfolioWork: success")
        result
    } catch (e: Exception) {
        Logger.e("updatePortfolioWork failed: ${e.message}")
        null
    }

    /**
     * Deletes the work through its id in the path and reports only whether the status was a
     * success.
     */
    suspend fun deletePortfolioWork(workId: Int): Boolean = try {
        Logger.e("deletePortfolioWork: sending request")
        val response = httpClient.delete("${HttpClientFactory.baseUrl}/profile/portfolio-works/$workId")
        Logger.e("deletePortfolioWork: HTTP ${response.status}")
        response.status.isSuccess()
    } catch (e: Exception) {
        Logger.e("deletePortfolioWork failed: ${e.message}")
        false
    }

    /**
     * Uploads the images one at a time, in list order. Failed uploads return null and are dropped,
     * so the result can be shorter than the input without any signal to the caller.
     */
    private suspend fun uploadPortfolioImages(localImages: List<UploadChatAttachment>): List<String> {
        // An empty list returns at once, so no request is sent.
        if (localImages.isEmpty()) return emptyList()
        return localImages.mapNotNull { image ->
            uploadAttachment(
                fileName = image.fileName,
                bytes = image.bytes,
                contentType = image.contentType
            )?.url
        }
    }

    /**
     * Sends the bytes as one multipart part named file and returns the parsed attachment. Returns
     * null on a non-success status, a network error or a body that cannot be parsed.
     */
    suspend fun uploadAttachment(
        fileName: String,
        bytes: ByteArray,
        contentType: String
    ): AttachmentDto? = try {
        // The name goes inside a quoted header value, so quotes, semicolons and line breaks are
        // replaced by underscores. A name that ends up blank becomes file.bin.
        val safeFileName = sanitizeFileNameForMultipart(fileName)

        val response = httpClient.post("${HttpClientFactory.baseUrl}/api/attachments/upload") {
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append(
                            "file",
                            bytes,
                            Headers.build {
                                append(
                                    HttpHeaders.ContentDisposition,
                                    "filename=\"$safeFileName\""
                                )
                                // The caller's contentType string is passed into the part header
                                // as given.
                                append(HttpHeaders.ContentType, contentType)
                            }
                        )
                    }
                )
            )
        }

        // The body is read as text first, so it can appear in the error message and be parsed more
        // than once below.
        val rawBody = response.bodyAsText()
        if (!response.status.isSuccess()) {
            // error throws IllegalStateException, and the outer catch logs it and returns null.
            error("Attachment upload failed: HTTP ${response.status.value}, body=$rawBody")
        }

        // ignoreUnknownKeys lets the parse succeed when the server sends fields AttachmentDto
        // lacks. isLenient accepts JSON that does not follow strict syntax.
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }

        // The server may return the attachment either wrapped in ApiResponse or bare
        runCatching {
            json.decodeFromString(
                ApiResponse.serializer(AttachmentDto.serializer()),
                rawBody
            ).data
        }.getOrElse {
            // Runs only if the envelope parse threw. If this bare parse also fails, its exception
            // reaches the outer catch and the method returns null.
            json.decodeFromString(AttachmentDto.serializer(), rawBody)
        }
    } catch (e: Exception) {
        Logger.e("uploadAttachment failed: ${e.message}")
        null
    }

    /**
     * Links an attachment that is already uploaded to a user. The freelancerId comes first in the
     * path, then the attachmentId.
     */
    suspend fun attachToFreelancer(freelancerId: Int, attachmentId: Long): Boolean = try {
        val response = httpClient.post(
            "${HttpClientFactory.baseUrl}/api/attachments/attachToUser/$freelancerId/$attachmentId"
        )
        response.status.isSuccess()
    } catch (e: Exception) {
        Logger.e("attachToFreelancer failed: ${e.message}")
        false
    }

    /**
     * Uses the detachFromUser endpoint with the same path shape as attachToFreelancer, and reports
     * only whether the HTTP status was a success.
     */
    suspend fun deleteProfilePhoto(freelancerId: Int, attachmentId: Long): Boolean = try {
        val response = httpClient.delete(
            "${HttpClientFactory.baseUrl}/api/attachments/detachFromUser/$freelancerId/$attachmentId"
        )
        response.status.isSuccess()
    } catch (e: Exception) {
        Logger.e("deleteProfilePhoto failed: ${e.message}")
        false
    }

    // Strips characters that would break the Content-Disposition header
    private fun sanitizeFileNameForMultipart(fileName: String): String =
        fileName
            .replace("\r", "_")
            .replace("\n", "_")
            .replace("\"", "_")
            .replace(";", "_")
            .trim()
            .ifBlank { "file.bin" }
}
