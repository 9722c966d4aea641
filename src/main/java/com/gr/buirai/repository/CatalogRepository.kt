/*
 * Wraps CatalogApi calls for orders, freelancers and specializations so the getters return Kotlin
 * Result values instead of throwing. Each getter makes one API call inside try/catch: a returned
 * value becomes success and any caught Exception becomes failure. The two detail lookups also
 * treat a null response as failure. The repository holds no state of its own, so its calls need no
 * set order.
 */
package com.gr.buirai.repository

import com.gr.buirai.api.CatalogApi
import com.gr.buirai.models.dto.OrderDetailsDto
import com.gr.buirai.models.dto.SpecializationCategoryDto
import com.gr.buirai.models.request.SendResponseRequest
import com.gr.buirai.models.ui.FreelancerDetailsUi
import com.gr.buirai.models.ui.FreelancerUi
import com.gr.buirai.models.ui.Order

class CatalogRepository(private val catalogApi: CatalogApi) {
    /**
     * The mine flag goes to the API unchanged, and a call with no argument passes false.
     */
    suspend fun getOrders(mine: Boolean = false): Result<List<Order>> {
        return try {
            val orders = catalogApi.getOrders(mine)
            Result.success(orders)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getFreelancers(): Result<List<FreelancerUi>> {
        return try {
            val freelancers = catalogApi.getFreelancers()
            Result.success(freelancers)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getFreelancerDetails(id: Int): Result<FreelancerDetailsUi> {
        return try {
            val details = catalogApi.getFreelancerDetails(id)
            // A null from the API for this id becomes a failure with its own message, so callers
            // handle it like any other error.
            if (details != null) {
                Result.success(details)
            } else {
                Result.failure(Exception("Freelancer not found"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getOrderDetails(id: Int): Result<OrderDetailsDto> {
        return try {
            val order = catalogApi.getOrderDetails(id)
            if (order != null) {
                Result.success(order)
            } else {
                Result.failure(Exception("Order not found"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getSpecializations(): Result<List<SpecializationCategoryDto>> {
    return try {
        Result.success(catalogApi.getSpecializations())
    } catch (e: Exception) {
        Result.failure(e)
    }
}

    /**
     * Returns the API's Result as is. There is no try/catch here, so anything the API call throws
     * reaches the caller.
     */
    suspend fun saveOrder(order: Order): Result<Unit> {
        return catalogApi.saveOrder(order)
    }

    suspend fun sendResponse(request: SendResponseRequest): Result<Unit> {
        return catalogApi.sendResponse(request)
    }
}
