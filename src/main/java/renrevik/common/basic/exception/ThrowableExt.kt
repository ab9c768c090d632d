package renrevik.common.basic.exception

/**
 * The message to show or log: the throwable's own message, else its class name.
 */
val Throwable.exceptionMessage: String
    get() = message ?: javaClass.simpleName
