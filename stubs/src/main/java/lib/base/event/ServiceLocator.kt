// Stand-in for the campaign/billing service locator: hands out one shared instance per service class.
package lib.base.event

class ServiceLocator {
    @Suppress("UNCHECKED_CAST")
    fun <T> get(clazz: Class<T>): T =
        services.getOrPut(clazz) { clazz.getDeclaredConstructor().newInstance() as Any } as T

    companion object {
        private val services = HashMap<Class<*>, Any>()
    }
}
