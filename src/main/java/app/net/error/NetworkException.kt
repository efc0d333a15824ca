package app.net.error

/**
 * A load failed because the server could not be reached.
 */
class NetworkException(cause: Throwable? = null) : Exception(cause)
