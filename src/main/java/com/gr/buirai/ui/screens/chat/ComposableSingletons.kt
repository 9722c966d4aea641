/*
 * Holds fixed Compose UI fragments for a task screen as lambda values, so each label, icon and
 * button body is built once and reused wherever a slot needs it. Each value is typed to the
 * receiver scope of the slot it fills. RowScope is used for button and row content, LazyItemScope
 * for a list item, and no receiver for plain slots such as titles, navigation icons and text-field
 * labels. None of them captures state, so they render the same text and styling every time.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletons {
    object TasksScreen {
        /**
         * The add icon, a 4 dp gap and the label sit in a RowScope, so they line up horizontally.
         * The icon is decorative (null description) and shares the Red tint with the text.
         */
        val newTaskLabel: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add, null, modifier = Modifier.size(15.dp), tint = Red); Spacer(Modifier.width(4.dp)); Text("Новое задание", color = Red, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }

        /**
         * Emitted as a lazy-list item to leave 24 dp of empty space after the last real entry.
         */
        val bottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }

        val taskTitleLabel: @Composable () -> Unit = { Text("Задание", color = Ink, fontWeight = FontWeight.SemiBold) }

        /**
         * The auto-mirrored arrow flips for right-to-left layouts. Unlike moreIcon, it carries a
         * content description for accessibility.
         */
        val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = Ink) }

        val moreIcon: @Composable () -> Unit = { Icon(Icons.Default.MoreVert, null, tint = Ink) }

        val reviewButtonText: @Composable RowScope.() -> Unit = { Text("На ревью", fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }

        val completeButtonText: @Composable RowScope.() -> Unit = { Text("Завершить", fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }

        val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Закрыть", tint = InkSecondary) }

        val whatToDoText: @Composable () -> Unit = { Text("Что нужно сделать") }

        val exampleText: @Composable () -> Unit = { Text("Например, подготовить финальный комплект экранов") }

        val executorContextText: @Composable () -> Unit = { Text("Контекст для исполнителя") }

        val resultFormatText: @Composable () -> Unit = { Text("Что должно получиться, в каком формате и на что обратить внимание") }

        val noExecutorText: @Composable () -> Unit = { Text("Без исполнителя") }

        /**
         * Padding of 12 by 14 dp and the muted InkTertiary colour set this hint apart from the
         * plain label texts.
         */
        val optionalHintText: @Composable () -> Unit = { Text("Можно оставить пустым. Для простой задачи это нормально.", modifier = Modifier.padding(horizontal = 12.dp, vertical = 14.dp), color = InkTertiary, fontSize = 13.sp, lineHeight = 18.sp) }

        val newStepText: @Composable () -> Unit = { Text("Новый шаг") }

        val clientApprovalExampleText: @Composable () -> Unit = { Text("Например, показать клиенту на согласование") }

        /**
         * This content is icon-only, so its description is the only text that accessibility
         * services get.
         */
        val addItemButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add, "Добавить пункт") }

        val createTaskButtonText: @Composable RowScope.() -> Unit = { Text("Создать задание", fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }

        val okText: @Composable RowScope.() -> Unit = { Text("Ок") }

        val cancelText: @Composable RowScope.() -> Unit = { Text("Отмена") }

        /**
         * Uses the same Close icon as closeIcon, but at 16 dp with a different tint and
         * description, so the two are not interchangeable.
         */
        val deleteItemIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Удалить пункт", modifier = Modifier.size(16.dp), tint = InkTertiary) }
    }
}
