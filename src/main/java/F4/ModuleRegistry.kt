package F4

import O3.RemoteConfigFetchListener
import m4.SimpleName

/**
 * A module of declarations: one view per package name, made on first lookup. defaultModule holds the declarations
 * made outside any other module.
 */
class ModuleRegistry {
    private val packages = HashMap<SimpleName, RemoteConfigFetchListener>()

    /**
     * A view is made once per equal package name and kept for the registry's life; nothing here
     * ever removes one.
     */
    fun lookup(packageName: SimpleName) = packages.getOrPut(packageName) { RemoteConfigFetchListener(this, packageName) }

    companion object {
        @JvmField
        val defaultModule = ModuleRegistry()
    }
}
