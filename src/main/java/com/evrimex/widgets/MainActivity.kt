/*
 * Runs the whole app in one activity. It keeps the screen awake, draws behind transparent system
 * bars and shows NavGraph inside RenrevikTheme.
 */
package com.evrimex.widgets

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.evrimex.widgets.theme.RenrevikTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // SystemBarStyle.dark keeps the bar icons light. That matches the always-dark
        // RenrevikTheme, so the icons stay readable over the edge-to-edge content.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        setContent {
            RenrevikTheme {
                NavGraph()
            }
        }
    }
}
