/*
 * Checks that the Mine page follows the stored account and that each of its items opens.
 * basicGraph receives the app's launcher icon and the app-name and company-name string ids, whose
 * text the About and privacy checks then look for. startApp(agreed = true) runs when the test
 * class is created, and its server is stopped after the test. The server records submitted
 * feedback, which the last step reads back.
 */
package renrevik.common.fundamental.ui.mine

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.evrimex.widgets.R
import com.evrimex.widgets.back
import com.evrimex.widgets.click
import com.evrimex.widgets.node
import com.evrimex.widgets.startApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import renrevik.common.fundamental.BasicRoutes
import renrevik.common.fundamental.basicGraph
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Runs at construction, before the rule sets any content.
     */
    private val server = startApp(context, agreed = true)

    @After
    fun stop() = server.stop()

    @Test
    fun minePageFollowsTheAccountAndOpensItsItems() {
        lateinit var navController: NavHostController
        compose.setContent {
            navController = rememberNavController()
            NavHost(navController = navController, startDestination = BasicRoutes.Mine) {
                // Real resource ids are passed here, so the About and privacy pages render the
                // app's name and company.
                basicGraph(this, R.drawable.ic_launcher, R.string.app_name, R.string.company_name, "", {}, {}, navController)
            }
        }
        // Logged out: no VIP card, a login button; a stored account with VIP shows both.
        compose.node("登录")
        compose.onNode(hasText("您是尊贵的VIP用户")).assertDoesNotExist()
        // Writing MOBILE and VIP to the data store is enough for the page to switch to the
        // logged-in VIP view, with no navigation.
        runBlocking { context.basicDataStore.edit { it[PreferencesKeys.MOBILE] = "13800000000"; it[PreferencesKeys.VIP] = true } }
        compose.node("您是尊贵的VIP用户")
        compose.node("退出登录")

        // Customer service: the QR dialog without the quick launch (no WeChat app id), then closed.
        compose.click("联系客服")
        compose.node("微信扫码咨询客服")
        // The dialog is already composed at this point, so this absence check is meaningful.
        compose.onNode(hasText("一键唤起")).assertDoesNotExist()
        compose.click("取消")
        compose.onNode(hasText("微信扫码咨询客服")).assertDoesNotExist()

        // About and the privacy policy show the app's own name and company.
        compose.click("关于我们")
        compose.node("桌面小组件")
        compose.node("小组件工作室")
        compose.back()
        compose.click("隐私政策")
        // substring = true because the sentence goes on after the part that carries the spliced-in
        // name and company.
        compose.node("桌面小组件（以下简称“本应用”）由 小组件工作室 提供", substring = true)
        // Fails if the literal text app_name appears anywhere in the policy.
        compose.onNode(hasText("app_name", substring = true)).assertDoesNotExist()
        compose.back()

        // Feedback goes to the server; closing the message goes back to Mine.
        compose.click("意见反馈")
        compose.node("请输入您的意见或建议").performTextInput("希望增加天气组件")
        compose.click("提交")
        // OK closes the result message, and 联系客服 reappearing shows the app is back on Mine.
        compose.click("OK")
        // Exactly one feedback reaches the server, carrying the typed text.
        assertEquals(listOf("希望增加天气组件"), server.feedbacks())
        compose.node("联系客服")
    }
}
