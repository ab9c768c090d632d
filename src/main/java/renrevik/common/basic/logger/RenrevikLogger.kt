/*
 * Hands out loggers tagged with the simple name of the class that asks for one, and takes messages
 * as lambdas.
 */
package renrevik.common.basic.logger

import android.util.Log

/**
 * Writes to android.util.Log under the tag of the class that created it; messages are built only
 * when logged.
 */
class Logger(private val tag: String) {
    fun info(message: () -> String) {
        Log.i(tag, message())
    }

    fun error(message: () -> String) {
        Log.e(tag, message())
    }
}

object RenrevikLogger {
    /**
     * The empty lambda only marks the call site: its enclosing class names the logger, as in
     * `private val logger = RenrevikLogger.logger {}`.
     */
    fun logger(marker: () -> Unit): Logger {
        val name = marker.javaClass.name
        // For example, a.b.MainViewModel$1 becomes a.b.MainViewModel and then MainViewModel, and
        // take(23) keeps at most 23 characters of it.
        val owner = name.substringBefore("$").substringAfterLast(".")
        return Logger(owner.take(23))
    }
}
