package N3

import F4.ModuleRegistry
import m4.SimpleName

/**
 * A package of a module that holds declarations made in code rather than read from a file.
 */
class PackageEntry(val module: ModuleRegistry, val packageName: SimpleName, val kind: Int)
