/*
 * Provides fixed pieces of auth-screen UI (labels, placeholder texts, status icons, a spinner and
 * a drag handle) as composable lambdas stored in vals of one object. Each lambda is built once,
 * when the object initializes, so callers pass the same instance on every recomposition instead of
 * a fresh one. Entries typed RowScope.() -> Unit fit row-content slots such as Material3 button
 * content, and the rest fit plain () -> Unit slots. None of them hold state, so the order of calls
 * does not matter. The drag handle clips before it fills, and its 999.dp corner radius clamps to
 * half of its 4.dp height, which gives fully rounded ends.
 */
package com.gr.buirai.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AlternateEmail
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Stateless composable lambdas for the auth screen, created once and reused.
internal object AuthScreenSingletons {

    /**
     * The RowScope receiver lets this lambda be passed straight to a slot declared as RowScope
     * content, such as a button's label.
     */
    val changeNumberLabel: @Composable RowScope.() -> Unit = {
        Text("Изменить номер", color = TextSecondary, fontSize = 13.sp)
    }
    val phoneNumberText: @Composable () -> Unit = {
        Text("+7 999 123-45-67", color = Color(0xFFBBBBBB), fontSize = 14.sp)
    }
    /**
     * A null content description marks the icon as decorative, so accessibility services skip it;
     * the same holds for every icon in this object.
     */
    val phoneIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Phone, null, Modifier.size(20.dp), Color(0xFFAAAAAA))
    }
    val enterCodeText: @Composable () -> Unit = {
        Text("Введите код", color = Color(0xFFBBBBBB), fontSize = 14.sp)
    }
    val resendCodeText: @Composable RowScope.() -> Unit = {
        Text("Отправить код повторно", color = Accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
    /**
     * No progress value is passed, so this draws an indeterminate, continuously spinning
     * indicator.
     */
    val progressIndicator: @Composable () -> Unit = {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Accent, strokeWidth = 2.dp)
    }
    val successIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.CheckCircle, null, Modifier.size(20.dp), SuccessColor)
    }
    val errorIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Cancel, null, Modifier.size(20.dp), ErrorColor)
    }
    val loginText: @Composable () -> Unit = {
        Text("my_login", color = Color(0xFFBBBBBB), fontSize = 14.sp)
    }
    val emailIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.AlternateEmail, null, Modifier.size(20.dp), Color(0xFFAAAAAA))
    }

    // Small rounded bar used as a drag handle
    val dragHandle: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .padding(top = 12.dp, bottom = 4.dp)
                .size(width = 40.dp, height = 4.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(Color(0xFFDDDDDD))
        )
    }
    /**
     * Like the other RowScope entries, this can fill a button's content slot directly.
     */
    val doneButtonText: @Composable RowScope.() -> Unit = {
        Text("Готово", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
    /**
     * Shows a fixed mask of eight dots rather than any real password value.
     */
    val passwordDotsText: @Composable () -> Unit = {
        Text("••••••••", color = Color(0xFFBBBBBB), fontSize = 14.sp)
    }
    val lockIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Lock, null, Modifier.size(20.dp), Color(0xFFAAAAAA))
    }
}
