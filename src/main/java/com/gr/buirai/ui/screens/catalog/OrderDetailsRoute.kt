/*
 * Loads one order's details through the view model and shows a loading text, a not-found text or
 * OrderDetailsScreen. The remembered state is shared between the LaunchedEffect and the rendering
 * code. The effect fills uiState and clears isLoading, and the send callback toggles isSending and
 * sendError. When loading fails, the orderFallback from navigation fills the screen without an
 * author id or avatar. A successful send calls onBack.
 */
package com.gr.buirai.ui.screens.catalog

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.gr.buirai.catalog.CatalogViewModel
import com.gr.buirai.models.ui.Order

@Composable
fun OrderDetailsRoute(
    orderId: Int,
    orderFallback: Order?,
    onBack: () -> Unit,
    onOpenAuthorProfile: (Int) -> Unit,
    catalogViewModel: CatalogViewModel
) {
    // These use remember, not rememberSaveable, so they survive recomposition but reset if the
    // composable leaves composition.
    var uiState by remember { mutableStateOf<OrderDetailsUi?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var isSending by remember { mutableStateOf(false) }
    var sendError by remember { mutableStateOf<String?>(null) }

    // Reruns when orderId changes and shows the loading text again until the new request finishes.
    // The previous order's details are dropped, so a failed load without a fallback shows "not found".
    LaunchedEffect(orderId) {
        isLoading = true
        uiState = null
        val result = catalogViewModel.getOrderDetails(orderId)
        result.onSuccess { dto ->
            val authorFreelancerId = catalogViewModel.resolveAuthorFreelancerIdByName(dto.author)
            // The avatar is looked up only when the author name resolved to a freelancer id;
            // otherwise both stay null.
            val authorAvatarUrl = authorFreelancerId?.let { catalogViewModel.resolveFreelancerAvatarUrl(it) }

            // Price and deadline come only from orderFallback, so they are null even on success
            // when no fallback was passed. A level of "Мин. уровень: 3" becomes "Уровень 3".
            uiState = OrderDetailsUi(
                id = dto.id,
                title = dto.title,
                author = dto.author.ifBlank { "Не указан" },
                authorId = authorFreelancerId,
                authorAvatarUrl = authorAvatarUrl,
                description = dto.description,
                specializations = dto.specializations,
                level = dto.level.replace("Мин. уровень:", "Уровень"),
                date = dto.date,
                responses = dto.responses.toString(),
                isMine = dto.isMine,
                price = orderFallback?.price,
                deadline = orderFallback?.deadline
            )
        }.onFailure {
            // если не получилось, всё равно покажем то, что пришло через навигацию
            orderFallback?.let { o ->
                uiState = OrderDetailsUi(
                    id = o.id,
                    title = o.title,
                    author = "Не указан",
                    description = o.description,
                    specializations = o.specializations,
                    level = o.minLevel.replace("Мин. уровень:", "Уровень"),
                    date = o.date ?: "",
                    responses = o.responsesCount.toString(),
                    isMine = o.isMine,
                    price = o.price,
                    deadline = o.deadline
                )
            }
        }
        // Runs after either branch, so loading ends even when the request fails.
        isLoading = false
    }

    if (isLoading) {
        Text("Загрузка...")
        return
    }

    // Copying to a local val lets Kotlin smart-cast it to non-null, which it cannot do for the
    // delegated uiState property.
    val ui = uiState
    // Null here means the request failed and no fallback order was passed.
    if (ui == null) {
        Text("Заказ не найден")
        return
    }

    // The response is sent with ui.id, which on the fallback path is the fallback order's id.
    // sendError is cleared before each attempt, and a failure without a message shows the default
    // text.
    OrderDetailsScreen(
        order = ui,
        onSendResponse = { text ->
            isSending = true
            sendError = null
            catalogViewModel.sendResponse(
                orderId = ui.id,
                text = text,
                onSuccess = {
                    isSending = false
                    onBack()
                },
                onFailure = { e ->
                    isSending = false
                    sendError = e.message ?: "Не удалось отправить отклик"
                }
            )
        },
        isSendingResponse = isSending,
        sendErrorMessage = sendError,
        onOpenAuthorProfile = onOpenAuthorProfile
    )
}
