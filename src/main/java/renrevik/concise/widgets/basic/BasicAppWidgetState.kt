/*
 * Manages adding or reconfiguring a Glance home-screen widget from a Compose screen, and ties its
 * lifetime to the composition through RememberObserver. Remembering registers a package-private
 * broadcast receiver for the pin callback and creates a coroutine scope, and forgetting or
 * abandoning tears both down. pinOrUpdateWidget either saves settings for an existing widget id or
 * asks the launcher to pin a new widget. The launcher's success broadcast comes back through
 * onReceive, which passes the newest GlanceId of the provider to onWidgetPinned.
 * Compose-observable flags expose configuration mode and a refused pin request to the UI.
 */
package renrevik.concise.widgets.basic

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class BasicAppWidgetState<T : GlanceAppWidget, R : GlanceAppWidgetReceiver>(
    val context: Context,
    protected val widgetId: Int?,
    protected val provider: Class<T>,
    protected val receiver: Class<R>
) : RememberObserver, BroadcastReceiver() {

    protected val glanceAppWidgetManager by lazy { GlanceAppWidgetManager(context) }
    /**
     * Set to true only in onRemembered, and only when a widget id was supplied; while true,
     * pinOrUpdateWidget saves instead of pinning.
     */
    var isConfiguration by mutableStateOf(false)
    /**
     * Set from the inverted pin request result, so it becomes true when requestPinGlanceAppWidget
     * reports the request was not accepted.
     */
    var cannotAddWidget by mutableStateOf(false)
    /**
     * Null until onRemembered and again after teardown; while it is null, every launch here starts
     * nothing.
     */
    private var rememberScope:CoroutineScope? = null

    abstract suspend fun onWidgetPinned(glanceId: GlanceId)
    abstract suspend fun onWidgetSave(glanceId: GlanceId)
    open suspend fun remembered(glanceId: GlanceId){}

    open fun previewWidget(): T? = null
    open fun previewState(): Any? = null

    /**
     * Returns null and runs nothing when the state is not currently remembered.
     */
    protected fun launch(block: suspend CoroutineScope.() -> Unit): Job? {
        return rememberScope?.launch { block() }
    }
    override fun onAbandoned() {
        // The receiver is only registered once the state has been remembered
        if (rememberScope != null) {
            context.unregisterReceiver(this)
        }
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onForgotten() {
        context.unregisterReceiver(this)
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onRemembered() {
        // Checking for an existing scope stops a repeated onRemembered from registering the
        // receiver twice or replacing a live scope.
        if (rememberScope == null) {
            ContextCompat.registerReceiver(
                context,
                this,
                IntentFilter(PINNED_CALLBACK),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            // SupervisorJob stops one failing child from cancelling its siblings, and
            // Dispatchers.Default keeps the manager's suspend calls off the main thread.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
            rememberScope = scope
            widgetId?.let {
                isConfiguration = true
                scope.launch {
                    val glanceId = glanceAppWidgetManager.getGlanceIdBy(it)
                    remembered(glanceId = glanceId)
                }
            }
        }
    }

    fun pinOrUpdateWidget() {
        rememberScope?.launch {
            // With an id but no configuration flag, this falls through to pinning a new widget.
            if (isConfiguration && widgetId != null) {
                val glanceId = glanceAppWidgetManager.getGlanceIdBy(widgetId)
                onWidgetSave(glanceId = glanceId)
            } else {
                // Broadcast back to this receiver once the widget has been pinned
                val pi = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(PINNED_CALLBACK).setPackage(context.packageName),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                cannotAddWidget = !glanceAppWidgetManager.requestPinGlanceAppWidget(
                    receiver = receiver,
                    preview = previewWidget(),
                    previewState = previewState(),
                    successCallback = pi
                )
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Other actions are ignored; a callback that arrives after teardown is dropped because
        // rememberScope is null.
        if (intent?.action == PINNED_CALLBACK) {
            rememberScope?.launch {
                val list = glanceAppWidgetManager.getGlanceIds(provider)
                // Treats the last GlanceId of the provider as the widget that was just pinned; an
                // empty list calls nothing.
                list.lastOrNull()?.let { onWidgetPinned(it) }
            }
        }
    }

    companion object {
        /**
         * Shared by the IntentFilter, the PendingIntent and the check in onReceive, so all three
         * must match.
         */
        private const val PINNED_CALLBACK = "app_widget_pinned_callback"
    }
}
