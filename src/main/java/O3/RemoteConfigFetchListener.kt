package O3

import F4.ModuleRegistry
import m4.SimpleName

/**
 * A package as seen from a module.
 */
class RemoteConfigFetchListener(val module: ModuleRegistry, val packageName: SimpleName)
