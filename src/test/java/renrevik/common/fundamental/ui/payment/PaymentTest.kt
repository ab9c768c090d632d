/*
 * Runs the full NavGraph against startApp's server, with PayTask.answer(paid) setting what the
 * payment SDK reports. It checks that paying creates an order on the server, and that only a paid
 * answer stores VIP and unlocks the GIF card. PayTask is reset to unpaid after each test.
 */
package renrevik.common.fundamental.ui.payment

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import com.alipay.sdk.app.PayTask
import com.evrimex.widgets.NavGraph
import com.evrimex.widgets.back
import com.evrimex.widgets.click
import com.evrimex.widgets.node
import com.evrimex.widgets.startApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import renrevik.common.fundamental.BasicControlManager
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = startApp(context, agreed = true)

    @After
    fun stop() {
        PayTask.answer(paid = false)
        server.stop()
    }

    /**
     * Reads VIP once from the data store, and the value is null if it was never written.
     */
    private fun vip() = runBlocking { context.basicDataStore.data.first()[PreferencesKeys.VIP] }

    @Test
    fun payCreatesAnOrderUnpaidStaysLockedPaidOpensTheWidget() {
        // Waits until payment is on and the user is not VIP, so the GIF card leads to the
        // membership page.
        compose.waitUntil(10_000) { BasicControlManager.paymentSwitch && !BasicControlManager.isVip }
        compose.setContent { NavGraph() }
        compose.click("GIF组件")
        compose.click("立即开通")
        compose.node("支付未完成")
        compose.click("OK")
        // The unpaid attempt still creates exactly one order on the server, and that order's
        // uniquely() must be device-1.
        assertEquals(1, server.orders().size)
        assertEquals("device-1", server.orders()[0].uniquely())
        // assertNotEquals(true) accepts both false and a VIP flag that was never written.
        assertNotEquals(true, vip())

        // From here on, the SDK reports success.
        PayTask.answer(paid = true)
        compose.click("立即开通")
        compose.click("OK")
        assertEquals(true, vip())
        // The stored flag is set first and BasicControlManager.isVip follows later, so the test
        // waits for the manager before going back.
        compose.waitUntil(10_000) { BasicControlManager.isVip }
        compose.back()
        compose.click("GIF组件")
        // With VIP on, the same card now opens its editor instead of the membership page.
        compose.node("GIF小组件")
    }
}
