/*
 * Wraps the catalog backend's HTTP calls: each method builds a URL from HttpClientFactory.baseUrl,
 * sends one GET or POST through the injected HttpClient and, for reads, unwraps the data field of
 * the ApiResponse envelope. Read methods catch any exception and return an empty list or null, so
 * callers cannot tell a failure from an empty result. The POST methods send JSON and report the
 * outcome as a Result. No state is kept besides the client, so calls need no particular order.
 */
package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.FreelancerDetailsDto
import com.gr.buirai.models.dto.OrderDetailsDto
import com.gr.buirai.models.dto.SpecializationCategoryDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.request.SendResponseRequest
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.FreelancerDetailsUi
import com.gr.buirai.models.ui.FreelancerUi
import com.gr.buirai.models.ui.Order
import com.gr.buirai.models.ui.toDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class CatalogApi(private val httpClient: HttpClient) {
    suspend fun getOrders(mine: Boolean = false): List<Order> = try {
        httpClient
            .get(HttpClientFactory.baseUrl + "/orders") {
                url {
                    // The flag is always sent, as "true" or "false", so the default still adds
                    // mine=false to the query.
                    parameters.append("mine", mine.toString())
                }
            }
            .body<ApiResponse<List<Order>>>()
            .data
    } catch (e: Exception) {
        emptyList()
    }

    suspend fun getFreelancers(): List<FreelancerUi> =
        try {
            httpClient.get(HttpClientFactory.baseUrl + "/freelancers")
                .body<ApiResponse<List<FreelancerUi>>>()
                .data
        } catch (e: Exception) {
            emptyList()
        }

    suspend fun getFreelancerDetails(id: Int): FreelancerDetailsUi? {
        return try {
            val response = httpClient.get(
                "${HttpClientFactory.baseUrl}/freelancers/$id"
            )

            // The details arrive as a DTO and are mapped with toUi; an error in that mapping also
            // ends in the catch and yields null.
            val dto = response.body<ApiResponse<FreelancerDetailsDto>>().data

            dto.toUi()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Unlike getFreelancerDetails, the DTO is returned unmapped.
     */
    suspend fun getOrderDetails(id: Int): OrderDetailsDto? =
        try {
            httpClient.get("${HttpClientFactory.baseUrl}/orders/$id")
                .body<ApiResponse<OrderDetailsDto>>()
                .data
        } catch (e: Exception) {
            null
        }

    suspend fun saveOrder(order: Order): Result<Unit> {
        return try {
            Logger.e("saveOrder: sending request")

            val response = httpClient.post(HttpClientFactory.baseUrl + "/orders") {
                contentType(ContentType.Application.Json)
                // The UI order is converted with toDto before serialisation, so the wire format
                // follows the DTO, not Order.
                setBody(order.toDto())
            }

            // The response body is never read, so the status is the only success signal; a 404
            // becomes a failure with the message "HTTP 404 Not Found".
            if (!response.status.isSuccess()) {
                Logger.e("saveOrder failed: HTTP ${response.status}")
                return Result.failure(IllegalStateException("HTTP ${response.status}"))
            }

            Logger.e("HTTP request реально ушёл")
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getSpecializations(): List<SpecializationCategoryDto> =
        try {
            httpClient.get(HttpClientFactory.baseUrl + "/specializations")
                .body<ApiResponse<List<SpecializationCategoryDto>>>()
                .data
        } catch (e: Exception) {
            emptyList()
        }

    suspend fun sendResponse(request: SendResponseRequest): Result<Unit> {
        return try {
            val response = httpClient.post(HttpClientFactory.baseUrl + "/responses") {
                contentType(ContentType.Application.Json)
                // The request object is serialised as-is, with no mapping step.
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                return Result.failure(IllegalStateException("HTTP ${response.status}"))
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
