// Stand-in for the remote config service: every key answers the caller's default.
package app.remote.config

object RemoteConfigs {
    fun getString(moduleId: Int, key: String, default: String): String = default
}
