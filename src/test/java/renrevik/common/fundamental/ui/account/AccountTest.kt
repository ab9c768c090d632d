/*
 * Drives the account screens of basicGraph inside a bare NavHost whose Home destination is empty,
 * against a ServerStub on a free port. One scenario covers register, logout, login, account
 * deletion and fake login. The screens post navigation to the main looper, so every wait goes
 * through until, which idles that looper before each check; node and button build on it. The data
 * store's MOBILE key is the app's record of the logged-in account, read by storedMobile, while
 * server.account shows what the server holds.
 */
package renrevik.common.fundamental.ui.account

import android.content.Context
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import renrevik.common.fundamental.BasicRoutes
import renrevik.common.fundamental.basicGraph
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.common.fundamental.service.ServiceClient
import renrevik.stub.server.ServerStub

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AccountTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = ServerStub(ServerStub.defaultSettings()).also { ServiceClient.baseUrl = "http://127.0.0.1:${it.start(0)}" }
    /**
     * One mobile is reused for register, login and delete, so each step works on the account left
     * by the previous one.
     */
    private val mobile = "13800000000"

    @After
    fun stop() = server.stop()

    /** Waits, running the main looper too: the screens post their navigation to Dispatchers.Main. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }

    private fun node(text: String): SemanticsNodeInteraction {
        // fetchSemanticsNodes returns an empty list instead of failing, so it can be polled until
        // the text appears.
        until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNodeWithText(text)
    }

    private fun button(text: String) {
        node(text)
        // A text can sit on both a label and a button, so hasClickAction narrows the match to the
        // button. onNode still fails if two clickable nodes share the text.
        compose.onNode(hasText(text) and hasClickAction()).performClick()
    }

    /**
     * Reads the current snapshot once, and null means logged out.
     */
    private fun storedMobile() = runBlocking { context.basicDataStore.data.first()[PreferencesKeys.MOBILE] }

    @Test
    fun registerLogoutLoginDeleteAndFakeLogin() {
        // The device id as Android gives it and the consent the splash screen stores.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // Starts logged out with consent already stored, whatever an earlier test left in the same
        // store.
        runBlocking {
            context.basicDataStore.edit {
                it.remove(PreferencesKeys.MOBILE)
                it[PreferencesKeys.PRIVACY_AGREE_STATE] = true
            }
        }
        lateinit var navController: NavHostController
        compose.setContent {
            navController = rememberNavController()
            NavHost(navController = navController, startDestination = BasicRoutes.Home) {
                composable<BasicRoutes.Home> {}
                basicGraph(this, 0, 0, 0, "", {}, {}, navController)
            }
        }
        // runOnIdle runs the navigation on the UI thread once composition has settled.
        compose.runOnIdle { navController.navigate(BasicRoutes.Mine) }
        button("登录")
        button("没有账号？注册")

        // Register refuses a differing confirmation and an unticked agreement, sending nothing.
        node("Mobile").performTextInput(mobile)
        node("Confirm mobile").performTextInput("13800000001")
        node("Password").performTextInput("secret")
        node("Confirm password").performTextInput("secret")
        button("Register")
        node("两次输入的手机号不一致")
        // Still no account on the server, so the mismatch was caught before any request was sent.
        button("OK").also { assertNull(server.account(mobile)) }
        // performTextReplacement overwrites the field, whereas performTextInput would append to
        // the wrong number.
        node("Confirm mobile").performTextReplacement(mobile)
        button("Register")
        node("请先阅读并同意《用户协议》和《隐私政策》")
        button("OK")
        // The agreement box: beside the agreement text, clickable, without text or role.
        compose.onNode(
            hasClickAction() and !hasText("", substring = true) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role) and
                hasAnySibling(hasText("已阅读并同意", substring = true)),
        ).performClick()
        button("Register")

        // Registered: back home; Mine shows the logged state, and logout clears it.
        until { navController.currentDestination?.hasRoute<BasicRoutes.Home>() == true }
        assertEquals(mobile, storedMobile())
        compose.runOnIdle { navController.navigate(BasicRoutes.Mine) }
        button("退出登录")
        button("登录")
        // Logout removes MOBILE from the store.
        assertNull(storedMobile())

        // Login: a wrong password shows the server's message, the right one logs in.
        node("Mobile").performTextInput(mobile)
        node("Password").performTextInput("wrong")
        // This 登录 is the login page's submit button; the earlier one on Mine opened this page.
        button("登录")
        node("手机号或密码错误")
        // A refused login stores nothing.
        button("OK").also { assertNull(storedMobile()) }
        node("Password").performTextReplacement("secret")
        button("登录")
        // Finding and clicking 删除账号 also proves the login went through, since MOBILE is checked
        // right after.
        button("删除账号")
        assertEquals(mobile, storedMobile())

        // Delete account: confirmed with the password, removed at the server and here.
        node("Password").performTextInput("secret")
        compose.onNode(hasText("删除账号") and hasClickAction()).performClick()
        // The delete needs a second confirmation before anything is removed.
        button("确认删除")
        button("登录")
        assertNull(server.account(mobile))
        assertNull(storedMobile())

        // Fake login: the device id logs in and the account is stored.
        compose.runOnIdle { navController.navigate(BasicRoutes.FakeLogin) }
        button("自动登录")
        // The mobile the fake login stores is not known in advance, so the store is polled until
        // any value appears.
        until { storedMobile() != null }
        // The wait above guarantees a non-null value here, and the server must hold an account for
        // it.
        assertNotNull(server.account(storedMobile()!!))
    }
}
