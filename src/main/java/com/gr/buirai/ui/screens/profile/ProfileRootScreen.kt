package com.gr.buirai.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.gr.buirai.profile.ProfileViewModel

/**
 * The profile tab: the user's name and photo, the way into the profile and logging out. onLogout
 * is expected to clear the tokens, which brings the sign-in screen back.
 */
@Composable
fun ProfileRootScreen(
    viewModel: ProfileViewModel,
    onOpenProfile: () -> Unit,
    onLogout: () -> Unit
) {
    val profile by viewModel.profile.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Reloaded on each visit, so a failed first load is tried again.
    LaunchedEffect(Unit) { viewModel.loadProfile() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ProfileBackground)
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFEDEDED)),
                contentAlignment = Alignment.Center
            ) {
                val photoUrl = profile?.attachments?.lastOrNull()?.url
                if (photoUrl != null) {
                    SubcomposeAsyncImage(
                        model = photoUrl,
                        contentDescription = "Фото профиля",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                        content = ProfileScreenSingletons.avatarLoading
                    )
                } else {
                    Text(profile?.name?.take(1)?.uppercase().orEmpty(), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.width(16.dp))
            Column(Modifier.weight(1f)) {
                Text(profile?.name.orEmpty(), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                val location = profile?.location.orEmpty()
                if (location.isNotBlank()) Text(location, fontSize = 13.sp, color = ProfileTextSecondary)
            }
            if (isLoading) CircularProgressIndicator(color = ProfilePrimary, modifier = Modifier.size(24.dp))
        }

        Spacer(Modifier.height(16.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
        ) {
            MenuRow("Профиль", "Данные, навыки и портфолио", Color.Unspecified, onOpenProfile)
            HorizontalDivider(color = Color(0xFFEEEEEE))
            MenuRow("Выйти", null, ProfilePrimary, onLogout)
        }
    }
}

@Composable
private fun MenuRow(title: String, subtitle: String?, color: Color, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp)
    ) {
        Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = color)
        if (subtitle != null) Text(subtitle, fontSize = 13.sp, color = ProfileTextSecondary)
    }
}
