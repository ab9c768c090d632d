/*
 * Provides helpers for Robolectric UI tests. startApp starts a ServerStub, sets a fixed device id
 * and clears the data stores before running the initializers. The test rule extensions find nodes
 * by text, wait for them, click them and press back. Tests call startApp before showing any screen
 * and then drive the UI through these waiting helpers.
 */
package com.evrimex.widgets

import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import java.util.Properties
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import renrevik.common.fundamental.BasicControlManagerInitializer
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.common.fundamental.service.ServiceClient
import renrevik.concise.widgets.ConciseWidgetsTrialManagerInitializer
import renrevik.concise.widgets.conciseWidgetsTrialDataStore
import renrevik.stub.server.ServerStub

/**
 * Starts the server stand-in (on [port], 0: a free one) and the app's start-up initializers, which
 * Robolectric does not run from the manifest, on cleared stores; [agreed] stores the privacy
 * consent as the splash screen does. Returns once the server's app control answer is stored.
 */
fun startApp(context: Context, agreed: Boolean, port: Int = 0, settings: Properties = ServerStub.defaultSettings()): ServerStub {
    val server = ServerStub(settings)
    // start returns the bound port, which goes into the client's base URL, so port 0 still gives a
    // usable address.
    ServiceClient.baseUrl = "http://127.0.0.1:${server.start(port)}"
    // A fixed ANDROID_ID keeps the device identifier the same on every run.
    Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    runBlocking {
        context.conciseWidgetsTrialDataStore.edit { it.clear() }
        context.basicDataStore.edit {
            it.clear()
            if (agreed) it[PreferencesKeys.PRIVACY_AGREE_STATE] = true
        }
    }
    ConciseWidgetsTrialManagerInitializer().create(context)
    BasicControlManagerInitializer().create(context)
    // If PreferencesKeys.SPARE is not set within 10 s, withTimeout throws
    // TimeoutCancellationException and the test fails.
    runBlocking { withTimeout(10_000) { context.basicDataStore.data.first { it[PreferencesKeys.SPARE] != null } } }
    return server
}

fun ComposeTestRule.node(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    // Waits up to 10 s and fails after that. When several nodes match, the first is returned.
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodes(hasText(text, substring)).onFirst()
}

fun ComposeTestRule.click(text: String) {
    // The text may appear on several nodes, and only the one with a click action is clicked.
    // onNode fails if more than one clickable node matches.
    node(text)
    waitForIdle()
    onNode(hasText(text) and hasClickAction()).performClick()
    waitForIdle()
}

fun ComposeTestRule.back() {
    // The back button is found by its description 返回.
    onNode(hasContentDescription("返回") and hasClickAction()).performClick()
    waitForIdle()
}
