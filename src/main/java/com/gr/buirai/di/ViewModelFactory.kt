/*
 * Builds the app's view models for ViewModelProvider, passing each one its repositories from
 * AppContainer. The requested class is tested against each branch in order, and the first match is
 * built; any class that matches no branch causes an IllegalArgumentException.
 */
package com.gr.buirai.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.gr.buirai.auth.AuthViewModel
import com.gr.buirai.catalog.CatalogViewModel
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.profile.ProfileViewModel

class ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom is true when modelClass is AuthViewModel or one of its supertypes,
            // so a request for ViewModel itself would also stop here.
            modelClass.isAssignableFrom(AuthViewModel::class.java) -> {
                AuthViewModel(
                    AppContainer.authRepository,
                    AppContainer.phoneRepository,
                    AppContainer.catalogRepository
                ) as T
            }
            modelClass.isAssignableFrom(CatalogViewModel::class.java) -> {
                CatalogViewModel(AppContainer.catalogRepository) as T
            }
            modelClass.isAssignableFrom(ProfileViewModel::class.java) -> {
                ProfileViewModel(AppContainer.profileRepository, AppContainer.catalogRepository) as T
            }
            modelClass.isAssignableFrom(ChatViewModel::class.java) -> {
                // ChatViewModel needs both the chat and profile repositories.
                ChatViewModel(AppContainer.chatRepository, AppContainer.profileRepository) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
