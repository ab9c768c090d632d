/*
 * Tests the widget configuration path. The days widget's config activity forwards the widget id
 * and type to MainActivity and finishes. MainActivity then opens the days editor for that id from
 * its stored Glance state. ConciseAppWidgetConfigAction opens nothing when the id is zero or the
 * type is missing. A WidgetHost for DaysAppWidgetReceiver is built with each test instance and
 * closed after each test, and the compose rule is empty because Robolectric builds the activities.
 */
package renrevik.concise.widgets.basic

import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.datastore.preferences.core.edit
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.startup.AppInitializer
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrimex.widgets.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import renrevik.common.fundamental.BasicControlManager
import renrevik.common.fundamental.BasicControlManagerInitializer
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.concise.widgets.ConciseWidgetsRoutes
import renrevik.concise.widgets.WidgetHost
import renrevik.concise.widgets.days.model.DaysAppWidgetData
import renrevik.concise.widgets.days.model.DaysAppWidgetGlanceStateDefinition
import renrevik.concise.widgets.days.widget.DaysAppWidgetReceiver

@RunWith(AndroidJUnit4::class)
class AppWidgetConfigTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Constructing the host registers the provider and sets up WorkManager before any test binds
     * an id.
     */
    private val host = WidgetHost(DaysAppWidgetReceiver::class.java)

    @After
    fun tearDown() = host.close()

    @Test
    fun configActivityStartsMainActivityWithIdAndTypeAndFinishes() {
        val id = host.bind(131)
        val activity = Robolectric.buildActivity(
            DaysAppWidgetConfigActivity::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id),
        ).setup().get()
        // Robolectric records startActivity calls instead of running them, and nextStartedActivity
        // takes the first one off that record.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // A missing extra would give the default 0, which fails against the bound id 131.
        assertEquals(id, started.getIntExtra(INTENT_KEY_WIDGET_ID, 0))
        assertEquals(WidgetType.DAYS.name, started.getStringExtra(INTENT_KEY_WIDGET_TYPE))
        // The config activity finishes itself after forwarding.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun mainActivityOpensDaysScreenInConfigurationMode() {
        val id = host.bind(132)
        runBlocking {
            // this run's settings: payment off, privacy agreed
            host.ctx.basicDataStore.edit {
                it[PreferencesKeys.PAYMENT] = false
                it[PreferencesKeys.PRIVACY_AGREE_STATE] = true
            }
            // Stores the widget's state under its Glance id, where the editor loads the name from.
            updateAppWidgetState(host.ctx, DaysAppWidgetGlanceStateDefinition, host.glanceId(id)) {
                DaysAppWidgetData(nameText = "结婚纪念日")
            }
        }
        // Running the initializer makes BasicControlManager read the stored flags. The wait below
        // confirms payment is off, so no gate covers the editor.
        AppInitializer.getInstance(host.ctx).initializeComponent(BasicControlManagerInitializer::class.java)
        host.pumpUntil("payment switch off") { !BasicControlManager.paymentSwitch }

        val intent = Intent(host.ctx, MainActivity::class.java)
            .putExtra(INTENT_KEY_WIDGET_ID, id)
            .putExtra(INTENT_KEY_WIDGET_TYPE, WidgetType.DAYS.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The name from the widget's stored state appears, showing the editor loaded that widget's
        // data.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("结婚纪念日").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("更新组件").assertExists()
        // MainActivity sets its intent to null once it has handled the widget request.
        assertNull(activity.intent)
    }

    @Test
    fun zeroIdOrMissingTypeOpensNothing() {
        // The first request has id 0 with a type, and the second a nonzero id with no type. Either
        // on its own must open nothing.
        val requests = listOf(
            Intent().putExtra(INTENT_KEY_WIDGET_ID, 0).putExtra(INTENT_KEY_WIDGET_TYPE, WidgetType.DAYS.name),
            Intent().putExtra(INTENT_KEY_WIDGET_ID, 133),
        )
        for (request in requests) {
            val routes = mutableListOf<ConciseWidgetsRoutes>()
            // A plain ComponentActivity carries the request intent, so only
            // ConciseAppWidgetConfigAction acts on it.
            Robolectric.buildActivity(ComponentActivity::class.java, request).setup().get()
                .setContent { ConciseAppWidgetConfigAction { route -> routes += route } }
            compose.waitForIdle()
            // The callback must never receive a route.
            assertEquals(emptyList<ConciseWidgetsRoutes>(), routes)
        }
    }
}
