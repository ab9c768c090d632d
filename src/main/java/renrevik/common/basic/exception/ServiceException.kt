package renrevik.common.basic.exception

/**
 * Represents an exception specific to the service layer.
 *
 * @param message The detail message describing the exception.
 */
class ServiceException(message: String) : Throwable(message)
