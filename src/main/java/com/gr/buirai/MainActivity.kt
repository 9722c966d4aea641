package com.gr.buirai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import com.gr.buirai.di.ViewModelFactory
import com.gr.buirai.ui.RootScreen

/**
 * The launcher: RootScreen decides between the sign-in screen and MainScreen, which pads the
 * system bars itself.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            MaterialTheme {
                RootScreen(remember { ViewModelFactory() })
            }
        }
    }
}
