/*
 * Tests the service layer against a ServerStub on a free port. Its address is written to
 * ServiceClient.baseUrl when the test class is instantiated, before any test method runs. The
 * first test clears the data store, runs BasicControlManagerInitializer twice, and checks that the
 * server's flags are stored and the first launch is reported only once. The second test checks
 * that a duplicate registration surfaces the server's message as a ServiceException.
 */
package renrevik.common.fundamental.service

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import renrevik.common.basic.exception.ServiceException
import renrevik.common.fundamental.BasicControlManagerInitializer
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.stub.server.ServerStub

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same Properties object is kept so a test can change the server's answers while it runs,
     * as the spare flag does below.
     */
    private val settings = ServerStub.defaultSettings().apply {
        setProperty("advertise", "true")
        setProperty("payment", "false")
        setProperty("trial", "true")
    }
    /**
     * start(0) returns the port actually bound, and that port is written into ServiceClient's base
     * URL.
     */
    private val server = ServerStub(settings).also { ServiceClient.baseUrl = "http://127.0.0.1:${it.start(0)}" }

    @After
    fun stop() = server.stop()

    @Test
    fun startStoresServerFlagsAndReportsTheFirstLaunchOnce() = runBlocking {
        // An empty store makes this a first launch with no stored flags.
        context.basicDataStore.edit { it.clear() }
        BasicControlManagerInitializer().create(context)
        val stored = withTimeout(10_000) {
            // Waits for both the first-launch report and the spare flag to be written, since the
            // initializer stores them after create returns.
            context.basicDataStore.data.first { it[PreferencesKeys.FIRST_LAUNCH] == false && it[PreferencesKeys.SPARE] != null }
        }
        // Expected values in order are advertise true, payment false and trial true from the
        // settings, then spare false because it is not set here.
        assertEquals(listOf(true, false, true, false), listOf(PreferencesKeys.ADVERTISE, PreferencesKeys.PAYMENT, PreferencesKeys.TRIAL, PreferencesKeys.SPARE).map { stored[it] })

        // A later start answers the server's new settings and reports no second download.
        settings.setProperty("spare", "true")
        BasicControlManagerInitializer().create(context)
        withTimeout(10_000) { context.basicDataStore.data.first { it[PreferencesKeys.SPARE] == true } }
        // Gives any second download report time to reach the server before the count is read.
        delay(500)
        assertEquals(1, server.downloads())
    }

    @Test
    fun registerWithATakenMobileFailsWithTheServersMessage() = runBlocking {
        UserService.register(context.packageName, "device-1", "13800000000", "secret")
        // The inner runBlocking is needed because assertThrows takes a block that cannot suspend.
        val failure = assertThrows(ServiceException::class.java) {
            runBlocking { UserService.register(context.packageName, "device-2", "13800000000", "other") }
        }
        assertEquals("该手机号已注册", failure.message)
    }
}
