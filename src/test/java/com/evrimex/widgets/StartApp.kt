/*
 * Runs a single Robolectric test that goes through the consent step and captures the home screen
 * as a PNG. The compose rule is empty because ActivityScenario launches the activity, not the
 * rule. The server returned by startApp must be stopped at the end.
 */
package com.evrimex.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import renrevik.common.fundamental.BuildConfig

/**
 * The README's start command: the server stand-in on BuildConfig.SERVER_URL's port, MainActivity
 * under Robolectric, the privacy hint agreed, and the home page saved to app/target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The port is whatever follows the last colon of SERVER_URL, so a URL ending in :8080
        // gives 8080 and the app's built-in address reaches this server. toInt throws if the URL
        // has no numeric port after its last colon.
        val server = startApp(context, agreed = false, port = BuildConfig.SERVER_URL.substringAfterLast(":").toInt())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.click("同意")
            compose.node("相册组件")
            // Runs posted main-thread work so the window is laid out before it is drawn.
            ShadowLooper.idleMainLooper()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // Width and height come from the laid-out decor view. A zero size would make
                // createBitmap throw.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The relative path resolves against the test's working directory, and the
                // app/target folder must already exist or outputStream throws.
                val file = File("app/target/start.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Home page saved to ${file.absolutePath}")
            }
        }
        server.stop()
    }
}
