/*
 * Ties a coroutine scope to the Compose remember lifecycle. onRemembered creates one SupervisorJob
 * scope on the given dispatcher and runs remembered in it. onForgotten and onAbandoned call
 * forgotten, then cancel and drop that scope. launch and launchDebounce return null when no scope
 * exists, before remembering or after forgetting.
 */
package renrevik.common.basic.model

import androidx.compose.runtime.RememberObserver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class BasicRememberObserver(private val dispatcher: CoroutineDispatcher = Dispatchers.IO) :
    RememberObserver {
    private var rememberScope: CoroutineScope? = null
    override fun onAbandoned() {
        forgotten()
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onForgotten() {
        forgotten()
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onRemembered() {
        val scope = rememberScope
        // A repeated onRemembered keeps the existing scope, so remembered runs once per scope.
        if (scope != null) return

        CoroutineScope(SupervisorJob() + dispatcher).also { rememberScope = it }.launch {
            remembered()
        }
    }

    open suspend fun remembered() {}

    open fun forgotten() {}

    fun launch(block: suspend CoroutineScope.() -> Unit): Job? = rememberScope?.launch { block() }

    private var lastLaunchTime: Long = 0L
    protected val debounceDelay: Long = 500L

    /**
     * The time is read when the coroutine starts. Accepted calls at 1000 ms and 1300 ms: the
     * second is dropped (300 < 500); one at 1600 ms runs.
     */
    fun launchDebounce(block: suspend () -> Unit): Job? = rememberScope?.launch {
        val currentTime = System.currentTimeMillis()
        // The check and the update are one step, so calls on two worker threads cannot both pass.
        synchronized(this@BasicRememberObserver) {
            if (currentTime - lastLaunchTime < debounceDelay) {
                // 如果距离上次执行时间小于 debounceDelay，则忽略此次调用
                return@launch
            }
            lastLaunchTime = currentTime
        }
        block()
    }
}
