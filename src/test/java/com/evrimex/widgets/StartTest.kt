/*
 * Drives MainActivity end to end against a server started by startApp. The first test checks that
 * the consent dialog appears on the first launch and is remembered on the next launch in the same
 * process. The second test checks whether a home card opens its editor or the membership page,
 * depending on BasicControlManager's payment, trial and VIP flags. Each test assigns server
 * itself, and the @After method stops it, so every test must call startApp before anything else
 * can fail.
 */
package com.evrimex.widgets

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import renrevik.common.fundamental.BasicControlManager
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.concise.widgets.ConciseWidgetsRoutes
import renrevik.concise.widgets.ConciseWidgetsTrialManager
import renrevik.stub.server.ServerStub

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * These are the labels of the seven home cards, and every one must be on screen once consent
     * is given.
     */
    private val cards = listOf("GIF组件", "桌面文案", "模拟时钟", "数字时钟", "待办列表", "倒数日", "相册组件")
    private lateinit var server: ServerStub

    @After
    fun stop() = server.stop()

    @Test
    fun firstLaunchAsksConsentThenHomeAndLaterLaunchesSkipIt() {
        // agreed = false starts without stored consent, so the dialog shows.
        server = startApp(context, agreed = false)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.node("用户协议与隐私政策")
            compose.click("同意")
            cards.forEach { compose.node(it) }
            // The person icon, the one clickable without text, opens Mine.
            compose.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
            compose.node("我的")
        }
        // This second launch reuses the same data store, so the stored consent skips the dialog
        // and goes straight home.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.node("GIF组件")
            compose.onNode(hasText("用户协议与隐私政策")).assertDoesNotExist()
        }
    }

    @Test
    fun cardsGoThroughTheGate() {
        // The stand-in's own settings: payment on, trials off.
        server = startApp(context, agreed = true)
        // Waits until the server's flags reach BasicControlManager before launching, so the first
        // click hits the payment gate.
        compose.waitUntil(10_000) { BasicControlManager.paymentSwitch && !BasicControlManager.trialSwitch && !BasicControlManager.isVip }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.click("GIF组件")
            compose.node("开通会员")
            compose.back()

            // Trials on, as the server would answer: each card opens once, then its trial is used.
            runBlocking { context.basicDataStore.edit { it[PreferencesKeys.TRIAL] = true } }
            compose.waitUntil(10_000) { BasicControlManager.trialSwitch }
            // Each triple holds a card label, a text only that card's editor shows, and the route
            // whose trial is tracked.
            listOf(Triple("GIF组件", "GIF小组件", ConciseWidgetsRoutes.Gif()), Triple("倒数日", "事件名称", ConciseWidgetsRoutes.Days()))
                .forEach { (card, screen, route) ->
                    compose.click(card)
                    compose.node(screen)
                    // Opening the editor uses up the route's trial, and waiting here keeps the
                    // next click from running ahead of it.
                    compose.waitUntil(10_000) { !ConciseWidgetsTrialManager.hasTrial(route) }
                    compose.back()
                    // The same card with no trial left now lands on the membership page.
                    compose.click(card)
                    compose.node("开通会员")
                    compose.back()
                }
        }
    }
}
